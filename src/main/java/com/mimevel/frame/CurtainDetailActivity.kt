/*
 * Shows one curtain device and lets the user open, stop or close it, or drag a seek bar to a
 * position, keeping two animated curtain panels and the seek bar in step. Commands and status
 * reads go through CurtainDetailPresenter, and its success and failure callbacks redraw the panels
 * from a 0–100 status, shown on the seek bar as 0–1000. A handler-posted runnable requests the
 * device's detail, and every command first cancels any pending refresh. The isExecute flag decides
 * which way updates flow: seek bar to panels while dragging, panels to seek bar otherwise. The
 * last known status is posted on EventBus with the list position when a control succeeds and on
 * pause.
 */
package com.mimevel.frame

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.view.View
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
import com.mimevel.view.CurtainLeft
import com.mimevel.view.CurtainRight

import org.greenrobot.eventbus.EventBus

class CurtainDetailActivity : BaseActivityIml<CurtainDetailContract.CurtainView, CurtainDetailPresenter>(), CurtainDetailContract.CurtainView, View.OnClickListener {

    /**
     * View references are filled in findView and getToolbarView, and later code dereferences them
     * with !!, so those two must run before the listeners or data setup.
     */
    private var title: TextView? = null
    private var curtainLeft: CurtainLeft? = null
    private var curtainRight: CurtainRight? = null
    private var seekBar: BubbleSeekBar? = null
    private var openCurtain: ImageView? = null
    private var stopCurtain: ImageView? = null
    private var closeCurtain: ImageView? = null
    private var frameLayout: FrameLayout? = null


    /**
     * myStatus is the last known open percentage, kept within 0–100 when read from the intent, and
     * tripTime is the full travel time used to scale animations, defaulting to 30 when missing or
     * non-positive.
     */
    private var curtainId: String? = null
    private var curtainName: String? = null
    private var myStatus = 0
    private var tripTime = 0

    /**
     * Pixel width of one curtain panel, set in initListener; every conversion between panel pixels
     * and seek bar progress divides or multiplies by it.
     */
    private var width = 0

    /**
     * True while the user drags the seek bar (and after a stop succeeds), so seek bar changes move
     * the panels while panel scrolling does not write back to the seek bar.
     */
    internal var isExecute = false

    /**
     * Passed to the presenter with the next detail request and cleared right after, so only the
     * first request after creation or after a stop carries true.
     */
    private var isFirst = true

    /**
     * List position from the intent, or -1 when none was given, in which case no CurtainModel is
     * posted.
     */
    private var itemPosition = 0

    override fun createPresenter(): CurtainDetailPresenter? = CurtainDetailPresenter((applicationContext as BaseApplication).token)

    override fun detailEmpty() {

    }

    override fun setModeSuccess(mode: String) {
    }

    override fun setDeviceMode(deviceMode: String) {
    }


    override fun findView(view: View) {
        super.findView(view)
        frameLayout = findViewById(android.R.id.content) as FrameLayout
        curtainLeft = findViewById(view, R.id.curtainDetail_left) as CurtainLeft
        curtainRight = findViewById(view, R.id.curtainDetail_right) as CurtainRight
        seekBar = findViewById(view, R.id.curtainDetail_seekbar) as BubbleSeekBar
        openCurtain = findViewById(view, R.id.curtainDetail_open) as ImageView
        stopCurtain = findViewById(view, R.id.curtainDetail_stop) as ImageView
        closeCurtain = findViewById(view, R.id.curtainDetail_close) as ImageView
    }

    override fun bindLayout(): Int {
        return R.layout.activity_curtain_detail
    }

    override fun initListener() {
        super.initListener()
        openCurtain!!.setOnClickListener(this)
        stopCurtain!!.setOnClickListener(this)
        closeCurtain!!.setOnClickListener(this)

        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        // half of the screen width minus the side margins, one half per curtain panel
        width = metrics.widthPixels - CommonUtil.dip2px(applicationContext, 44f)
        width /= 2

        seekBar!!.setOnBubbleSeekBarChangeListener(object : BubbleSeekBar.OnBubbleSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (isExecute) {
                    // Progress 0–1000 maps linearly to panel pixels, e.g. width 500 and progress
                    // 400 give 200 px.
                    curtainLeft!!.setProgress((progress / 1000f) * width, width)
                    curtainRight!!.setProgress((progress / 1000f) * width, width)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isExecute = true
                cancelRefresh()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isExecute = false
                // Converts 0–1000 progress to the 0–100 status sent to the device, e.g. 735
                // becomes 73.5.
                requestControl(seekBar.progress / 10f)
            }
        })

