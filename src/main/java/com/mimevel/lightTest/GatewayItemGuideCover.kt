/*
 * Shows a one-page guide over the first item of the activity's list when run. A custom highlight
 * listener outlines that item with a dashed white rectangle. Once the guide layout is inflated,
 * the item's screen position is read into the shared location array and turned into top padding
 * that moves the layout's first image below the item. The guide is labelled, set to always show,
 * and closes on a tap anywhere.
 */
package com.mimevel.lightTest

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnHighlightDrewListener
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.mimevel.R
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.DisplayUtil

/**
 * Needs the activity's layoutManager set and position 0 laid out when run, since both the
 * highlight and the padding read that view.
 */
class GatewayItemGuideCover(private val activity: GatewayActivity) : Runnable {
    override fun run() {
        var options = HighlightOptions.Builder().apply {
            setOnHighlightDrewListener(object : OnHighlightDrewListener{
                override fun onHighlightDrew(canvas: Canvas?, rectF: RectF?) {
                    var circlePaint = Paint().apply {
                        color = Color.WHITE
                        style = Paint.Style.STROKE
                        strokeWidth = 4f
                        pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
                    }
                    canvas!!.apply {
                        // Draws on the highlight rect's own edges, so the dashed outline lies
                        // exactly over the highlighted item.
                        drawRect(rectF!!.left ,rectF!!.top , rectF!!.right , rectF!!.bottom , circlePaint)
                    }
                }

            })

        }.build()

        // Written by getLocationOnScreen inside the inflate listener: index 0 is x, index 1 is y.
        val location = IntArray(2)

        NewbieGuide.with(activity)
                .setLabel("grid_view_guide")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(activity.layoutManager!!.findViewByPosition(0), HighLight.Shape.ROUND_RECTANGLE, options)
                        .setBackgroundColor(activity.resources.getColor(R.color.half_transparent))
                        .setLayoutRes(R.layout.cover_select_gateway)
                        .setOnLayoutInflatedListener(object : OnLayoutInflatedListener{
                            override fun onLayoutInflated(view: View?, controller: Controller?) {
                                // Expects the cover layout's root to be a RelativeLayout whose
                                // first child is an ImageView; any other shape fails these casts.
                                val snakeView = (view as RelativeLayout).getChildAt(0) as ImageView
                                activity.layoutManager!!.findViewByPosition(0).getLocationOnScreen(location)
                                // Item top plus 66dp in pixels; if dip2px returns 132, a top of
                                // 300 gives y = 432.
                                val y = location[1] + DisplayUtil.dip2px(activity.applicationContext , 66f)
                                CommonUtil.println("haha345t1   location  ${location[1]}")
                                CommonUtil.println("haha345t1   DisplayUtil  $y")

                                // Only top padding changes, so the image content moves down by y
                                // while its left, right and bottom stay put.
                                snakeView.setPadding(0 ,y,0,0)
                            }

                        })
                        .setEverywhereCancelable(true)
                ).build().show()
    }
}
