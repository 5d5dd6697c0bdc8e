/*
 * Binds device rows whose look depends on device_type. Heaters show online state, temperature and
 * a mode icon. Light channels show an open or closed state. Roller blinds and cloth curtains show
 * their state and a position bar, and other types show online state and an icon. Each bind first
 * registers the child-click ids that fit the type, then resets the shared views to defaults before
 * the type branch sets them, so a recycled row does not keep another device's state.
 */
package com.mimevel.adapter;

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

public class MyDeviceAdapter extends BaseQuickAdapter<MyDeviceBean, BaseViewHolder> {
    /**
     * Like the other view fields, overwritten by initView on each bind and valid only for the row
     * being bound in convert.
     */
    private ImageView deviceTypeIcon;
    private LinearLayout extendView_1;
    private LinearLayout extendView_2;
    private LinearLayout extendView_3;
    private AppCompatSeekBar seekBar;
    private ImageView deviceIcon;
    private TextView statusTitle;
    private TextView status;
    private TextView deviceTitle;
    private ImageView modifyName;
    private TextView deviceOnline;
    private TextView deviceTemp;
    private ImageView pull;
    private TextView switchName;
    private boolean isShowPull=true;
    private OnShowPullListener onShowPullLListener;
    private String tempInfo;
    private String tempInfo_1;

    /**
     * tempInfo prefixes a heater's shown temperature, and tempInfo_1 is shown instead when the
     * temperature is 0 or less.
     */
    public MyDeviceAdapter(int layoutResId, List<MyDeviceBean> data,String tempInfo,String tempInfo_1) {
        super(layoutResId, data);
        this.tempInfo=tempInfo;
        this.tempInfo_1=tempInfo_1;
    }