        curtainLeft!!.setObserver(object : CurtainLeft.Observer {
            override fun onOpen() {
                seekBar!!.progress = 1000
            }

            override fun onClose() {
                seekBar!!.progress = 0
            }

            override fun onCancel(process: Float) {
                // Turns the panel offset in pixels back into seek bar progress, e.g. 250 px of a
                // 500 px panel gives 500.
                seekBar!!.progress = (process * 1000 / width).toInt()
            }

            override fun onScroll(dx: Float) {
                // Skipped during a drag so the panels' own scroll events do not fight the user's
                // seek bar position.
                if (!isExecute) {
                    seekBar!!.progress = (dx * 1000 / width).toInt()
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        val intent = intent
        if (intent != null) {
            // Extras "position" and "deviceInfo" are read here; a missing position stays -1 and
            // disables EventBus updates.
            itemPosition = intent.getIntExtra("position", -1)
            val device = intent.getSerializableExtra("deviceInfo") as MyDeviceBean
            curtainId = device.device_id
            curtainName = device.tag
            // Falls back to the generic curtain title when the device tag is empty.
            title!!.text = if (curtainName!!.length == 0) getString(R.string.smart_curtain) else curtainName
            myStatus = device.status
            tripTime = device.trip_time
            if (tripTime <= 0) {
                tripTime = 30
            }
            // Clamps the status to 0–100, e.g. 130 becomes 100 and -5 becomes 0, before scaling it
            // to panel pixels and to seek bar progress (status times 10).
            if (myStatus >= 100) {
                myStatus = 100
            }
            if (myStatus <= 0) {
                myStatus = 0
            }
            curtainLeft!!.setProgress((myStatus / 100f) * width, width)
            curtainRight!!.setProgress((myStatus / 100f) * width, width)
            seekBar!!.progress = myStatus * 10
        }
        // Starts the first detail request at once; onResume will not start one until isFirst has
        // been cleared.
        refreshData(0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mainToolbar_back -> finish()
            R.id.curtainDetail_open -> {
                this.isExecute = false
                openCurtain()
            }
            R.id.curtainDetail_stop -> stopCurtain()
            R.id.curtainDetail_close -> {
                this.isExecute = false
                closeCurtain()
            }
        }
    }

    override fun showMyProgressDialog() {
        super.showProgressDialog()
    }

    override fun hideMyProgressDialog() {
        super.hideProgressDialog()
    }

    override fun requestDetail() {
        (mPresenter!! as CurtainDetailPresenter).requestDetail((applicationContext as BaseApplication).phone, curtainId, isFirst)
        // Cleared after the call so the presenter receives true only once per cycle.
        isFirst = false
    }

    override fun detailSuccess(status: Int) {
        myStatus = status
        curtainLeft!!.setProgress((myStatus / 100f) * width, width)
        curtainRight!!.setProgress((myStatus / 100f) * width, width)
        seekBar!!.progress = myStatus * 10
    }

    override fun detailFailed(msg: String, isShowDialog: Boolean) {
        if (isShowDialog) {
            CommonUtil.showToast(applicationContext, R.string.request_error)
        }
    }

    /**
     * Only reacts when isShowDialog is set; 401 resets the login and the listed codes map to their
     * own messages, while other codes are ignored.
     */
    override fun detailOtherInfo(msg: String, code: Int, isShowDialog: Boolean) {
        if (isShowDialog) {
            when (code) {
                400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
                401 -> resetLogin(this@CurtainDetailActivity)
                22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
                22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
                22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
                22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
            }
        }
    }

    override fun openCurtain() {
        // Drops any pending detail refresh so a stale status cannot overwrite the panels while the
        // command runs.
        cancelRefresh()

        (mPresenter!! as CurtainDetailPresenter).openCurtain((applicationContext as BaseApplication).phone, curtainId)
    }

    override fun openCurtainSuccess() {
        // The animation value is the unopened fraction of tripTime truncated to an integer and
        // then multiplied by 1000, e.g. progress 400 with tripTime 30 gives (0.6×30)=18, so 18000.
        curtainLeft!!.openFromCurrentPosition(((1 - seekBar!!.progress / 1000f) * tripTime).toInt() * 1000)
        curtainRight!!.openFromCurrentPosition(((1 - seekBar!!.progress / 1000f) * tripTime).toInt() * 1000)
        curtainLeft!!.clearAnimation()
        curtainLeft!!.clearAnimation()
        CommonUtil.showToast(applicationContext, curtainName!! + getString(R.string.opening))
    }

    override fun closeCurtain() {
        cancelRefresh()

        (mPresenter!! as CurtainDetailPresenter).closeCurtain((applicationContext as BaseApplication).phone, curtainId)
    }

    override fun closeCurtainSuccess() {
        // Uses the open fraction instead, e.g. progress 400 with tripTime 30 gives 12, so 12000;
        // truncation happens before the ×1000, so progress 333 gives 9, not 9.99.
        curtainLeft!!.closeFromCurrentPosition(((seekBar!!.progress / 1000f) * tripTime).toInt() * 1000)
        curtainRight!!.closeFromCurrentPosition(((seekBar!!.progress / 1000f) * tripTime).toInt() * 1000)
        CommonUtil.showToast(applicationContext, curtainName!! + getString(R.string.closeing))
    }

    override fun stopCurtain() {
        cancelRefresh()

        (mPresenter!! as CurtainDetailPresenter).stopCurtain((applicationContext as BaseApplication).phone, curtainId)
    }

    override fun stopCurtainSuccess(status: Int) {
        curtainLeft!!.stopFromCurrentPosition()
        curtainRight!!.stopFromCurrentPosition()
        // isExecute is left true here, so later seek bar changes move the panels and panel scrolls
        // stop updating the seek bar until a drag ends or open or close is clicked.
        isExecute = true
        // Reads the stopped position from the left panel, e.g. 200 px of 500 gives progress 400
        // and status 40.
        myStatus = ((curtainLeft!!.progress * 1000f / width).toInt() / 10f).toInt()
        seekBar!!.progress = ((curtainLeft!!.progress * 1000f / width).toInt())
        isFirst = true
        // Re-arms isFirst and schedules a detail request 1600 ms later to confirm where the
        // curtain stopped.
        refreshData(1600)
    }

    override fun requestControl(status: Float) {
        cancelRefresh()
        (mPresenter!! as CurtainDetailPresenter).requestControl((applicationContext as BaseApplication).phone, curtainId, status)
    }

    override fun controlSuccess(status: Float) {
        // The float status is truncated, e.g. 45.7 becomes 45, for both the panels and the value
        // posted to the list.
        myStatus = status.toInt()
        val temp = myStatus
        curtainLeft!!.setProgress((myStatus / 100f) * width, width)
        curtainRight!!.setProgress((myStatus / 100f) * width, width)
        seekBar!!.progress = myStatus * 10
        CommonUtil.showToast(applicationContext, curtainName!! + getString(R.string.modify_curtain_success))
        hideProgressDialog()

        if (itemPosition != -1) {
            val curtainModel = CurtainModel()
            curtainModel.position = itemPosition
            curtainModel.status = temp
            EventBus.getDefault().post(curtainModel)
        }
    }

    override fun controlOtherInfo(code: Int, message: String, status: Float) {
        // Puts the panels and seek bar back at the last confirmed status, undoing the position the
        // user had dragged to.
        curtainLeft!!.setProgress((myStatus / 100f) * width, width)
        curtainRight!!.setProgress((myStatus / 100f) * width, width)
        seekBar!!.progress = myStatus * 10

        when (code) {
            400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
            401 -> resetLogin(this@CurtainDetailActivity)
            22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
            22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
            22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
            22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
        }
        hideProgressDialog()
    }

    override fun controlFailed(message: String, status: Float) {
        CommonUtil.showToast(applicationContext, R.string.no_net_info)
        hideProgressDialog()
    }

    override fun loadFail(msg: String) {
        CommonUtil.showToast(applicationContext, R.string.no_net_info)
        CommonUtil.println("haha345 : ", "CurtainDetailActivity  === > " + "loadFail  ==  > " + msg)
    }

    override fun otherRequestInfo(code: Int, msg: String) {
        when (code) {
            400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
            401 -> resetLogin(this@CurtainDetailActivity)
            22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
            22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
            22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
            22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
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
     * Created with the no-argument constructor, so it runs on the creating thread's looper; it is
     * used only for postDelayed and removal, since handleMessage adds nothing.
     */
    private val refreshHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    private fun refreshData(delayTime: Int) {
        refreshHandler.postDelayed(runnable, delayTime.toLong())
    }

    /**
     * Removes the runnable and any other queued messages, then calls clearDisposable, so no detail
     * request started earlier can still land.
     */
    private fun cancelRefresh() {
        refreshHandler.removeCallbacks(runnable)
        refreshHandler.removeCallbacksAndMessages(null)
        clearDisposable()
    }

    override fun onResume() {
        super.onResume()
        // Resuming refreshes immediately only after the first detail request has run, avoiding a
        // second request on top of the one initData starts.
        if (!isFirst) {
            refreshData(0)
        }
    }

    override fun onPause() {
        super.onPause()
        cancelRefresh()

        // Reports the current status to whoever listens on EventBus when leaving, even if no
        // control command succeeded.
        if (itemPosition != -1) {
            val curtainModel = CurtainModel()
            curtainModel.position = itemPosition
            curtainModel.status = myStatus
            EventBus.getDefault().post(curtainModel)
        }
    }

    override fun onStop() {
        super.onStop()
        cancelRefresh()
    }

    /**
     * Each run clears anything still queued and then requests the detail once; nothing here
     * schedules a further run.
     */
    internal var runnable: Runnable? = object : Runnable {
        override fun run() {
            refreshHandler.removeCallbacks(this)
            refreshHandler.removeCallbacksAndMessages(null)
            clearDisposable()
            requestDetail()
        }
    }

    override fun onDestroy() {
        // Cancels before nulling the runnable so removeCallbacks still receives the same object
        // that was posted.
        cancelRefresh()
        runnable = null
        super.onDestroy()
    }
}
