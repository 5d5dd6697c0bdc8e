/*
 * Draws a dashed white ring, 4px thick with 10px dashes and gaps, around a guide highlight,
 * centred on its rect.
 */
package com.mimevel.frame

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import com.app.hubert.guide.listener.OnHighlightDrewListener

object MainFragmentCircleHighlight : OnHighlightDrewListener {
    override fun onHighlightDrew(canvas: Canvas?, rectF: RectF?) {
        var circlePaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 4f
            pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        }
        canvas!!.apply {
            // Radius is half the rect width plus 4, so a 100-wide rect gets a ring of radius 54.
            drawCircle(rectF!!.centerX() , rectF.centerY() , rectF.width() / 2 + 4 , circlePaint)
        }
    }
}
