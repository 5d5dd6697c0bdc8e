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

/**
 * 版权信息
 **/
public class CopyrightActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in findView and loaded with the page in initData.
     */
    private WebView copyrightsWebView;

    @Override
    protected int bindLayout() {

        return R.layout.activity_copyright;

    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        copyrightsWebView = view.findViewById(R.id.copyrights_webView);
    }

    @Override
    protected void initData() {
        //版权信息
        copyrightsWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        WebSettings mSettings = copyrightsWebView.getSettings();
        //设置支持 Javascript
        mSettings.setJavaScriptEnabled(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setSupportZoom(true);

        // The layout algorithm calls sit behind this check because TEXT_AUTOSIZING exists only
        // from API 19 (KitKat).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }
        // The path is joined by plain string concatenation, so the base URL needs its own trailing
        // slash to produce <base>/about/info.html.
        copyrightsWebView.loadUrl(RequestApi.Companion.getBaseUrl()+"about/info.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // getToolbarView gives this listener only to the back arrow.
            case R.id.mainToolbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView back = view.findViewById(R.id.mainToolbar_back);
        TextView title = view.findViewById(R.id.mainToolbar_title);
        title.setText(R.string.copyrights);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }
}
