/*
 * Binds each MyDeviceBean to one row of item_main_device, reduced to a read-only summary. convert
 * first looks up the row's views through initView, then hides the pull, extension and rename
 * controls. It then picks a layout by device_type: heaters show temperature and mode, light switch
 * channels show on or off, and every other type is drawn as a curtain or shutter with a position
 * bar. All colours use one accent for on or online and one grey for off or offline.
 */
package com.mimevel.frame;

import android.graphics.Color;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;

import java.util.List;

public class ClearDeviceDataAdapter extends BaseQuickAdapter<MyDeviceBean, BaseViewHolder> {

    /**
     * These view references are overwritten by initView at the start of each convert, so they
     * point at the row being bound only during that call.
     */
    private LinearLayout extendView_1;
    private LinearLayout extendView_2;
    private LinearLayout extendView_3;
    private AppCompatSeekBar seekBar;
    private ImageView deviceTypeIcon;
    private ImageView deviceIcon;
    private TextView statusTitle;
    private TextView status;
    private TextView deviceTitle;
    private TextView deviceOnline;
    private TextView deviceTemp;
    private ImageView pull;
    private ImageView modifyName;
    private TextView switchName;

    private boolean isShowPull = true;

    /**
     * tempInfo is the prefix placed before a heater's temperature; tempInfo_1 is shown alone when
     * the temperature is not positive.
     */
    private String tempInfo;
    private String tempInfo_1;