    @Override
    protected void convert(final BaseViewHolder helper, MyDeviceBean item) {
        initView(helper);
        // The pull, modify and item-view ids are registered for every type, and the ids below
        // depend on the type. The adapter's child-click listener receives taps only on ids that
        // were added.
        helper.addOnClickListener(R.id.mainDevice_pull);
        helper.addOnClickListener(R.id.mainDevice_modify);
        helper.addOnClickListener(R.id.mainDevice_itemView);
        if("heater".equals(item.getDevice_type())){
            helper.addOnClickListener(R.id.mainDevice_switch);
            helper.addOnClickListener(R.id.mainDevice_enery);
            helper.addOnClickListener(R.id.mainDevice_manual);
            helper.addOnClickListener(R.id.mainDevice_plan);
        }else if("light_switch_channel".equals(item.getDevice_type())){
            helper.addOnClickListener(R.id.mainDevice_openLight);
            helper.addOnClickListener(R.id.mainDevice_closeLight);
        }else{
            helper.addOnClickListener(R.id.mainDevice_open);
            helper.addOnClickListener(R.id.mainDevice_close);
            helper.addOnClickListener(R.id.mainDevice_stop);
        }
        //默认
        extendView_1.setVisibility(View.GONE);
        extendView_2.setVisibility(View.GONE);
        extendView_3.setVisibility(View.GONE);
        pull.setSelected(false);
        modifyName.setVisibility(View.VISIBLE);
        deviceTitle.setVisibility(View.VISIBLE);
        deviceOnline.setVisibility(View.VISIBLE);
        // A null or empty tag shows as an empty title.
        deviceTitle.setText(TextUtils.isEmpty(item.getTag())?"":item.getTag());
        if("heater".equals(item.getDevice_type())){
            pull.setVisibility(View.VISIBLE);
            deviceOnline.setTextColor(item.is_online()? Color.parseColor("#fc6581"):Color.parseColor("#a8acb1"));
            deviceOnline.setText(item.is_online()?R.string.online:R.string.unOnline);
            deviceTypeIcon.setImageResource(R.mipmap.temp_icon);
            // For example, a temperature of 21 shows tempInfo followed by "21℃", while 0 or below
            // shows tempInfo_1 alone.
            deviceTemp.setText(item.getTemperature()>0?tempInfo+item.getTemperature()+"℃":tempInfo_1);
            deviceIcon.setVisibility(View.VISIBLE);
            deviceTemp.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            statusTitle.setVisibility(View.GONE);
            status.setVisibility(View.GONE);
            // An on_off of 1 picks the mode icon from the model, and any other value shows the
            // switch icon.
            if(item.getOn_off()==1){
                String model=item.getModel();
                // A switch on a null String throws NullPointerException, so null and empty are
                // replaced with a value that matches no case and takes the default branch. That
                // branch, and any model not listed, leaves deviceIcon's previous image in place.
                if(model==null||("").equals(model)){
                    model="hahah";
                }
                switch (model){
                    default:
                        break;
                    case "manu":
                        deviceIcon.setImageResource(R.mipmap.manusl_click);
                        break;
                    case "ecq":
                        deviceIcon.setImageResource(R.mipmap.main_enery_click);
                        break;
                    case "auto":
                        deviceIcon.setImageResource(R.mipmap.main_plan_click);
                        break;
                }
            }else{
                deviceIcon.setImageResource(R.mipmap.main_switch_click);
            }
        }else{
            // Every non-heater type hides the heater icon and temperature and shows the status
            // label; the last branch hides the label again.
            deviceIcon.setVisibility(View.GONE);
            deviceTemp.setVisibility(View.GONE);
            statusTitle.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            statusTitle.setText(R.string.status);
            statusTitle.setVisibility(View.VISIBLE);
            if("light_switch_channel".equals(item.getDevice_type())){
                // A status of -1 counts as offline even when is_online is true, in both the colour
                // and the text.
                deviceOnline.setTextColor(item.is_online()&&item.getStatus()!=-1? Color.parseColor("#fc6581"):Color.parseColor("#a8acb1"));
                deviceOnline.setText(item.is_online()&&item.getStatus()!=-1?R.string.online:R.string.unOnline);
                seekBar.setVisibility(View.GONE);
                // Only status 1 counts as open for the icon, the colour and the status_open text.
                deviceTypeIcon.setImageResource(item.getStatus()==1?R.mipmap.light_open:R.mipmap.light_close);
                status.setTextColor(item.getStatus()==1?Color.parseColor("#fc6581"):Color.parseColor("#a8acb1"));
                status.setText(item.getStatus()==1?R.string.status_open:R.string.status_close);
                pull.setVisibility(View.GONE);
            }else{
                if("roller_blinds".equals(item.getDevice_type())||"cloth_curtain".equals(item.getDevice_type())){
                    pull.setVisibility(View.VISIBLE);
                    deviceOnline.setTextColor(item.is_online()? Color.parseColor("#fc6581"):Color.parseColor("#a8acb1"));
                    deviceOnline.setText(item.is_online()?R.string.online:R.string.unOnline);
                    deviceTypeIcon.setImageResource("cloth_curtain".equals(item.getDevice_type())?R.mipmap.curtain_icon:R.mipmap.shutter_icon);
                    // A status above 0 is taken as the open position and set as the seek bar's
                    // progress, so 60 gives progress 60 and the status_open text. A status of 0 or
                    // less hides the bar and shows status_close.
                    if(item.getStatus()>0){
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setProgress(item.getStatus());
                        status.setTextColor(Color.parseColor("#fc6581"));
                        status.setText(R.string.status_open);
                    }else{
                        seekBar.setVisibility(View.GONE);
                        status.setTextColor(Color.parseColor("#a8acb1"));
                        status.setText(R.string.status_close);
                    }
                }else{
                    deviceOnline.setTextColor(item.is_online()? Color.parseColor("#fc6581"):Color.parseColor("#a8acb1"));
                    deviceOnline.setText(item.is_online()?R.string.online:R.string.unOnline);
                    seekBar.setVisibility(View.GONE);
                    // Other types reuse the light icons keyed on status 1 and show no status text.
                    deviceTypeIcon.setImageResource(item.getStatus()==1?R.mipmap.light_open:R.mipmap.light_close);
                    pull.setVisibility(View.GONE);
                    statusTitle.setVisibility(View.GONE);
                    status.setText("");
                }
            }
        }
    }

    private void initView(BaseViewHolder helper) {
        extendView_1 = helper.getView(R.id.mainDevice_exten1);
        extendView_2 = helper.getView(R.id.mainDevice_exten2);
        extendView_3 = helper.getView(R.id.mainDevice_exten3);
        seekBar=helper.getView(R.id.mainDevice_seekbar);
        deviceTypeIcon =helper.getView(R.id.mainDevice_TypeIcon);
        deviceIcon=helper.getView(R.id.mainDevice_icon);
        statusTitle=helper.getView(R.id.mainDevice_statusTitle);
        status=helper.getView(R.id.mainDevice_status);
        deviceTitle=helper.getView(R.id.mainDevice_title);
        deviceOnline=helper.getView(R.id.mainDevice_online);
        deviceTemp=helper.getView(R.id.mainDevice_deviceTemp);
        pull=helper.getView(R.id.mainDevice_pull);
        switchName=helper.getView(R.id.mainDevice_switchName);
        modifyName=helper.getView(R.id.mainDevice_modify);
    }
    /**
     * Sets isShowPull and rebinds every row, while isFilterDevice sets the same flag without a
     * rebind.
     */
    public void updateDeviceIcon_1(){
        isShowPull=true;
        notifyDataSetChanged();
    }
    public void isFilterDevice(){
        isShowPull=true;
    }
    public void setOnShowPullListener(OnShowPullListener onShowPullLListener){
        this.onShowPullLListener=onShowPullLListener;
    }
    public interface OnShowPullListener{
        void OnShowPull(ImageView pull);
    }
}
