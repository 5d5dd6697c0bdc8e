/*
 * Serves as a base for fragments: it inflates a shared frame holding a toolbar, a container for
 * the subclass's layout, and error and empty views, then calls overridable hooks in a fixed order.
 * During onCreateView it runs initStateBar and getToolbarView for the toolbar, then bindLayout and
 * findView for the content; onActivityCreated then runs initListener and initData. Subclasses also
 * get helpers for navigation, logout, a lazily built progress dialog and an Rx subscription
 * container, all released in onDestroyView.
 */
package com.mimevel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mimevel.frame.LoginActivity
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseFragment : Fragment() {

    private var compositeDisposable: CompositeDisposable? = null
    private var dialog: android.support.v7.app.AlertDialog? = null
    protected lateinit var fra_toolbar: Toolbar
    private var fra_extendView: FrameLayout? = null
    protected var fra_errorView: LinearLayout? = null
    protected var fra_emptyView: LinearLayout? = null
    protected var emptyText: TextView? = null
    protected var emptyIcon: ImageView? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CommonUtil.println("hahaaw1   BaseFragment   before  ==>  " + resources.displayMetrics.density + "  ==>  " + resources.displayMetrics.densityDpi + "  ==>  " + resources.displayMetrics.scaledDensity)
        // Called before the frame is inflated below, so inflation happens after the density
        // change; the log lines on either side print the display metrics before and after it.
        CommonUtil.setCustomDensity(activity, activity.application, 360f, false)// 设置全局 Density 单位：dp
        CommonUtil.println("hahaaw1   BaseFragment   after  ==>  " + resources.displayMetrics.density + "  ==>  " + resources.displayMetrics.densityDpi + "  ==>  " + resources.displayMetrics.scaledDensity)
        val view = inflater!!.inflate(R.layout.fragment_base, container, false)
        // fra_toolbar is lateinit, so reading it before onCreateView reaches this line throws
        // UninitializedPropertyAccessException.
        fra_toolbar = view.findViewById(R.id.fragmentbase_mToolbar) as Toolbar
        fra_extendView = view.findViewById(R.id.fragmentbase_extendView) as FrameLayout
        fra_errorView = view.findViewById(R.id.fragmentbase_errorView) as LinearLayout
        fra_emptyView = view.findViewById(R.id.fragmentbase_emptyView) as LinearLayout
        emptyIcon = view.findViewById(R.id.search_failed_mImageview) as ImageView
        emptyText = view.findViewById(R.id.search_failed_mTextview) as TextView
        initToolbar(fra_toolbar)
        initView()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has returned, so listeners and data loading can use the views
        // saved in findView.
        initListener()
        initData()
    }

    private fun initToolbar(fragmentbaseMToolbar: Toolbar) {
        val inflate = activity?.applicationContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent and then added to the toolbar; initStateBar runs first, and
        // getToolbarView receives this custom view rather than the Toolbar.
        val mToolbar: View? = inflate.inflate(R.layout.custometoobar_layout, null)
        if (mToolbar == null) return
        initStateBar()
        fragmentbaseMToolbar.addView(mToolbar)
        getToolbarView(mToolbar)
    }

    private fun initView() {
        // A bindLayout of 0, the default, means no content: nothing is inflated and findView is
        // never called. bindLayout is called twice here, so it must return the same id each time.
        if (this.bindLayout() == 0) return
        val inflate = activity?.applicationContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val mView: View? = inflate.inflate(this.bindLayout(), null)
        if (mView == null) return
        fra_extendView!!.addView(mView)
        findView(mView)
    }


    /*************以下方法供子类Override****************************************************/

    //返回当前布局
    protected open fun bindLayout(): Int {
        return 0
    }

    //绑定事件
    protected open fun initListener() {
    }

    //初始化数据
    protected open fun initData() {
    }

    //初始化控件
    protected open fun findView(view: View) {
    }

    //初始化状态栏
    protected open fun initStateBar() {

    }

    //初始化toolbar
    protected open fun getToolbarView(view: View) {

    }

    protected fun beforeView() {}

    /*************供子类提供方法区****************************************************/

    protected fun <T : View> findViewById(view: View, resId: Int): T {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the result, not here.
        return view.findViewById(resId) as T
    }

    //界面显示控制
    protected fun showLoadingOrErrorView(isErrorView: Boolean, isSearchEmpty: Boolean) {
        // The flags are independent: both true shows the error and empty views together, and both
        // false hides both. After onDestroyView the views are null and this does nothing.
        fra_errorView?.visibility = if (isErrorView) View.VISIBLE else View.GONE
        fra_emptyView?.visibility = if (isSearchEmpty) View.VISIBLE else View.GONE
    }

    //界面跳转
    @JvmOverloads
    protected fun startActivity(clz: Class<*>, bundle: Bundle? = null) {
        // The hosting activity's own Intent is retargeted and reused, so extras it already carries
        // go along, merged with the bundle entries; startActivityForResult below does the same.
        val intent = activity.intent
        intent?.setClass(this.context!!.applicationContext, clz)
        if (bundle != null && intent != null) {
            intent.putExtras(bundle)
        }
        this.startActivity(intent)
    }

    //界面跳转并等待结果
    protected fun startActivityForResult(cls: Class<*>, bundle: Bundle?, requestCode: Int) {
        val intent = activity.intent
        if (intent != null) intent.setClass(this.context!!.applicationContext, cls)
        if (bundle != null && intent != null) {
            intent.putExtras(bundle)
        }

        startActivityForResult(intent, requestCode)
    }

    //界面重定向
    protected fun resetLogin(activity: Activity) {
        // Order: toast, open LoginActivity, clear stored credentials, then finish the activity
        // passed in, which need not be this fragment's host.
        val intent = Intent(this.context, LoginActivity::class.java)
        CommonUtil.showToast(this.context!!.applicationContext, R.string.please_again_login)
        this.startActivity(intent)
        deleteLoginInfo()
        activity.finish()
    }

    //删除本地登录数据
    protected fun deleteLoginInfo() {
        // Removes the phone, password and token preference keys where present, then overwrites
        // token and password on BaseApplication.
        if (SPUtils.contains(this@BaseFragment.context!!.applicationContext, "phone")) {
            SPUtils.remove(this@BaseFragment.context!!.applicationContext, "phone")
        }
        if (SPUtils.contains(this@BaseFragment.context!!.applicationContext, "password")) {
            SPUtils.remove(this@BaseFragment.context!!.applicationContext, "password")
        }
        if (SPUtils.contains(this@BaseFragment.context!!.applicationContext, "token")) {
            SPUtils.remove(this@BaseFragment.context!!.applicationContext, "token")
        }
        (activity?.applicationContext as BaseApplication).token = "YOUR_UNREGISTERED_TOKEN"
        (activity?.applicationContext as BaseApplication).password = "YOUR_UNREGISTERED_PASSWORD"
    }

    //创建进度条弹框
    private fun createProgressDialog() {
        // Built once with the progress_dialog style and a transparent window, so only the inflated
        // layout shows; touching outside does not dismiss it.
        val builder = android.support.v7.app.AlertDialog.Builder(context!!, R.style.progress_dialog)
        val inflate = View.inflate(context!!.applicationContext, R.layout.dialog_progress_loading, null)
        builder.setView(inflate)
        dialog = builder.create()
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.setCanceledOnTouchOutside(false)
    }

    //显示进度条
    protected fun showProgressDialog() {
        // Creates the dialog on first use and reuses it afterwards, so repeated calls show the
        // same instance.
        if (dialog == null) createProgressDialog()
        dialog?.show()
    }

    //隐藏进度条
    protected fun hideProgressDialog() {
        if (dialog != null) dialog!!.dismiss()
    }

    //添加RX订阅
    protected fun addDisposable(disposable: Disposable) {
        if (compositeDisposable == null) {
            // Created lazily on the first addition, and again after onDestroyView has dropped the
            // old one.
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    //删除RX订阅
    protected fun removeDisposable(disposable: Disposable) {
        // CompositeDisposable.remove also disposes a disposable it held; the isDisposed check then
        // covers one that was never added.
        compositeDisposable?.remove(disposable)
        if (!disposable.isDisposed)
            disposable.dispose()
    }


    override fun onDestroyView() {
        // Clear and dispose happen only when something was added. After dispose, the reference is
        // dropped so a later addition creates a new composite.
        if (compositeDisposable != null && compositeDisposable!!.size() > 0) {
            compositeDisposable!!.clear()
            compositeDisposable!!.dispose()
            compositeDisposable = null
        }
        // Children are removed and the references nulled, so later showLoadingOrErrorView calls
        // find null and skip their ?. calls.
        if (fra_errorView != null) fra_errorView!!.removeAllViews()
        fra_errorView = null
        if (fra_emptyView != null) fra_emptyView!!.removeAllViews()
        fra_emptyView = null
        // Dismissed before the reference is dropped so it is not left on screen; the next
        // showProgressDialog builds a new one.
        this.hideProgressDialog()
        dialog = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
