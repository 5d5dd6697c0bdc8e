/*
 * Stand-in for the unserved NewbieGuide SDK: the view of one guide page. Fills its parent with
 * the page's background colour, cuts the highlighted views out of it, calls each highlight's
 * OnHighlightDrewListener, and holds the page's inflated layout.
 */
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

@SuppressLint("ViewConstructor")
public class GuideLayout extends FrameLayout {

    private final Controller controller;
    private final GuidePage page;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GuideLayout(Context context, Controller controller, GuidePage page) {
        super(context);
        this.controller = controller;
        this.page = page;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GuideLayout.this.page.isEverywhereCancelable()) {
                    GuideLayout.this.controller.next();
                }
            }
        });
    }

    public GuidePage getGuidePage() {
        return page;
    }

    void inflatePage() {
        if (page.getLayoutResId() == 0) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(page.getLayoutResId(), this, false);
        addView(view);
        int[] ids = page.getClickToDismissIds();
        if (ids != null) {
            for (int id : ids) {
                View target = view.findViewById(id);
                if (target != null) {
                    target.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controller.next();
                        }
                    });
                }
            }
        }
        if (page.getOnLayoutInflatedListener() != null) {
            page.getOnLayoutInflatedListener().onLayoutInflated(view, controller);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(page.getBackgroundColor());
        float round = 8 * getResources().getDisplayMetrics().density;
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            if (rect == null) {
                continue;
            }
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(),
                            Math.max(rect.width(), rect.height()) / 2, clearPaint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, clearPaint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rect, round, round, clearPaint);
                    break;
                default:
                    canvas.drawRect(rect, clearPaint);
                    break;
            }
            if (highLight.getOptions() != null
                    && highLight.getOptions().onHighlightDrewListener != null) {
                highLight.getOptions().onHighlightDrewListener.onHighlightDrew(canvas, rect);
            }
        }
    }
}
