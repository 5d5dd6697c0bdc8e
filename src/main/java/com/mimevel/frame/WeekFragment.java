/*
 * Loads a device's history over the span given by historySpan() and draws it as a line chart with
 * four series. The series are target temperature, current temperature, power and kWh. initData, or
 * a tap on the error view, formats a local time window and passes it to requestHistory.
 * requestHistory builds and sends the request on an IO thread and stores the result in
 * historyList. It then hands the records to handData, which builds chart entries off the main
 * thread. Back on the main thread, handData creates or refills the four shared LineDataSet fields,
 * installs an empty LineData and checks curTemp. The checkbox listeners then act as a one-of-five
 * selector: each adds its own sets and removes the others from lineData.
 */
package com.mimevel.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.mimevel.BaseApplication;
import com.mimevel.BaseFragment;
import com.mimevel.R;
import com.mimevel.apiInfo.OperateHistoryInfo;
import com.mimevel.entity.MyHistory;
import com.mimevel.entity.OperateHistory;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeekFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Section containers that are hidden together with the chart when there is no data or the
     * request fails, and shown again once handData has built the chart.
     */
    private LinearLayout layout, layout1, layout2, layout3, layout4;
    private CheckBox curTemp, targetTemp, powerCount, kwh, cTemp_power;
    private LineChart lineChart;
    /**
     * lineDataSet holds target temperature, lineDataSet1 current temperature, lineDataSet2 power
     * and lineDataSet3 kWh. All four are created together on the first handData success and later
     * refilled in place, so the checkbox listeners always hold the same objects.
     */
    private LineDataSet lineDataSet, lineDataSet1, lineDataSet2, lineDataSet3;
    /**
     * Null until the first handData success, which makes every checkbox listener a no-op before
     * then; replaced by a fresh, empty instance on each success.
     */
    private LineData lineData;
    private String deviceId;
    /**
     * startTime and endTime are the request window in epoch milliseconds. startWeekTime is filled
     * lazily by the x-axis formatter, and 0 means "not computed yet".
     */
    private long startTime, endTime, startWeekTime = 0;
    /**
     * Kept across view recreation: initData reuses a non-empty list instead of requesting again.
     * It is overwritten by every 200 response, even an empty one.
     */
    private List<OperateHistory.DataBean> historyList;
    private XAxis xAxis;
    private YAxis yAxis;
    private YAxis rightAxis;
    /**
     * Chooses between the two date label styles in the x-axis formatter; set at the end of
     * initData.
     */
    private boolean isChinese;

    /**
     * The id is stored in the arguments under "deviceId" and read back with getString in initData,
     * so it survives fragment recreation.
     */
    public static WeekFragment newInstance(String str) {
        Bundle bundle = new Bundle();
        WeekFragment weekFragment = new WeekFragment();
        bundle.putSerializable("deviceId" , str);
        weekFragment.setArguments(bundle);
        return weekFragment;
    }


    public void requestData() {

    }

    @Override
    protected int bindLayout() {
        return R.layout.fragment_week;
    }

    /** How far back the chart reaches, in milliseconds: seven days here. */
    protected long historySpan() {
        // The span also sets the page size in requestHistory, so a subclass that overrides it
        // changes both the window and the number of records asked for.
        return 7 * 24 * 60 * 60 * 1000L;
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        // This fragment shows no toolbar of its own, so the base class's toolbar view is hidden.
        getFra_toolbar().setVisibility(View.GONE);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        layout = view.findViewById(R.id.week_line5);
        layout1 = view.findViewById(R.id.week_line4);
        layout2 = view.findViewById(R.id.week_line3);
        layout3 = view.findViewById(R.id.week_line2);
        layout4 = view.findViewById(R.id.week_line6);
        curTemp = view.findViewById(R.id.week_curTemp);
        targetTemp = view.findViewById(R.id.week_targetTemp);
        powerCount = view.findViewById(R.id.week_power);
        kwh = view.findViewById(R.id.week_kwh);
        cTemp_power = view.findViewById(R.id.week_CTempPower);
        lineChart = view.findViewById(R.id.week_chart);

        lineChart.setDrawGridBackground(false);
        lineChart.animateX(1000, Easing.EasingOption.Linear);
        lineChart.animateY(1000, Easing.EasingOption.Linear);
        lineChart.setPinchZoom(true);

        Description description = lineChart.getDescription();
        description.setText(getString(R.string.time));
        description.setTextSize(14f);
        description.setYOffset(6f);

        // The checkbox listeners call fitScreen on every toggle, which resets this zoom.
        lineChart.zoomIn();

        yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(Color.parseColor("#ff567f"));
        yAxis.setTextSize(12f);
        xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#666666"));
        xAxis.setTextSize(12f);
        xAxis.setSpaceMin(-0.2f);
        xAxis.setLabelRotationAngle(26f);
        xAxis.enableGridDashedLine(10, 10 , 0); // 虚线
        xAxis.setSpaceMax(0.4f);
        // A step of 1 keeps labels on whole x values, matching the integer entry indices set in
        // handData and the (int) cast in the x formatter.
        xAxis.setGranularity(1f); // 设置轴上间隔
        // A step of 0.1 matches the one-decimal rounding applied to every value in handData and in
        // the y-axis formatter.
        yAxis.setGranularity(0.1f);
        yAxis.setGranularityEnabled(true);

        // The right axis is switched on only by the combined cTemp_power view; every other
        // checkbox turns it off again.
        rightAxis = lineChart.getAxisRight();
        rightAxis.setTextColor(Color.parseColor("#ff567f"));
        rightAxis.setTextSize(12f);
        rightAxis.setGranularity(0.1f);
        rightAxis.setGranularityEnabled(true);

        Legend legend = lineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setTextSize(14f);
        legend.setTextColor(Color.parseColor("#ff567f"));
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setFormSize(15f);
        legend.setFormToTextSpace(6f);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // When checked, shows only the current-temperature set. The right axis is turned off,
        // lineDataSet1 is added if absent, the other sets are removed and the other boxes are
        // unchecked. Those unchecks fire their own listeners with false, which only refit and
        // redraw. Unchecking a box changes no sets. CompoundButton.setChecked does nothing when
        // the state is unchanged, so the setChecked call below does not recurse.
        curTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                curTemp.setChecked(isChecked);
                if (lineDataSet1 != null && lineData != null) {
                    if (isChecked) {
                        lineChart.getAxisRight().setEnabled(false);
                        if (!lineData.contains(lineDataSet1)) {
                            lineData.addDataSet(lineDataSet1);
                            lineData.setValueTextColor(Color.parseColor("#ff9a72"));
                            lineData.setValueTextSize(10f);
                        }
                        lineData.removeDataSet(lineDataSet);
                        lineData.removeDataSet(lineDataSet2);
                        lineData.removeDataSet(lineDataSet3);

                        targetTemp.setChecked(false);
                        powerCount.setChecked(false);
                        kwh.setChecked(false);
                        cTemp_power.setChecked(false);
                    }
                    // fitScreen drops any pinch zoom so the new set is seen in full;
                    // notifyDataSetChanged makes the chart recompute its ranges after sets were
                    // added or removed.
                    lineChart.fitScreen();
                    lineChart.invalidate();
                    lineChart.notifyDataSetChanged();
                }
            }
        });

        // Same pattern as curTemp, showing only the target-temperature set lineDataSet.
        targetTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                targetTemp.setChecked(isChecked);
                if (lineDataSet != null && lineData != null) {
                    if (isChecked) {
                        lineChart.getAxisRight().setEnabled(false);
                        if (!lineData.contains(lineDataSet)) {
                            lineData.addDataSet(lineDataSet);
                            lineData.setValueTextColor(Color.parseColor("#ff9a72"));
                            lineData.setValueTextSize(10f);
                        }
                        lineData.removeDataSet(lineDataSet1);
                        lineData.removeDataSet(lineDataSet2);
                        lineData.removeDataSet(lineDataSet3);

                        curTemp.setChecked(false);
                        powerCount.setChecked(false);
                        kwh.setChecked(false);
                        cTemp_power.setChecked(false);
                    }
                    lineChart.fitScreen();
                    lineChart.invalidate();
                    lineChart.notifyDataSetChanged();
                }
            }
        });

        // Shows only the power set. The combined view moves lineDataSet2 to the right axis and
        // recolors it, so this listener moves it back to the left axis and restores its line color
        // each time.
        powerCount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                powerCount.setChecked(isChecked);
                if (lineDataSet2 != null && lineData != null) {
                    if (isChecked) {
                        lineChart.getAxisRight().setEnabled(false);
                        lineDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT); // 设置为左轴
                        if (!lineData.contains(lineDataSet2)) {
                            lineData.addDataSet(lineDataSet2);
                            lineData.setValueTextSize(10f);
                        }
                        // Applied on every check, not only when the set is added, so the value
                        // text color is reset after the combined view.
                        lineData.setValueTextColor(Color.parseColor("#ff9a72"));
                        lineDataSet2.setColor(Color.parseColor("#ffe6ec")); // 设置线条颜色
                        lineData.removeDataSet(lineDataSet);
                        lineData.removeDataSet(lineDataSet1);
                        lineData.removeDataSet(lineDataSet3);

                        curTemp.setChecked(false);
                        targetTemp.setChecked(false);
                        kwh.setChecked(false);
                        cTemp_power.setChecked(false);
                    }
                    lineChart.fitScreen();
                    lineChart.invalidate();
                    lineChart.notifyDataSetChanged();
                }
            }
        });

        // Same pattern as curTemp, showing only the kWh set lineDataSet3.
        kwh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                kwh.setChecked(isChecked);
                if (lineDataSet3 != null && lineData != null) {
                    if (isChecked) {
                        lineChart.getAxisRight().setEnabled(false);
                        if (!lineData.contains(lineDataSet3)) {
                            lineData.addDataSet(lineDataSet3);
                            lineData.setValueTextColor(Color.parseColor("#ff9a72"));
                            lineData.setValueTextSize(10f);
                        }
                        lineData.removeDataSet(lineDataSet);
                        lineData.removeDataSet(lineDataSet1);
                        lineData.removeDataSet(lineDataSet2);

                        curTemp.setChecked(false);
                        targetTemp.setChecked(false);
                        powerCount.setChecked(false);
                        cTemp_power.setChecked(false);
                    }
                    lineChart.fitScreen();
                    lineChart.invalidate();
                    lineChart.notifyDataSetChanged();
                }
            }
        });

        // Combined view: current temperature on the left axis and power on the right axis, with
        // its own color for line and values. All four sets are created together in handData, so a
        // non-null lineDataSet3 means lineDataSet1 and lineDataSet2 exist too.
        cTemp_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cTemp_power.setChecked(isChecked);
                if (lineDataSet3 != null && lineData != null) {
                    if (isChecked) {
                        // The right axis is needed here so the power values are read against their
                        // own scale rather than the temperature one.
                        lineChart.getAxisRight().setEnabled(true);
                        lineDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT); // 设置为右轴
                        lineDataSet3.setAxisDependency(YAxis.AxisDependency.RIGHT); // 设置为右轴
                        if (!lineData.contains(lineDataSet1)) {
                            lineData.addDataSet(lineDataSet1);
                            lineData.setValueTextColor(Color.parseColor("#ff9a72"));
                            lineData.setValueTextSize(10f);
                        }
                        if (!lineData.contains(lineDataSet2)) {
                            lineData.addDataSet(lineDataSet2);
                            lineData.setValueTextSize(10f);
                        }
                        lineDataSet2.setColor(Color.parseColor("#34d2a1")); // 设置线条颜色
                        lineDataSet2.setValueTextColor(Color.parseColor("#34d2a1"));

                        lineData.removeDataSet(lineDataSet);
                        lineData.removeDataSet(lineDataSet3);

                        curTemp.setChecked(false);
                        targetTemp.setChecked(false);
                        kwh.setChecked(false);
                        powerCount.setChecked(false);
                    }
                    lineChart.fitScreen();
                    lineChart.invalidate();
                    lineChart.notifyDataSetChanged();
                }
            }
        });

        // The error view is shown by requestHistory on failure; tapping it reaches onClick, which
        // repeats the request.
        getFra_errorView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        deviceId = getArguments().getString("deviceId");
        // Reuses a cached list when the view is rebuilt. Otherwise it asks for [now -
        // historySpan(), now], formatted as local "yyyy-MM-dd HH:mm:ss" and converted by
        // DateUtils.LocalToGTM before sending.
        if (historyList == null || historyList.size() <= 0) {
            endTime = System.currentTimeMillis();
            // 获取7天前的毫秒时间
            startTime = endTime - historySpan();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String start_time = simpleDateFormat.format(startTime);
            String end_time = simpleDateFormat.format(endTime);
            start_time = DateUtils.LocalToGTM(start_time);
            end_time = DateUtils.LocalToGTM(end_time);

            requestHistory(deviceId , start_time , end_time);
        } else {
            handData(historyList);
        }

        // Any translation of R.string.time other than "Time" selects the Chinese date labels. The
        // chart results are delivered to the main thread after initData returns, so the formatter
        // sees this value.
        if ("Time".equals(getString(R.string.time))) {
            isChinese = false;
        } else {
            isChinese = true;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry: rebuilds the window from the current time in the same way as initData, so a
            // late retry covers a newer seven days.
            case R.id.fragmentbase_errorView :
                endTime = System.currentTimeMillis();
                // 获取7天前的毫秒时间
                startTime = endTime - historySpan();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String start_time = simpleDateFormat.format(startTime);
                String end_time = simpleDateFormat.format(endTime);
                start_time = DateUtils.LocalToGTM(start_time);
                end_time = DateUtils.LocalToGTM(end_time);
                requestHistory(deviceId , start_time , end_time);
                break;
        }
    }

    /**
     * Builds the request body inside Observable.create and sends it through Retrofit in flatMap,
     * both on the IO scheduler; the result is handled on the main thread. The subscription is
     * registered with the base class through addDisposable and removed when onNext or onError
     * arrives.
     */
    private void requestHistory(String deviceId , String startTime , String endTime) {
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<OperateHistoryInfo>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<OperateHistoryInfo> emitter) throws Exception {
                OperateHistoryInfo operateHistoryInfo = new OperateHistoryInfo();
                OperateHistoryInfo.DataBean dataBean = new OperateHistoryInfo.DataBean();
                // The user id sent is the phone value held by the application object; the token
                // for the call is read from the same object in flatMap.
                dataBean.setUser_id(((BaseApplication) getContext().getApplicationContext()).getPhone());
                dataBean.setDevice_id(deviceId);
                dataBean.setStart_time(startTime);
                dataBean.setEnd_time(endTime);
                // Only the first page is requested, so the page size below must cover the whole
                // span.
                dataBean.setPage_num(1);
                // The page size fits one record per hour of the span (7 * 24 = 168 for a week) in
                // a single page.
                dataBean.setPage_size((int) (historySpan() / (60 * 60 * 1000L)));
                operateHistoryInfo.setData(dataBean);
                emitter.onNext(operateHistoryInfo);
            }
        }).flatMap(new Function<OperateHistoryInfo, ObservableSource<OperateHistory>>() {
            @Override
            public ObservableSource<OperateHistory> apply(@io.reactivex.annotations.NonNull OperateHistoryInfo operateHistoryInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .operateHistory(((BaseApplication) getContext().getApplicationContext()).getToken(),
                                operateHistoryInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OperateHistory>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull OperateHistory history) {
                removeDisposable(disposable);
                if (history != null) {
                    if (history.getCode() == 200) {
                        // Stored before the emptiness check, so an empty reply clears the cache
                        // and the next initData requests again.
                        historyList = history.getData();
                        if (historyList != null && historyList.size() > 0) {
                            showLoadingOrErrorView(false ,false);
                            hideProgressDialog();
                            handData(historyList);
                        } else {
                            lineChart.setVisibility(View.GONE);
                            layout.setVisibility(View.GONE);
                            layout1.setVisibility(View.GONE);
                            layout2.setVisibility(View.GONE);
                            layout3.setVisibility(View.GONE);
                            layout4.setVisibility(View.GONE);
                            showLoadingOrErrorView(false ,true);
                            hideProgressDialog();
                        }
                    } else if (history.getCode() == 401) {
                        hideProgressDialog();
                        resetLogin(getActivity());
                    } else {
                        CommonUtil.showToast(getContext().getApplicationContext() , R.string.history_load_failed);
                        hideProgressDialog();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
                lineChart.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                showLoadingOrErrorView(true ,false);
                if (historyList == null || historyList.size() <= 0)
                    CommonUtil.showToast(getContext().getApplicationContext() , R.string.no_net_info);
                hideProgressDialog();
            }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Turns each record's four values into chart entries on the IO thread. Each value is rounded
     * to one decimal toward positive infinity through BigDecimal ROUND_CEILING, so 21.34 becomes
     * 21.4 and -3.46 becomes -3.4. The main-thread observer then fills the four shared sets and
     * the axis formatters.
     */
    private void handData(final List<OperateHistory.DataBean> historyList) {
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<MyHistory>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<MyHistory> emitter) throws Exception {
                ArrayList<Entry> curTemp = new ArrayList<>();
                ArrayList<Entry> targetTemp = new ArrayList<>();
                ArrayList<Entry> power = new ArrayList<>();
                ArrayList<Entry> kwh = new ArrayList<>();
                OperateHistory.DataBean dataBean;

                // The x value is the record's position in the list, and the x formatter relies on
                // this to map an index back to a record. A null record is skipped but its index is
                // still used, which leaves a gap at that x.
                for (int i = 0; i < historyList.size(); i++) {
                    dataBean = historyList.get(i);
                    if (dataBean != null) {
                        curTemp.add(new Entry(i,
                                new BigDecimal(dataBean.getTemperature()).setScale(1, BigDecimal.ROUND_CEILING).floatValue(),
                                getResources().getDrawable(R.mipmap.line_point)));
                        targetTemp.add(new Entry(i,
                                new BigDecimal(dataBean.getTarget_temp()).setScale(1, BigDecimal.ROUND_CEILING).floatValue(),
                                getResources().getDrawable(R.mipmap.line_point)));
                        power.add(new Entry(i,
                                new BigDecimal(dataBean.getPower()).setScale(1, BigDecimal.ROUND_CEILING).floatValue(),
                                getResources().getDrawable(R.mipmap.line_point)));
                        kwh.add(new Entry(i,
                                new BigDecimal(dataBean.getKwh()).setScale(1, BigDecimal.ROUND_CEILING).floatValue(),
                                getResources().getDrawable(R.mipmap.line_point)));
                    }
                }

                // MyHistory only carries the four entry lists from the IO thread to the
                // main-thread observer.
                MyHistory myHistory = new MyHistory();
                myHistory.setCurTempList(curTemp);
                myHistory.setTargetTempList(targetTemp);
                myHistory.setPowerList(power);
                myHistory.setKwhList(kwh);
                emitter.onNext(myHistory);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MyHistory>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull MyHistory myHistory) {
                removeDisposable(disposable);
                if (myHistory != null) {
                    // Decoded only to size the circle radius below.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.line_point);

                    // Sets are created and styled once, then cleared and refilled on later calls.
                    // This keeps the objects the checkbox listeners compare against in lineData
                    // unchanged.
                    if (lineDataSet == null) {
                        lineDataSet = new LineDataSet(myHistory.getTargetTempList(), getString(R.string.target_temp));
                        lineDataSet.setColor(Color.parseColor("#ffe6ec")); // 设置线条颜色
                        lineDataSet.setDrawCircles(false);
                        lineDataSet.setDrawIcons(true);
                        lineDataSet.setLineWidth(1f); // 线条宽度
                        // 圆点半径取图标宽度的三分之一
                        lineDataSet.setCircleRadius(bitmap.getWidth() / 3);
                        lineDataSet.setDrawCircleHole(false); // 不绘制圆点空心
                        lineDataSet.setDrawFilled(true); // 绘制填充颜色范围
                        lineDataSet.setFillColor(Color.parseColor("#ffeef7")); // 设置填充颜色
                    } else {
                        lineDataSet.clear();
                        lineDataSet.setValues(myHistory.getTargetTempList());
                    }

                    if (lineDataSet1 == null) {
                        lineDataSet1 = new LineDataSet(myHistory.getCurTempList(), getString(R.string.temp));
                        lineDataSet1.setColor(Color.parseColor("#ffe6ec")); // 设置线条颜色
                        lineDataSet1.setDrawCircles(false);
                        lineDataSet1.setDrawIcons(true);
                        lineDataSet1.setLineWidth(1f);
                        lineDataSet1.setCircleRadius(bitmap.getWidth() / 3);
                        lineDataSet1.setDrawCircleHole(false);
                        lineDataSet1.setDrawFilled(true);
                        lineDataSet1.setFillColor(Color.parseColor("#ffeef7"));
                    } else {
                        lineDataSet1.clear();
                        lineDataSet1.setValues(myHistory.getCurTempList());
                    }

                    if (lineDataSet2 == null) {
                        lineDataSet2 = new LineDataSet(myHistory.getPowerList(), getString(R.string.power_count));
                        lineDataSet2.setColor(Color.parseColor("#ffe6ec")); // 设置线条颜色
                        lineDataSet2.setDrawCircles(false);
                        lineDataSet2.setDrawIcons(true);
                        lineDataSet2.setLineWidth(1f);
                        lineDataSet2.setCircleRadius(bitmap.getWidth() / 3);
                        lineDataSet2.setDrawCircleHole(false);
                        lineDataSet2.setDrawFilled(true);
                        lineDataSet2.setFillColor(Color.parseColor("#ffeef7"));
                    } else {
                        lineDataSet2.clear();
                        lineDataSet2.setValues(myHistory.getPowerList());
                    }

                    if (lineDataSet3 == null) {
                        lineDataSet3 = new LineDataSet(myHistory.getKwhList(), getString(R.string.power));
                        lineDataSet3.setColor(Color.parseColor("#ffe6ec")); // 设置线条颜色
                        lineDataSet3.setDrawCircles(false);
                        lineDataSet3.setDrawIcons(true);
                        lineDataSet3.setLineWidth(1f);
                        lineDataSet3.setCircleRadius(bitmap.getWidth() / 3);
                        lineDataSet3.setDrawCircleHole(false);
                        lineDataSet3.setDrawFilled(true);
                        lineDataSet3.setFillColor(Color.parseColor("#ffeef7"));
                    } else {
                        lineDataSet3.clear();
                        lineDataSet3.setValues(myHistory.getKwhList());
                    }

                    // The new LineData starts with no sets. Checking curTemp below runs its
                    // listener, which adds the current-temperature set and makes that the first
                    // view shown.
                    lineData = new LineData();
                    lineData.setValueTextColor(Color.parseColor("#ff9a72"));
                    lineData.setValueTextSize(10f);
                    lineChart.setData(lineData);

                    curTemp.setChecked(true);
                    lineChart.invalidate();

                    // Left-axis labels are rounded to one decimal through SplitAndRound, matching
                    // the rounding of the data.
                    yAxis.setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            return String.valueOf(SplitAndRound(value, 1));
                        }
                    });

                    // Converts an x index back to its record's time. The server time is turned
                    // into local milliseconds by DateUtils.GTMToLocal and compared with the start
                    // of the current week. In Chinese mode, earlier records use formatWeek_1 and
                    // records from this week use formatWeek. In English mode, both use
                    // formatMonth_En. Indices outside 1..size-1 get an empty label.
                    xAxis.setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, AxisBase axis) {
                            String date = "";

                            // Computed on the first label and cached for the fragment's lifetime.
                            if (startWeekTime == 0)
                                startWeekTime = DateUtils.getBeginDayOfWeek().getTime(); // 获取本周开始时间

                            // The axis passes floats, and the cast truncates, so 3.0 and 3.9 both
                            // read record 3.
                            int index = (int) value;
                            if (index > 0 && index < historyList.size()) {
                                if (DateUtils.GTMToLocal(historyList.get(index).getTime()) < startWeekTime) {
                                    if (isChinese)
                                        date = DateUtils.formatWeek_1(DateUtils.GTMToLocal(historyList.get(index)
                                            .getTime()));
                                    else date = DateUtils.formatMonth_En(DateUtils.GTMToLocal(historyList.get(index)
                                            .getTime()));
                                } else {
                                    if (isChinese)
                                        date = DateUtils.formatWeek(DateUtils.GTMToLocal(historyList.get(index)
                                            .getTime()));
                                    else date = DateUtils.formatMonth_En(DateUtils.GTMToLocal(historyList.get(index)
                                            .getTime()));
                                }
                            }

                            return date;
                        }
                    });

                    // Undoes the hiding done by requestHistory on an empty reply or an error.
                    lineChart.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                    layout4.setVisibility(View.VISIBLE);
                }
                hideProgressDialog();
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                // A failure while building entries only closes the dialog; whatever the chart
                // showed before stays.
                removeDisposable(disposable);
                hideProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Rounds to wei decimals by scaling by 10^wei, applying Math.round (halves go up) and scaling
     * back. For example, 23.456 with wei 1 gives 234.56, which rounds to 235 and returns 23.5.
     */
    private double SplitAndRound(double max, int wei) {
        double f = Math.round(max * Math.pow(10 , wei));
        return f / Math.pow(10 , wei);
    }
}
