/*
 * Shows a screen with a single button; a tap on it builds a NotificationHelper for this activity
 * and asks it to send a notification with a fixed title and fixed text. The activity registers
 * itself as the click listener and picks the action by view id.
 */
package com.mimevel;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mimevel.utils.NotificationHelper;
import com.mimevel.utils.NotificationUtils;

public class TestActivity_1 extends AppCompatActivity implements View.OnClickListener {

    public static final String id = "channel_1";
    public static final String name = "名字";
    private NotificationUtils notificationUtils;
    private NotificationManager mManager;
    private Button sendn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_1);
        sendn = (Button) findViewById(R.id.send_notice);
        // The activity itself is the listener, so onClick below has to dispatch on the clicked
        // view's id.
        sendn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_notice:
                // A new helper is built on every tap, and no helper is kept in a field between
                // clicks.
                NotificationHelper helper = new NotificationHelper(this);
                helper.sendNotification("xcl", "我的通知内容");
                break;

        }

    }

}
