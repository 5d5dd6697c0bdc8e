/*
 * Hosts four bottom tabs and keeps one fragment per tab in main_container. Tab clicks and initData
 * both go through onTabItemSelected, which records the index and calls showFrament. showFrament
 * hides the fragment named by mCurrentShowFragmentTag and shows the one for the new tag, adding it
 * only the first time. The index and tag are saved with instance state and read back in onCreate.
 * The activity also closes on logout-style EventBus strings, starts the download service on a
 * reDownload intent, and needs two back presses within 2 seconds to finish.
 */
package com.mimevel.frame

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import com.mimevel.BaseActivity_1
import com.mimevel.R
import com.mimevel.entity.AllDeviceBean
import com.mimevel.service.DwonLoadService
import com.mimevel.utils.CommonUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity_1() {

    override fun bindLayout(): Int {
        CommonUtil.println("haha345   --------->   bindLayout")
        return R.layout.activity_main
    }

    /**
     * Selected tab position, 0 to 3; starts at the first tab and is kept across recreation through
     * onSaveInstanceState.
     */
    private var mIndex: Int = 0
    private var mCurrentShowFragmentTag: String? = null //当前显示的fragment
    /**
     * Only handed to a MainFragment that getnewFragment builds here, so a MainFragment found by
     * tag does not receive it.
     */
    private var deviceData : AllDeviceBean? = null
    private var tabLayout: TabLayout? = null //底部导航

    override fun findView(view: View) {
        super.findView(view)
        // Paired with unregister in onDestroy; handEventbus receives messages only while
        // registered.
        EventBus.getDefault().register(this)
        tabLayout = findViewById(view, R.id.main_tabLayout) //底部导航
    }

    override fun initListener() {
        super.initListener()
        // Null when the extra is missing or not an AllDeviceBean, since as? yields null instead of
        // throwing.
        deviceData = intent?.extras?.get("deviceData") as? AllDeviceBean

        tabLayout?.run {
            // Tabs are added in the same order that onTabItemSelected maps to positions 0 to 3, so
            // the two must change together.
            addTab(tabLayout!!.newTab().setCustomView(R.layout.tablayout_item_main))
            addTab(tabLayout!!.newTab().setCustomView(R.layout.tablayout_item_scene))
            addTab(tabLayout!!.newTab().setCustomView(R.layout.tablayout_item_group))
            addTab(tabLayout!!.newTab().setCustomView(R.layout.tablayout_item_mine))
        }


        // Only a newly selected tab switches fragments; unselect and reselect callbacks do
        // nothing.
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                onTabItemSelected(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        CommonUtil.println("haha345   --------->   onNewIntent")
        // A missing extra reads as false, so a plain relaunch does not start the service.
        if (intent.getBooleanExtra("reDownload", false)){
            // 开启下载服务
            val downLoadIntent = Intent(this, DwonLoadService::class.java)
            startService(downLoadIntent)
        }

    }

    /**
     * The first added tab is already selected, so for index 0 select() only reaches the empty
     * reselect callback; for a restored index such as 2 it fires onTabSelected and runs
     * showFrament again for the same tag.
     */
    override fun initData() {
        super.initData()
        //设置默认的位置
        onTabItemSelected(mIndex)
        //联动底部导航
        tabLayout?.getTabAt(mIndex)?.select()
    }


    private fun onTabItemSelected(position: Int) {
        // A position outside 0 to 3 still updates mIndex but shows no fragment.
        mIndex = position
        when (position) {
            0 -> showFrament("MainFragment")
            1 -> showFrament("SceneFragment")
            2 -> showFrament("GroupFragment")
            3 -> showFrament("MineFragment")
        }
    }

    private fun showFrament(toShowFragmentTag: String) {
        val fragmentManager = supportFragmentManager
        // After recreation the restored tag finds the fragment the system re-added, so it gets
        // hidden rather than left visible under the new one.
        val currentFragment = fragmentManager.findFragmentByTag(mCurrentShowFragmentTag)
        // Reusing a fragment found by tag keeps its state across tab switches and avoids adding a
        // second copy after recreation.
        var toShowFragment: Fragment? = fragmentManager.findFragmentByTag(toShowFragmentTag)
        if (toShowFragment == null) {
            toShowFragment = getnewFragment(toShowFragmentTag)
        }

        val ft = fragmentManager.beginTransaction()
        //隐藏当前显示的fragment
        if (currentFragment != null) {
            ft.hide(currentFragment)
        }
        // An already added fragment is only shown again; adding it twice is avoided.
        if (toShowFragment!!.isAdded) {
        } else {
            ft.add(R.id.main_container, toShowFragment, toShowFragmentTag)
        }
        //显示需要显示的fragment
        ft.show(toShowFragment)
        mCurrentShowFragmentTag = toShowFragmentTag
        // Allows a switch after onSaveInstanceState without throwing; such a switch may be missing
        // from the restored state.
        ft.commitAllowingStateLoss()
    }

    /**
     * Each tag passed by onTabItemSelected matches one branch; any other tag returns null.
     */
    private fun getnewFragment(fragmentTag: String): Fragment? {
        var fragment: Fragment? = null
        when (fragmentTag) {
            "SceneFragment" -> fragment = SceneFragment.newInstance()
            "MainFragment" -> fragment = MainFragment.newInstance(deviceData)
            "GroupFragment" -> fragment = GroupFragment.newInstance()
            "MineFragment" -> fragment = MineFragment.newInstance()
        }
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before the base setup runs, so initData shows the tab that was visible.
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("currTabIndex", 0)
            mCurrentShowFragmentTag = savedInstanceState.getString("mCurrentShowFragmentTag")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Before findView has set tabLayout, nothing is written to the bundle.
        if (tabLayout == null) return
        outState?.putInt("currTabIndex", mIndex)
        outState?.putString("mCurrentShowFragmentTag", mCurrentShowFragmentTag)
    }

    //接收eventBus的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(message: String) {
        // Any of these three strings closes this screen; every other string is ignored.
        when (message) {
            "exitlogin" , "resetLogin" , "modifyPwdSuccess" -> finish()
            else -> {}
        }
    }

    /***********************************退出应用*****************************************/
    //退出时的时间
    private var exitTime: Long = 0

    override fun onBackPressed() {
        // exitTime starts at 0, so the first press always shows the hint; presses at 0 and 1500 ms
        // finish, at 0 and 2500 ms show the hint twice.
        if (System.currentTimeMillis() - exitTime > 2000) {
            CommonUtil.showToast(applicationContext, R.string.exitApp)
            exitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (deviceData != null) {
            deviceData = null
        }
    }


}
