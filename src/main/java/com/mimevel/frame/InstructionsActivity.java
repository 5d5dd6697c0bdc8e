/*
 * Shows a help page in a WebView by loading instruction.html under the base URL from RequestApi,
 * and puts a back arrow in the toolbar that closes the screen. The base class calls findView,
 * initData and getToolbarView. The WebView has to be found in findView before initData can
 * configure and load it.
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

public class InstructionsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in findView; initData dereferences it, so findView must have set it by then.
     */
    private WebView webView;

    @Override
    protected void findView(View view) {
        super.findView(view);
        webView = view.findViewById(R.id.instructions_webView);
    }

    @Override
    protected void initData() {
        webView.getSettings().setDefaultTextEncodingName("UTF -8");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);

        // The layout algorithm is only set on API 19 and above; older versions keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }
        // The page path is appended by plain string concatenation, so getBaseUrl has to end with a
        // slash for the path to resolve under it.
        webView.loadUrl(RequestApi.Companion.getBaseUrl() + "about/instruction.html");
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is given this listener, in getToolbarView; clicks with any other id
        // do nothing.
        if (v.getId() == R.id.mainToolbar_back) {
            finish();
        }
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView back = view.findViewById(R.id.mainToolbar_back);
        TextView title = view.findViewById(R.id.mainToolbar_title);
        title.setText(R.string.use_info);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        back.setOnClickListener(this);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_instructions;
    }
}
