/*
 * Shows a product information page in a WebView under a toolbar whose back button closes the
 * screen; the page address is the API base URL plus "about/product.html", loaded once in initData.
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

public class ProductInfoActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView ;

    @Override
    protected int bindLayout() {
        return R.layout.activity_product_info;
    }

    @Override
    protected void findView(View rootView) {
        super.findView(rootView);
        webView = (WebView) rootView.findViewById(R.id.prodctInfo_webView) ;
    }

    @Override
    protected void initData() {
        webView.getSettings().setDefaultTextEncodingName("UTF -8");
        WebSettings webSettings = webView.getSettings();
        // JavaScript stays enabled for this page, so scripts served with it run inside the app's
        // WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        // The layout algorithm is set only on API 19 and later, the level that added
        // TEXT_AUTOSIZING.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        }
        // Loaded after the settings so they apply to this page; no separator is added, so the base
        // URL must end with a slash.
        webView.loadUrl(RequestApi.Companion.getBaseUrl()+"about/product.html");
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView backView = (ImageView) view.findViewById(R.id.mainToolbar_back) ;
        TextView titleView = (TextView) view.findViewById(R.id.mainToolbar_title) ;
        titleView.setText(R.string.product_info);
        backView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId() ;
        switch(id){
            case R.id.mainToolbar_back:
                finish();
                break;
        }
    }
}
