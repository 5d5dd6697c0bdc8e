/*
 * Shows a bottom-anchored popup with two wheel pickers and reports the selected pair when OK is
 * pressed. The constructor configures the PopupWindow, loads the lists and then wires the wheels,
 * in that order because initView reads the lists initData fills. Each wheel's selection listener
 * keeps the month and day strings current, and OK reads them. Callers set the OK listener, may
 * hide the first wheel, then call show.
 */
package com.mimevel.view.pickview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.mimevel.R;

import java.util.Calendar;
import java.util.List;

/**
 * 出生窗口
 */
public class PopBirthHelper {
    private Context context;
    private PopupWindow pop;
    private View view;


    private List<String> listYear;
    private List<String> listMonth;
    private List<String> listDay;
    private int hour;
    private int minite;
    private String year, month, day;

    private LoopView loopView2, loopView3;
    private OnClickOkListener onClickOkListener;

    public PopBirthHelper(Context context) {
        super();
        this.context = context;
        // 得到pop
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.picker_birth, null);
        // The final true makes the popup focusable from creation, so it takes key and touch input
        // ahead of the window below.
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
        initPop();
        initData();
        initView();
    }

    /**
     * 初始化pop
     */
    private void initPop() {
        pop.setAnimationStyle(android.R.style.Animation_InputMethod);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A background drawable is set so touches outside the popup and the back key can dismiss
        // it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    private void initData() {
        listYear = DatePackerUtil.getBirthYearList();
        listMonth = DatePackerUtil.getBirthMonthList();
        listDay = DatePackerUtil.getBirthDay31List();
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY) % 24;// 0- 23
        minite = c.get(Calendar.MINUTE) % 60;// 0- 59
    }

    /**
     * 初始化view视图
     */
    private void initView() {
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        loopView2 = (LoopView) view.findViewById(R.id.loopView2);
        loopView3 = (LoopView) view.findViewById(R.id.loopView3);

        // 月
        loopView2.setList(listMonth);
        loopView2.setNotLoop();

        // 日
        loopView3.setList(listDay);
        loopView3.setNotLoop();

        loopView2.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                String s = listMonth.get(item);
                // An empty item maps to "0"; otherwise the 点 character is stripped, so "7点"
                // becomes "7".
                if (TextUtils.isEmpty(s)) {
                    month = "0";
                } else {
                    month = s.replace("点", "");
                }

            }
        });

        loopView3.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                String s = listDay.get(item);
                // An empty item maps to "00"; otherwise 分 is stripped, so "30分" becomes "30".
                if (TextUtils.isEmpty(s)) {
                    day = "00";
                } else {
                    day = s.replace("分", "");
                }
            }
        });

        // Set after the listeners, which fill month and day with the items shown, so OK pressed
        // without scrolling reports them.
        // The month wheel starts at the index of the current hour of day.
        loopView2.setCurrentItem(hour > 0 ? hour : 0);
        // The current minute is the starting index of the day wheel.
        loopView3.setCurrentItem(minite > 0 ? minite : 0);

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first and the listener is called 200 ms later on this
                // thread's looper. It reads month and day as they are at that moment and expects
                // setOnClickOkListener to have been called; month "7" and day "30" give "7:30".
                pop.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onClickOkListener.onClickOk(month + ":" + day, month, day);
                    }
                }, 200);
            }
        });
    }

    /**
     * 显示或隐藏月份选择
     */
    public void isShowLoopView2(boolean isShow) {
        if (isShow) {
            // GONE, unlike INVISIBLE, removes the wheel from layout so the other wheel can take
            // its space.
            loopView2.setVisibility(View.VISIBLE);
        } else {
            loopView2.setVisibility(View.GONE);
        }
    }

    public void show(View view) {
        // The view only identifies the window to attach to; with zero offsets the popup sits flush
        // at its bottom.
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 监听销毁pop
     *
     * @param onDismissListener
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        pop.setOnDismissListener(onDismissListener);
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    public interface OnClickOkListener {
        /**
         * time is always month and day joined with a colon.
         */
        void onClickOk(String time, String month, String day);
    }

}
