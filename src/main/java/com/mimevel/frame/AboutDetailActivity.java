/*
 * Shows one web page inside the activity's layout, with a toolbar whose back button closes the
 * screen. findView stores the WebView, and initData then configures it and loads a page under the
 * API base URL. initData therefore relies on findView having already stored the view.
 */
package com.mimevel.frame;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.R;
import com.mimevel.requestApi.RequestApi;

public class AboutDetailActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void findView(View v) {
        super.findView(v);
        // Kept in a field so initData can configure and load the same WebView later.
        webView = (WebView) v.findViewById(R.id.aboutDetail_webView);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_about_detail;
    }

    @Override
    protected void initData() {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setSupportZoom(true); //支持缩放
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }
        // The address is plain string concatenation, so the base URL must end with a slash for the
        // relative path to join correctly.
        webView.loadUrl(RequestApi.Companion.getBaseUrl() + "about/about.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back button is the only view given this listener, in getToolbarView, so
            // other ids fall through with no action.
            case R.id.mainToolbar_back: {
                finish();
                break;
            }
        }
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView mainToolbar_back = (ImageView) toolbar.findViewById(R.id.mainToolbar_back);
        TextView mainToolbar_title = (TextView) toolbar.findViewById(R.id.mainToolbar_title);
        mainToolbar_title.setText(R.string.about_us);
        mainToolbar_back.setVisibility(View.VISIBLE);
        mainToolbar_title.setVisibility(View.VISIBLE);
        mainToolbar_back.setOnClickListener(this);
    }
}