    public ClearDeviceDataAdapter(int layoutResId, List<MyDeviceBean> data, String temp, String temp_1) {
        super(layoutResId, data);
        this.tempInfo = temp;
        this.tempInfo_1 = temp_1;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyDeviceBean item) {
        // Must run before any view below is touched, because the fields still hold the previously
        // bound row's views.
        initView(helper);
        // Rows are recycled, so every control this screen does not use is hidden again on each
        // bind.
        pull.setVisibility(View.GONE);
        extendView_1.setVisibility(View.GONE);
        extendView_2.setVisibility(View.GONE);
        extendView_3.setVisibility(View.GONE);
        modifyName.setVisibility(View.GONE);
        deviceTitle.setVisibility(View.VISIBLE);
        deviceOnline.setVisibility(View.VISIBLE);
        // A missing or empty tag shows as an empty title.
        deviceTitle.setText(TextUtils.isEmpty(item.getTag()) ? "" : item.getTag());
        if ("heater".equals(item.getDevice_type())) {
            deviceOnline.setTextColor(item.is_online() ? Color.parseColor("#fc6581") : Color.parseColor("#a8acb1"));
            deviceOnline.setText(item.is_online() ? R.string.online : R.string.unOnline);
            deviceTypeIcon.setImageResource(R.mipmap.temp_icon);
            // A temperature of 22 gives tempInfo + "22℃"; 0 or a negative value gives tempInfo_1.
            deviceTemp.setText(item.getTemperature() > 0 ? tempInfo + item.getTemperature() + "℃" : tempInfo_1);
            deviceIcon.setVisibility(View.VISIBLE);
            deviceTemp.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            statusTitle.setVisibility(View.GONE);
            status.setVisibility(View.GONE);

            if (item.getOn_off() == 1) {//0：hvac关闭，1：hvac处于开启状态
                // Other mode strings, or a null mode, clear deviceIcon so a recycled row does not
                // keep the image it last showed.
                switch (item.getModel() == null ? "" : item.getModel()) {
                    case "manu":
                        deviceIcon.setImageResource(R.mipmap.manusl_click);
                        break;
                    case "auto":
                        deviceIcon.setImageResource(R.mipmap.main_plan_click);
                        break;
                    case "ecq":
                        deviceIcon.setImageResource(R.mipmap.main_enery_click);
                        break;
                    default:
                        deviceIcon.setImageDrawable(null);
                        break;
                }
            } else {
                // When the heater is off the switch icon is shown whatever its mode is.
                deviceIcon.setImageResource(R.mipmap.main_switch_click);
            }
        } else {
            deviceIcon.setVisibility(View.GONE);
            deviceTemp.setVisibility(View.GONE);
            statusTitle.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            statusTitle.setText(R.string.status);
            if ("light_switch_channel".equals(item.getDevice_type())) {
                // A status of -1 marks the channel offline even if is_online is true, e.g.
                // is_online true with status -1 shows the grey offline label.
                deviceOnline.setTextColor(item.is_online() ? (item.getStatus() == -1 ? Color.parseColor("#a8acb1") : Color.parseColor("#fc6581")) : Color.parseColor("#a8acb1"));
                deviceOnline.setText(item.is_online() ? (item.getStatus() == -1 ? R.string.unOnline : R.string.online) : R.string.unOnline);
                seekBar.setVisibility(View.GONE);
                // Only status 1 counts as on; 0, -1 or any other value shows the closed icon and
                // text.
                deviceTypeIcon.setImageResource(item.getStatus() == 1 ? R.mipmap.light_open : R.mipmap.light_close);
                status.setTextColor(item.getStatus() == 1 ? Color.parseColor("#fc6581") : Color.parseColor("#a8acb1"));
                status.setText(item.getStatus() == 1 ? R.string.status_open : R.string.status_close);
                pull.setVisibility(View.GONE);
            } else {
                deviceOnline.setTextColor(item.is_online() ? Color.parseColor("#fc6581") : Color.parseColor("#a8acb1"));
                deviceOnline.setText(item.is_online() ? R.string.online : R.string.unOnline);
                // Only cloth_curtain gets the curtain icon; every other type reaching this branch
                // gets the shutter icon.
                deviceTypeIcon.setImageResource("cloth_curtain".equals(item.getDevice_type()) ? R.mipmap.curtain_icon : R.mipmap.shutter_icon);
                // A positive status doubles as the bar's progress, so 60 shows the bar at 60 and
                // the open text; 0 or less hides the bar and shows closed.
                if (item.getStatus() > 0) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setProgress(item.getStatus());
                    status.setTextColor(Color.parseColor("#fc6581"));
                    status.setText(R.string.status_open);
                } else {
                    seekBar.setVisibility(View.GONE);
                    status.setTextColor(Color.parseColor("#a8acb1"));
                    status.setText(R.string.status_close);
                }
            }
        }
    }

    /**
     * Looks up every view the row binds by id from the holder, so each convert works on the
     * current row's views.
     */
    private void initView(BaseViewHolder helper) {
        extendView_1 = helper.getView(R.id.mainDevice_exten1);
        extendView_2 = helper.getView(R.id.mainDevice_exten2);
        extendView_3 = helper.getView(R.id.mainDevice_exten3);
        seekBar = helper.getView(R.id.mainDevice_seekbar);
        deviceTypeIcon = helper.getView(R.id.mainDevice_TypeIcon);
        deviceIcon = helper.getView(R.id.mainDevice_icon);
        statusTitle = helper.getView(R.id.mainDevice_statusTitle);
        status = helper.getView(R.id.mainDevice_status);
        deviceTitle = helper.getView(R.id.mainDevice_title);
        switchName = helper.getView(R.id.mainDevice_switchName);
        deviceOnline = helper.getView(R.id.mainDevice_online);
        deviceTemp = helper.getView(R.id.mainDevice_deviceTemp);
        pull = helper.getView(R.id.mainDevice_pull);
        modifyName = helper.getView(R.id.mainDevice_modify);
    }

    private OnShowPullListener onShowPullLListener;

    /**
     * Callback that receives a row's pull ImageView; it is stored by setOnShowPullListener.
     */
    public interface OnShowPullListener {
        void OnShowPull(ImageView pull);
    }

    public void setOnShowPullListener(OnShowPullListener onShowPullLListener) {
        this.onShowPullLListener = onShowPullLListener;
    }

}
