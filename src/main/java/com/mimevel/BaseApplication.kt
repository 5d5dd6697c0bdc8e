/*
 * Sets up process-wide services when the app starts: share SDK configuration, push registration,
 * crash reporting and leak detection. Multidex is installed earlier, in attachBaseContext. The
 * application context is published through the companion's instance, which the push callbacks use
 * to write flags to shared preferences. Push setup chains three asynchronous calls: register, then
 * bind the stored phone number as the account, then read the channel status.
 */
package com.mimevel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.text.TextUtils

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils
import com.squareup.leakcanary.LeakCanary
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

class BaseApplication : Application() {

    /**
     * Login state held in memory; BaseFragment.deleteLoginInfo overwrites token and password here
     * after removing the stored copies.
     */
    var token: String? = null
    var password: String? = null
    var phone: String? = null

    /**
     * Runs when the object is constructed, before attachBaseContext and onCreate, so the share
     * platform keys are set before UMShareAPI.get is called.
     */
    init {
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
    }

    companion object {
        /**
         * Holds the application context assigned in onCreate; it stays null until then, and the
         * push callbacks read it.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before initCloudChannel, because its callbacks pass instance to SPUtils.
        instance = applicationContext
        //友盟分享
        Config.DEBUG = false    //分享调试
        UMShareAPI.get(this)
        //阿里云推送
        PushServiceFactory.init(applicationContext)
        initCloudChannel(this)
        //bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        //内存泄漏检测
        LeakCanary.install(this)
    }

    /*获取CloudPushService对象，初始化推送通道*/
    private fun initCloudChannel(applicationContext: Context) {
        val pushService = PushServiceFactory.getCloudPushService()
        // isOpenPush records whether registration succeeded: true here, false in onFailed below.
        // Binding runs only when a non-empty phone_number is stored; otherwise nothing more
        // happens after registration.
        pushService.register(applicationContext, object : CommonCallback {
            override fun onSuccess(response: String) {
                SPUtils.put(instance, "isOpenPush", true, "")
                if (!TextUtils.isEmpty(SPUtils.get(instance, "phone_number", "", "") as String)) {
                    pushService.bindAccount(SPUtils.get(instance, "phone_number", "", "") as String, object : CommonCallback {
                        override fun onSuccess(s: String) {
                            // Runs only after the account binding succeeds; a status string of
                            // "on" stores updateSwitch true, and any other value stores false.
                            pushService.checkPushChannelStatus(object : CommonCallback {
                                override fun onSuccess(s: String) {
                                    CommonUtil.println("Application", "init cloudchannel success")
                                    // the pushService is opened
                                    if ("on" == s)
                                        SPUtils.put(instance, "updateSwitch", true, "")
                                    else
                                //the pushService is closed
                                        SPUtils.put(instance, "updateSwitch", false, "")
                                }

                                override fun onFailed(s: String, s1: String) {
                                    CommonUtil.println("Application", "init cloudchannel Failed")
                                }
                            })
                        }

                        override fun onFailed(s: String, s1: String) {

                        }
                    })
                }
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                CommonUtil.println("haha345  initCloudChannel  ========>  pushService.register  ======>   onFailed  ====>  " + errorCode + "   =====>   " + errorMessage)
                SPUtils.put(instance, "isOpenPush", false, "")
            }
        })
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can load when onCreate initialises the SDKs.
        MultiDex.install(base)
    }
}
