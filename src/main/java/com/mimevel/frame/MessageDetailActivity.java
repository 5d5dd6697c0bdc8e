/*
 * Displays one message whose texts arrive as Intent extras: "messageType" becomes the toolbar
 * title, and "title", "subTitle" and "content" fill the three body views. getToolbarView binds and
 * clears the toolbar title, and initData then sets it. The toolbar must therefore be set up before
 * initData runs. The back icon closes the screen.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.R;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView messageTitle;
    private TextView messageSubTitle;
    private TextView messageContent;
    /**
     * Assigned only in getToolbarView, not in findView.
     */
    private TextView toolbarTitle;

    @Override
    protected int bindLayout() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        messageTitle = (TextView) view.findViewById(R.id.messageDetail_title);
        messageSubTitle = (TextView) view.findViewById(R.id.messageDetail_subTitle);
        messageContent = (TextView) view.findViewById(R.id.messageDetail_content);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null){
            toolbarTitle.setText(intent.getStringExtra("messageType"));
            messageTitle.setText(intent.getStringExtra("title"));
            messageSubTitle.setText(intent.getStringExtra("subTitle"));
            messageContent.setText(intent.getStringExtra("content"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mainToolbar_back: finish(); break;
        }
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView toolbar_back = (ImageView) toolbar.findViewById(R.id.mainToolbar_back);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.mainToolbar_title);
        // Cleared here so no leftover text shows before initData writes the message type.
        toolbarTitle.setText("");
        toolbar_back.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbar_back.setOnClickListener(this);
    }
}
