/*
 * Lets the user confirm the Wi-Fi network and password for a new device, then passes both to the
 * next setup screen. A connectivity broadcast receiver fills in the current network name and any
 * value stored under that name. A text watcher on the password sets the Next button's selected
 * state, and goNext checks that state before it launches either the heater flow or the curtain
 * flow, chosen by the device type extra. EventBus messages close the screen after setup succeeds
 * or login is reset, and onDestroy undoes both the EventBus and the receiver registrations.
 */
package com.mimevel.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.R;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigWifiActivity extends BaseActivity implements View.OnClickListener {

    private TextView wifiName;
    private EditText wifiPwd;
    private ImageView eye;
    private TextView goNext;
    private LinearLayout layout_bg;


    /**
     * Read from the launching intent's "deviceType" extra. Only "heater" is matched exactly, so
     * goNext treats null or any other value as a curtain.
     */
    private String deviceType;//设备类型  是暖风机 还是窗帘

    /**
     * Created and registered in initData, and unregistered in onDestroy.
     */
    private BroadcastReceiver mWifiChangedReceiver;

    @Override
    protected int bindLayout() {
        return R.layout.activity_config_wifi;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Paired with the unregister in onDestroy. Without this call, handEventbus never receives
        // messages.
        EventBus.getDefault().register(this);

        layout_bg = (LinearLayout) findViewById(view, R.id.configWifi_bg);
        wifiName = (TextView) findViewById(view, R.id.configWifi_title);
        wifiPwd = (EditText) findViewById(view, R.id.configWifi_pwd);
        eye = (ImageView) findViewById(view, R.id.configWifi_eye);
        goNext = (TextView) findViewById(view, R.id.configWifi_next);
        // Because the eye starts selected, the password shows as plain text until the eye is
        // tapped.
        eye.setSelected(true);
        operateEye(eye);

    }

    @Override
    protected void initListener() {
        super.initListener();
        layout_bg.setOnClickListener(this);
        wifiPwd.addTextChangedListener(new MyTextWatcher());
        eye.setOnClickListener(this);
        goNext.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // CONNECTIVITY_ACTION is a sticky broadcast, so this runs once right after registration
        // with the current state, then again on each connectivity change.
        mWifiChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi != null && mWifi.isConnected()) {
                    //连接了wifi
                    wifiName.setText(getSSid());
                    // The lookup key is the trimmed SSID just displayed, so switching networks
                    // swaps in whatever value was saved for that network. Setting the text also
                    // fires MyTextWatcher, which enables Next when the value is non-empty.
                    String pwd = (String) SPUtils.get(getApplicationContext(),
                            wifiName.getText().toString().trim(), "", "");
                    wifiPwd.setText(pwd);
                    // Puts the cursor after the filled-in text so the user can keep typing at the
                    // end.
                    wifiPwd.setSelection(pwd.length());
                } else {
                    // goNext compares the name against this placeholder string and refuses to
                    // continue when they match.
                    wifiName.setText(getString(R.string.smartlinker_no_wifi_connectivity));
                    wifiName.requestFocus();
                }
            }
        };


        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // CONNECTIVITY_ACTION is the only action registered, so the name refreshes whenever the
        // network connection changes.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiChangedReceiver, filter);

        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is absent, and goNext then routes to the curtain screen.
            deviceType = intent.getStringExtra("deviceType");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.configWifi_bg:
                // Tapping the background hides the soft keyboard. Any token from this window
                // works, so the background layout's own token is used.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(layout_bg.getWindowToken(), 0);
                break;

            case R.id.configWifi_eye:
                // Flips the eye state before operateEye applies it, so each tap alternates between
                // shown and masked.
                view.setSelected(!view.isSelected());
                operateEye(view);
                break;

            case R.id.configWifi_next:
                goNext();
                break;

            // getToolbarView attaches this listener to the back arrow.
            case R.id.mainToolbar_back:
                finish();
                break;
        }
    }

    private void goNext() {
        String ssid = wifiName.getText().toString().trim();
        // A missing connection is detected by an empty name or by comparing against the
        // placeholder text, not the real connection state.
        if (TextUtils.isEmpty(ssid) || ssid.equals(getString(R.string.smartlinker_no_wifi_connectivity))) {
            CommonUtil.showToast(getApplicationContext(), R.string.smartlinker_no_wifi_connectivity);
        } else {
            // Only MyTextWatcher sets the Next button's selected state, and the state means the
            // password field is non-empty. An empty password shows a prompt instead of continuing.
            if (goNext.isSelected()) {
                // Both branches send the same three extras; only the target screen differs. The
                // password is trimmed, so " abc " is sent as "abc".
                if ("heater".equals(deviceType)) {
                    Intent intent = new Intent(this, AddDeviceActivity.class);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("wifiName", ssid);
                    intent.putExtra("wifiPwd", wifiPwd.getText().toString().trim());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AddCurtainActivity.class);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("wifiName", ssid);
                    intent.putExtra("wifiPwd", wifiPwd.getText().toString().trim());
                    startActivity(intent);
                }
            } else {
                CommonUtil.showToast(getApplicationContext(), R.string.input_wifi_pwd);
            }
        }
    }

    /**
     * When selected, the password shows as typed; when unselected, it is masked with dots. In both
     * cases the cursor then moves to the end of the trimmed text.
     */
    private void operateEye(View view) {
        if (view.isSelected()) {
            wifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            wifiPwd.setSelection(wifiPwd.getText().toString().trim().length());
        } else {
            wifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            wifiPwd.setSelection(wifiPwd.getText().toString().trim().length());
        }

    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView back = (ImageView) findViewById(view, R.id.mainToolbar_back);
        TextView title = (TextView) findViewById(view, R.id.mainToolbar_title);
        title.setText(R.string.add_device);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }


    /**
     * Only afterTextChanged does any work. The selected state it sets on Next doubles as the flag
     * that the password is non-empty.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                goNext.setSelected(false);
            } else {
                goNext.setSelected(true);
            }
        }
    }

    /**
     * Returns the connected network's name. It returns "" when location services are off, in which
     * case it opens the location settings instead, or when the Wi-Fi service or connection info is
     * unavailable. An empty result later makes goNext refuse to continue.
     */
    private String getSSid() {

        String ssid = "";
        if (!CommonUtil.isLocnEnabled(ConfigWifiActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else {
            //判断Wifi状态
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    ssid = wifiInfo.getSSID();
                    // The platform wraps names that decode as UTF-8 in double quotes, so
                    // "\"HomeNet\"" becomes HomeNet. A bare pair of quotes has length 2 and is
                    // left as is.
                    if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
                        ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        }

        return ssid;
    }


    /**
     * Delivered on the main thread, so finish() runs on the UI thread. Both "resetLogin" and
     * "addDeviceSuccess" close this screen; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(String msg) {
        switch (msg) {

            case "resetLogin":
                finish();
                break;

            case "addDeviceSuccess":
                finish();
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when initData did not run. The catch keeps onDestroy from
        // crashing in that case.
        try {
            unregisterReceiver(mWifiChangedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
