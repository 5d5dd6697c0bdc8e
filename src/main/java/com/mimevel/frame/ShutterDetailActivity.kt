/*
 * Shows one curtain's position and sends open, stop, close and set-position commands for it
 * through CurtainDetailPresenter, then shows the results. Position is kept in three scales: device
 * status from 0 to 100, BubbleSeekBar progress from 0 to 1000, and CurtainVerticl progress in
 * pixels of its measured height. The listeners set up in initListener convert between these
 * scales. Each command first cancels the pending detail refresh, and the CurtainView callbacks
 * then update myStatus, the seek bar and the curtain view together. A detail refresh is posted
 * from initData, 1.6 seconds after a stop and on restart, and it is cancelled on stop and destroy.
 */
package com.mimevel.frame

import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.entity.CurtainModel
import com.mimevel.entity.MyDeviceBean
import com.mimevel.utils.CommonUtil
import com.mimevel.view.BubbleSeekBar
import com.mimevel.view.CurtainVerticl
import org.greenrobot.eventbus.EventBus

class ShutterDetailActivity : BaseActivityIml<CurtainDetailContract.CurtainView, CurtainDetailPresenter>(),
        CurtainDetailContract.CurtainView,
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private var curtainVerticl: CurtainVerticl? = null
    private var whyIcon: ImageView? = null
    private var curtainId: String? = null
    private var curtainName: String? = null
    private var isExecute: Boolean = false //是否走了拖动事件
    private var itemPosition: Int = 0
    private var seekBar: BubbleSeekBar? = null
    private var openCurtain: ImageView? = null
    private var stopCurtain: ImageView? = null
    private var closeCurtain: ImageView? = null
    /**
     * Last known status on the 0 to 100 scale. Failed or rejected commands restore the view from
     * it, and 255 skips every position update.
     */
    private var myStatus = 0
    /**
     * Pixel height of curtainVerticl, read in onGlobalLayout. It stays 0 until the first layout
     * pass.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Counts global layout callbacks. Both frameLayout and curtainVerticl report to the same
     * listener, so one pass can add more than one.
     */
    private var number: Long = 0L
    private var title: TextView? = null
    /**
     * Full travel time in seconds, used to size the open and close animations.
     */
    private var tripTime: Int = 0
    private var frameLayout: FrameLayout? = null
    /**
     * Passed to the presenter with each detail request, then cleared. Only stopCurtainSuccess sets
     * it again.
     */
    private var isFirst: Boolean = true

    override fun createPresenter(): CurtainDetailPresenter? {
        return CurtainDetailPresenter((applicationContext as BaseApplication).token)
    }

    override fun bindLayout(): Int = R.layout.activity_shutter_detail

    override fun findView(view: View) {
        super.findView(view)
        frameLayout = findViewById(android.R.id.content) as FrameLayout
        whyIcon = findViewById(view, R.id.shutterDetail_why) as ImageView
        curtainVerticl = findViewById(view, R.id.shutterDetail_vertiacl) as CurtainVerticl
        seekBar = findViewById(view, R.id.shutterDetail_seekbar) as BubbleSeekBar
        openCurtain = findViewById(view, R.id.shutterDetail_open) as ImageView
        stopCurtain = findViewById(view, R.id.shutterDetail_stop) as ImageView
        closeCurtain = findViewById(view, R.id.shutterDetail_close) as ImageView
    }

    override fun initListener() {
        super.initListener()
        frameLayout!!.viewTreeObserver.addOnGlobalLayoutListener(this)
        curtainVerticl!!.viewTreeObserver.addOnGlobalLayoutListener(this)
        openCurtain!!.setOnClickListener(this)
        stopCurtain!!.setOnClickListener(this)
        closeCurtain!!.setOnClickListener(this)

        seekBar!!.setOnBubbleSeekBarChangeListener(object : BubbleSeekBar.OnBubbleSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                whyIcon!!.visibility = View.GONE
                // Only a user drag pushes progress into the curtain view. This keeps values
                // written by the curtain observer below from looping back. Example: progress 400
                // with height 500 gives 200 px.
                if (isExecute) {
                    curtainVerticl!!.setProgress(progress / 1000f * height)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isExecute = true
                cancelRefresh()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isExecute = false
                // Converts from the 0 to 1000 scale to percent, so a release at 650 sends 65.0.
                requestControl(seekBar.progress / 10f)
            }
        })

        curtainVerticl!!.setObserver(object : CurtainVerticl.Observer {
            override fun onOpen() {
                seekBar!!.progress = 1000
            }

            override fun onClose() {
                seekBar!!.progress = 0
            }

            override fun onCancel(process: Float) {
                // Converts pixels back to seek bar units. With height 500, a value of 250 px gives
                // 500.
                seekBar!!.progress = (process * 1000 / height).toInt()
            }

            override fun onScroll(dx: Float) {
                // Skipped while the seek bar itself is being dragged, so the two controls don't
                // fight.
                if (!isExecute) seekBar!!.progress = (dx * 1000 / height).toInt()
            }
        })
    }

    override fun initData() {
        super.initData()
        val intent = intent
        if (intent != null) {
            itemPosition = intent.getIntExtra("position", -1)
            val deviceInfo = intent.getSerializableExtra("deviceInfo") as MyDeviceBean
            curtainId = deviceInfo.device_id
            curtainName = deviceInfo.tag
            // Relies on title having been set in getToolbarView before this runs.
            title!!.text = if (curtainName!!.isEmpty()) getString(R.string.smart_curtain) else curtainName
            myStatus = deviceInfo.status
            tripTime = deviceInfo.trip_time
            // Falls back to 20 seconds when the device reports no usable travel time.
            if (tripTime <= 0) tripTime = 20
            if (myStatus != 255) {
                whyIcon!!.visibility = View.GONE
                // Height may still be 0 here, which draws 0 px. onGlobalLayout later redraws from
                // the seek bar value set on the next line. Example: status 40 gives seek bar 400.
                curtainVerticl!!.setProgress(deviceInfo.status / 100f * height)
                seekBar!!.setProgress((deviceInfo.status * 10).toInt())
            }
        }
        refreshData(0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mainToolbar_back -> finish()
            R.id.shutterDetail_open -> {
                isExecute = false
                openCurtain()
            }
            R.id.shutterDetail_stop -> {
                stopCurtain()
            }
            R.id.shutterDetail_close -> {
                isExecute = false
                closeCurtain()
            }
        }
    }

    override fun showMyProgressDialog() {
        showProgressDialog()
    }

    override fun hideMyProgressDialog() {
        hideProgressDialog()
    }

    override fun requestDetail() {
        // The first call sends isFirst as true, and every later call sends false until a stop
        // resets it.
        mPresenter!!.requestDetail((applicationContext as BaseApplication).phone, curtainId, isFirst)
        isFirst = false
    }

    override fun setDeviceMode(deviceMode: String) {

    }

    override fun setModeSuccess(mode: String) {

    }

    override fun detailSuccess(status: Int) {
        myStatus = status
        // Status 255 leaves the view and whyIcon untouched.
        if (myStatus != 255) {
            curtainVerticl!!.setProgress(myStatus / 100f * height)
            seekBar!!.setProgress((myStatus * 10).toInt())
            whyIcon!!.visibility = View.GONE
        }
    }

    override fun detailFailed(msg: String, isShowDialog: Boolean) {
        if (isShowDialog) {
            CommonUtil.showToast(applicationContext, R.string.request_error)

        }
        if (myStatus != 255) {
            whyIcon!!.visibility = View.GONE
        }
    }

    override fun detailOtherInfo(msg: String, code: Int, isShowDialog: Boolean) {
        if (isShowDialog) {
            when (code) {
                400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
                // A 401 code sends the user back through login instead of showing a toast.
                401 -> resetLogin(this)
                22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
                22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
                22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
                22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
            }
        }
        if (myStatus != 255) {
            whyIcon!!.visibility = View.GONE
        }
    }

    override fun detailEmpty() {

    }

    override fun openCurtain() {
        // Drops the queued detail refresh and clears disposables before the command is sent.
        // closeCurtain, stopCurtain and requestControl do the same.
        cancelRefresh()
        mPresenter!!.openCurtain((applicationContext as BaseApplication).phone, curtainId)
    }

    override fun openCurtainSuccess() {
        whyIcon!!.visibility = View.GONE
        curtainVerticl!!
                .openFromCurrentPosition(((1 - seekBar!!.progress / 1000f) * tripTime).toInt() * 1000)
        CommonUtil.showToast(applicationContext, curtainName!! + getString(R.string.opening))
    }

    override fun closeCurtain() {
        cancelRefresh()
        mPresenter!!.closeCurtain((applicationContext as BaseApplication).phone, curtainId)
    }

    override fun closeCurtainSuccess() {
        whyIcon!!.visibility = View.GONE
        curtainVerticl!!
                .closeFromCurrentPosition((seekBar!!.progress / 1000f * tripTime).toInt() * 1000)
        CommonUtil.showToast(applicationContext, curtainName!! + getString(R.string.closeing))
    }

    override fun stopCurtain() {
        cancelRefresh()
        mPresenter!!.stopCurtain((applicationContext as BaseApplication).phone, curtainId)
    }

    override fun stopCurtainSuccess(status: Int) {
        curtainVerticl!!.stopFromCurrentPosition()
        // With isExecute true, seek bar changes are again pushed into the curtain view, and
        // onScroll stops updating the seek bar.
        isExecute = true
        // Converts the stopped pixel position to percent. Example: 300 px with height 500 gives
        // 600 / 10 = 60.
        myStatus = (curtainVerticl!!.getProgress() * 1000f / height / 10f).toInt()
        seekBar!!.progress = (curtainVerticl!!.getProgress() * 1000f / height).toInt()
        isFirst = true
        // Resends the detail request with isFirst true after 1.6 s, so the view picks up the
        // device's reported position.
        refreshData(1600)
        CommonUtil.showToast(applicationContext, curtainName!! + getString(R.string.stoped))
    }

    override fun requestControl(status: Float) {
        cancelRefresh()
        mPresenter!!.requestControl((applicationContext as BaseApplication).phone, curtainId, status)
    }

    override fun controlSuccess(status: Float) {
        myStatus = status.toInt()
        curtainVerticl!!.setProgress(status / 100f * height)
        seekBar!!.setProgress((status * 10).toInt())
        CommonUtil.showToast(applicationContext, curtainName!! + getString(R.string.modify_curtain_success))
        hideProgressDialog()
        // A position of -1, the default when the intent carries none, skips the EventBus post.
        if (itemPosition != -1) {
            val model = CurtainModel()
            model.position = itemPosition
            model.status = myStatus
            EventBus.getDefault().post(model)
        }
    }

    override fun controlOtherInfo(code: Int, message: String, status: Float) {
        when (code) {
            400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
            401 -> resetLogin(this)
            22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
            22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
            22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
            22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
        }
        hideProgressDialog()
        // Restores the last known position, which undoes a rejected drag.
        if (myStatus != 255) {
            whyIcon!!.visibility = View.GONE
            curtainVerticl!!.setProgress(myStatus / 100f * height)
            seekBar!!.setProgress((myStatus * 10).toInt())
        }
    }

    override fun controlFailed(message: String, status: Float) {
        // Reverts to myStatus even when it is 255. In that case the curtain is drawn at 2.55 ×
        // height and the seek bar is set to 2550.
        curtainVerticl!!.setProgress(myStatus / 100f * height)
        seekBar!!.setProgress((myStatus * 10).toInt())
        CommonUtil.showToast(applicationContext, R.string.no_net_info)
        hideProgressDialog()
        if (myStatus != 255) {
            whyIcon!!.visibility = View.GONE
        }
    }

    override fun loadFail(msg: String) {
        CommonUtil.showToast(applicationContext, R.string.no_net_info)
        if (myStatus != 255) {
            whyIcon!!.visibility = View.GONE
        }
    }

    override fun otherRequestInfo(code: Int, msg: String) {
        when (code) {
            400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
            401 -> resetLogin(this)
            22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
            22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
            22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
            22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
        }
        if (myStatus != 255) {
            whyIcon!!.visibility = View.GONE
        }
    }

    override fun getToolbarView(view: View) {
        super.getToolbarView(view)
        val back = findViewById(view, R.id.mainToolbar_back) as ImageView
        title = findViewById(view, R.id.mainToolbar_title) as TextView
        title!!.setText(R.string.smart_curtain)
        back.visibility = View.VISIBLE
        title!!.visibility = View.VISIBLE
        back.setOnClickListener(this)
    }

    /**
     * Carries no message handling of its own. It only schedules and cancels the runnable below.
     */
    private val refreshHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    internal var runnable: Runnable? = object : Runnable {
        override fun run() {
            // Removing itself and all queued messages means one run sends one detail request and
            // leaves nothing pending.
            refreshHandler.removeCallbacks(this)
            refreshHandler.removeCallbacksAndMessages(null)
            clearDisposable()
            requestDetail()
        }
    }

    private fun refreshData(delayTime: Int) {
        // Posts a single run. Nothing here reposts it, so each refresh is one detail request.
        refreshHandler.postDelayed(runnable, delayTime.toLong())
    }

    private fun cancelRefresh() {
        refreshHandler.removeCallbacks(runnable)
        refreshHandler.removeCallbacksAndMessages(null)
        clearDisposable()
    }

    override fun onGlobalLayout() {
        number++
        if (number > 2) {
            curtainVerticl!!.regreshLayout()
        }
        height = curtainVerticl!!.height
        // Redraws from the seek bar, which mirrors the device status and any drag, so the
        // position survives a relayout.
        curtainVerticl!!.setProgress(seekBar!!.progress / 1000f * height)
    }

    override fun onStop() {
        super.onStop()
        // No polling while the screen is hidden; onRestart starts it again on return.
        cancelRefresh()
    }

    override fun onRestart() {
        super.onRestart()
        // Restarts the refresh that onStop cancelled.
        refreshData(0)
    }

    override fun onDestroy() {
        cancelRefresh()
        // Cancelled first and then cleared, so no queued run can call back into the destroyed
        // activity.
        runnable = null
        super.onDestroy()
    }
}
