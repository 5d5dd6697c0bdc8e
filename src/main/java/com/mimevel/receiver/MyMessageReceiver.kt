/*
 * Receives callbacks from the Alibaba push SDK. When a notification arrives, it sets a red-point
 * flag in preferences, posts an EventBus event, logs the payload and shows a notification through
 * NotificationHelper. Tapping a notification opens MessageActivity, pass-through messages are only
 * logged, and the remaining callbacks do nothing. buildNotification builds a notification with a
 * custom layout and attaches click and delete PendingIntents from the two helper methods below it.
 */
package com.mimevel.receiver

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.alibaba.sdk.android.utils.AMSConfigUtils
import com.mimevel.R
import com.mimevel.frame.MessageActivity
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.NotificationHelper
import com.mimevel.utils.SPUtils
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Suppresses the deprecation warning for the single-argument NotificationCompat.Builder
 * constructor used in buildNotification.
 */
@Suppress("DEPRECATION")
class MyMessageReceiver : MessageReceiver() {

    companion object {
        // 消息接收部分的LOG_TAG
        val REC_TAG = "receiver"
    }

    // 消息接收部分的LOG_TAG
    val REC_TAG = "receiver"

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {
        // The !! throws if the SDK passes a null context, before any flag, event or notification
        // is produced.
        SPUtils.put(context!!.applicationContext,"isShowRedPoint",true,"")
        // The event is a plain String, so it reaches only EventBus subscribers that accept String
        // events.
        EventBus.getDefault().post("receive_message")
        CommonUtil.println("onNotification ==> "+extraMap+" ")
        CommonUtil.println("onNotification ==> "+title+" ")
        CommonUtil.println("onNotification ==> "+summary+" ")
        NotificationHelper(context).sendNotification(title,summary)
    }

    /**
     * Only logs, so pass-through messages never produce a visible notification.
     */
    override fun onMessage(context: Context?, cPushMessage: CPushMessage?) {
        CommonUtil.println("onMessage","onNotification")
        CommonUtil.println("onMessage ==> "+cPushMessage+" ")
        CommonUtil.println("onMessage title ==> "+cPushMessage?.title+" ")
        CommonUtil.println("onMessage content ==> "+cPushMessage?.content+" ")
    }


    /**
     * 点击通知时打开消息页面
     */
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        var context1:Context? =  context!!.applicationContext
        val intent = Intent(context1, MessageActivity::class.java)
        // The receiver context is not an Activity, so the new-task flag is required for
        // startActivity to launch MessageActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }


    /**
     * 你可以选择重写此方法，完成你的需求
     * 当用户点击通知栏的通知时，触发该回调方法(没有动作)
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
    }

    /**
     * 你可以选择重写此方法，完成你的需求
     * 当应用处于前台时，通知到达时触发的回调函数
     */
    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
    }

    /**
     * 当通知被删除时，系统会回调该方法
     * @param context  通知接收到的上下文信息
     * @param messageId    通知的ID
     */
    override fun onNotificationRemoved(context: Context?, messageId: String?) {
    }

    /**
     * Both the click and the delete PendingIntents use this same request code.
     */
    private val clickNotificationCode = 100

    /**
     * 创建通知并显示
     */
    fun buildNotification(context: Context?, message: CPushMessage?){
        // With a null context, the cast of null to NotificationManager throws before any
        // notification is built.
        val notificationManager: NotificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val rv = RemoteViews(AMSConfigUtils.getPackageName(context), R.layout.view_custom)
        rv.setImageViewResource(R.drawable.logo,R.mipmap.ic_launcher)
        rv.setTextViewText(R.id.tv_custom_title,message?.title)
        rv.setTextViewText(R.id.tv_custom_content,message?.content)
        // Shows the current time in 24-hour form in the default locale, for example 14:05.
        rv.setTextViewText(R.id.tv_custom_time,SimpleDateFormat("HH:mm").format(Date()))

        var builder = NotificationCompat.Builder(context)
        builder.setContent(rv)
        builder.setContentTitle(message?.title).setContentText(message?.content)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        var notification = builder.build()
        // The assignment replaces the builder's flags with auto-cancel alone, so a tap dismisses
        // the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL
        //点击动作
        notification.contentIntent = buildClickContent(context, message)
        //移除动作
        notification.deleteIntent = buildDeleteContent(context, message)
        // The notification id comes from the message's hash, so posting the same message object
        // again replaces the earlier notification; a null message hashes to 0.
        notificationManager.notify(message.hashCode(), notification)
    }
    fun buildClickContent(context:Context,message: CPushMessage?):PendingIntent{
        val clickIntent = Intent()
        clickIntent.action = "your notification click action"
        clickIntent.putExtra("message key",message as Parcelable?)
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this action and request code
        // but replaces its extras with the latest message.
        return PendingIntent.getService(context,clickNotificationCode,clickIntent,PendingIntent.FLAG_UPDATE_CURRENT)
    }
    fun buildDeleteContent(context:Context,message: CPushMessage?):PendingIntent{
        var deleteIntent = Intent()
        deleteIntent.action = "your notification click action"
        deleteIntent.putExtra("message key", message as Parcelable?)
        // The action, request code and target match buildClickContent, so this returns that same
        // PendingIntent with its extras updated to this message.
        return PendingIntent.getService(context, clickNotificationCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

}
