package com.mimevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.SPUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base activity, the activity counterpart of BaseFragment. It wraps each subclass layout in
 * activity_base, whose root RelativeLayout baseActivity_root holds a toolbar, the content, an
 * error view and an empty view. It also owns a progress dialog and the Rx subscriptions.
 * <p>
 * onCreate runs the whole template, so subclasses override only the hooks, in this order:
 * beforeLoadView, getToolbarView, bindLayout + findView, initListener, initData.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * com.mimevel.frame.LoginActivity, named by string (as NotificationHelper names its screen)
     * so this base compiles without the activities that extend it.
     */
    private static final String LOGIN_ACTIVITY = "com.mimevel.frame.LoginActivity";

    /**
     * Null until the first addDisposable, so every method that uses it checks for null first.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Null until the first showProgressDialog, and set back to null in onDestroy.
     */
    private AlertDialog dialog;
    private Toolbar mToolbar;
    /**
     * Holds the subclass layout. It is passed as the parent when inflating, so the layout keeps
     * its own layout params.
     */
    private FrameLayout extendView;
    /**
     * The error and empty views are checked for null before use, so a layout without them still
     * works.
     */
    private View errorView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same 360dp-wide design density as BaseFragment, set before anything is inflated.
        CommonUtil.setCustomDensity(this, getApplication(), 360f, false);
        // Runs before setContentView, so window calls such as initAlpha belong here. The view
        // fields are still null at this point.
        beforeLoadView();
        setContentView(R.layout.activity_base);
        mToolbar = (Toolbar) findViewById(R.id.baseActivity_mToolbar);
        extendView = (FrameLayout) findViewById(R.id.baseActivity_extendView);
        errorView = findViewById(R.id.baseActivity_errorView);
        emptyView = findViewById(R.id.baseActivity_emptyView);
        // Order matters: the toolbar is filled before the subclass layout is added, and
        // getToolbarView must have run before initData.
        initToolbar();
        initView();
        initListener();
        initData();
    }

    private void initToolbar() {
        // The toolbar is the parent so its layout params apply, but the view is not attached;
        // addView below does that exactly once.
        View toolbarView = getLayoutInflater().inflate(R.layout.custometoobar_layout, mToolbar, false);
        if (toolbarView == null) return;
        mToolbar.addView(toolbarView);
        getToolbarView(toolbarView);
    }

    private void initView() {
        // A subclass that keeps the default layout id of 0 gets only the toolbar and the status
        // views, and findView is never called.
        if (bindLayout() == 0) return;
        LayoutInflater inflater = getLayoutInflater();
        // bindLayout is called twice, so it must return the same id each time.
        View view = inflater.inflate(bindLayout(), extendView, false);
        if (view == null) return;
        extendView.addView(view);
        // Receives the inflated subclass root, not the activity; look views up with
        // findViewById(view, id).
        findView(view);
    }

    /*************以下方法供子类Override****************************************************/

    //返回当前布局
    protected int bindLayout() {
        // Zero means no content layout. Subclasses return a layout resource id.
        return 0;
    }

    //加载布局之前
    protected void beforeLoadView() {
    }

    //初始化控件
    protected void findView(View view) {
    }

    //初始化toolbar
    protected void getToolbarView(View view) {
    }

    //绑定事件
    protected void initListener() {
    }

    //初始化数据
    protected void initData() {
    }

    //底部导航栏是否透明
    protected boolean isButtomBarAlpha() {
        // Only initAlpha reads this flag, so overriding it has no effect unless the subclass calls
        // initAlpha.
        return false;
    }

    /*************供子类提供方法区****************************************************/

    //透明状态栏，isButtomBarAlpha()为true时导航栏也透明
    protected void initAlpha() {
        // The translucent window flags exist from KitKat (API 19) on; older devices keep opaque
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isButtomBarAlpha()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int resId) {
        // Unchecked cast: a wrong T fails with ClassCastException at the call site, not here.
        return (T) view.findViewById(resId);
    }

    protected Toolbar getMToolbar() {
        return mToolbar;
    }

    /**
     * The retry view (id baseActivity_errorView); subclasses handle its click in onClick.
     */
    protected View getErrorView() {
        return errorView;
    }

    //界面显示控制
    protected void showLoadingOrErrorView(boolean isErrorView, boolean isSearchEmpty) {
        // The two flags are independent, so the error and empty views can both be shown at once.
        if (errorView != null) errorView.setVisibility(isErrorView ? View.VISIBLE : View.GONE);
        if (emptyView != null) emptyView.setVisibility(isSearchEmpty ? View.VISIBLE : View.GONE);
    }

    //界面跳转
    protected void startActivity(Class<?> clz) {
        // A null bundle adds no extras to the intent.
        startActivity(clz, null);
    }

    //界面跳转
    protected void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    //界面重定向
    protected void resetLogin(Activity activity) {
        // The login screen is started before the credentials are cleared and the activity
        // finished, like BaseFragment.resetLogin.
        Intent intent = new Intent();
        // Resolved only at runtime. If the class is renamed or moved, startActivity throws
        // ActivityNotFoundException.
        intent.setClassName(this, LOGIN_ACTIVITY);
        CommonUtil.showToast(getApplicationContext(), R.string.please_again_login);
        startActivity(intent);
        deleteLoginInfo();
        // Finishes the activity passed in, which need not be this one.
        activity.finish();
    }

    //删除本地登录数据
    private void deleteLoginInfo() {
        // Removes the three stored login keys; the contains checks make a missing key a no-op.
        if (SPUtils.contains(getApplicationContext(), "phone")) {
            SPUtils.remove(getApplicationContext(), "phone");
        }
        if (SPUtils.contains(getApplicationContext(), "password")) {
            SPUtils.remove(getApplicationContext(), "password");
        }
        if (SPUtils.contains(getApplicationContext(), "token")) {
            SPUtils.remove(getApplicationContext(), "token");
        }
        ((BaseApplication) getApplicationContext()).setToken("YOUR_UNREGISTERED_TOKEN");
        ((BaseApplication) getApplicationContext()).setPassword("YOUR_UNREGISTERED_PASSWORD");
    }

    //创建进度条弹框
    private void createProgressDialog() {
        // Built lazily on first show and reused until the activity is destroyed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.progress_dialog);
        // No parent is passed, so the root layout params of the dialog view are dropped and the
        // dialog sets the size.
        View view = View.inflate(this, R.layout.dialog_progress_loading, null);
        builder.setView(view);
        dialog = builder.create();
        if (dialog.getWindow() != null) {
            // A transparent window background shows only the loading layout, not the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Tapping outside does not dismiss the dialog, so it stays up until hideProgressDialog is
        // called.
        dialog.setCanceledOnTouchOutside(false);
    }

    //显示进度条
    protected void showProgressDialog() {
        if (dialog == null) createProgressDialog();
        // A finishing activity has no window left to show the dialog in.
        if (!isFinishing()) dialog.show();
    }

    //隐藏进度条
    protected void hideProgressDialog() {
        // Safe to call before any show, or twice in a row.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * The progress dialog, or null before the first showProgressDialog. GatewayActivity keeps it
     * up while it polls the gateway socket.
     */
    protected AlertDialog getDialog() {
        return dialog;
    }

    //添加RX订阅
    protected void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    //删除RX订阅
    protected void removeDisposable(Disposable disposable) {
        // A null argument is ignored.
        if (disposable == null) return;
        // Removing the disposable from the composite already disposes it. The isDisposed check
        // covers one that was never added.
        if (compositeDisposable != null) {
            compositeDisposable.remove(disposable);
        }
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    //取消全部RX订阅
    protected void clearDisposable() {
        // clear, not dispose: polling screens call this between requests and add new ones after.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    @Override
    protected void onDestroy() {
        // After dispose the composite disposes anything added later at once, so a late callback
        // cannot start a request for a destroyed activity.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        // Dismissed before super.onDestroy, because a dialog still showing when the activity is
        // destroyed leaks its window.
        hideProgressDialog();
        // Releases the reference to the activity context that the dialog holds.
        dialog = null;
        super.onDestroy();
    }
}
