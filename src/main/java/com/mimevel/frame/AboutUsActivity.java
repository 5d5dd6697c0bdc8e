/*
 * Acts as a menu screen: four text entries each open their own detail activity, and the toolbar
 * back button closes this one. findView stores the four views, initListener attaches this activity
 * as their click listener, and getToolbarView adds the same listener to the back button. One
 * onClick switch then dispatches every tap by view id. initListener uses the fields set in
 * findView, so it depends on findView running first.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView aboutUs, productInfo, copyrights, instructions;

    @Override
    protected void findView(View v) {
        super.findView(v);
        aboutUs = (TextView) v.findViewById(R.id.aboutUs_we);
        productInfo = (TextView) v.findViewById(R.id.aboutUs_product);
        copyrights = (TextView) v.findViewById(R.id.aboutUs_copyrights);
        instructions = (TextView) v.findViewById(R.id.aboutUs_useInfo);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_about_us;
    }

    /**
     * Nothing is loaded here; everything this screen does comes from the click handlers.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        aboutUs.setOnClickListener(this);
        productInfo.setOnClickListener(this);
        copyrights.setOnClickListener(this);
        instructions.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each entry starts a new activity on top of this one without finishing it, so leaving a
        // detail screen returns to this menu. Only the back button case finishes this activity.
        switch (v.getId()) {
            case R.id.aboutUs_we: {
                startActivity(new Intent(this, AboutDetailActivity.class));
                break;
            }
            case R.id.aboutUs_product: {
                startActivity(new Intent(this, ProductInfoActivity.class));
                break;
            }
            case R.id.aboutUs_copyrights: {
                startActivity(new Intent(this, CopyrightActivity.class));
                break;
            }
            case R.id.aboutUs_useInfo: {
                startActivity(new Intent(this, InstructionsActivity.class));
                break;
            }
            case R.id.mainToolbar_back: {
                finish();
                break;
            }
            // Ids without a case are ignored.
            default:
        }
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView mainToolbar_back = (ImageView) toolbar.findViewById(R.id.mainToolbar_back);
        TextView mainToolbar_title = (TextView) toolbar.findViewById(R.id.mainToolbar_title);
        // The title uses the same about_us string as the toolbar in AboutDetailActivity.
        mainToolbar_title.setText(R.string.about_us);
        mainToolbar_back.setVisibility(View.VISIBLE);
        mainToolbar_title.setVisibility(View.VISIBLE);
        mainToolbar_back.setOnClickListener(this);
    }
}
