/*
 * Picks the kind of device to add and forwards it. findView and getToolbarView send every tappable
 * view to the one onClick, which maps each entry's view id to a target screen and a deviceType
 * string and hands both to choose. No field holds state, so each tap is handled on its own.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.R;
import com.mimevel.lightTest.GatewayActivity;

/**
 * The Home "+" screen: choose the kind of device to add. Wi-Fi heaters and curtains go on to
 * ConfigWifiActivity, switches and door locks to the gateway list (lightTest.GatewayActivity);
 * the choice travels as the "deviceType" extra.
 */
public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int bindLayout() {
        return R.layout.activity_device_type;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Each entry reports to onClick, which tells them apart only by view id, so an entry added
        // to the layout also needs a case there.
        findViewById(view, R.id.deviceType_heater).setOnClickListener(this);
        findViewById(view, R.id.deviceType_curtain).setOnClickListener(this);
        findViewById(view, R.id.deviceType_shutter).setOnClickListener(this);
        findViewById(view, R.id.deviceType_switch).setOnClickListener(this);
        findViewById(view, R.id.deviceType_doorLock).setOnClickListener(this);
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView mainToolbar_back = (ImageView) toolbar.findViewById(R.id.mainToolbar_back);
        TextView mainToolbar_title = (TextView) toolbar.findViewById(R.id.mainToolbar_title);
        mainToolbar_title.setText(R.string.add_device);
        mainToolbar_back.setVisibility(View.VISIBLE);
        mainToolbar_title.setVisibility(View.VISIBLE);
        // The back arrow shares the same onClick, where its only action is to finish this screen.
        mainToolbar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through with no action.
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.deviceType_heater:
                choose(ConfigWifiActivity.class, "heater");
                break;
            case R.id.deviceType_curtain:
                // The curtain and shutter entries both go to ConfigWifiActivity and differ only in
                // the type string, cloth_curtain or roller_blinds.
                choose(ConfigWifiActivity.class, "cloth_curtain");
                break;
            case R.id.deviceType_shutter:
                choose(ConfigWifiActivity.class, "roller_blinds");
                break;
            case R.id.deviceType_switch:
                choose(GatewayActivity.class, "switch");
                break;
            case R.id.deviceType_doorLock:
                choose(GatewayActivity.class, "doorLock");
                break;
        }
    }

    /**
     * Starts the next screen with the chosen type as the deviceType extra, then finishes, so Back
     * from that screen skips this chooser.
     */
    private void choose(Class<?> next, String deviceType) {
        Intent intent = new Intent(this, next);
        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
        finish();
    }
}
