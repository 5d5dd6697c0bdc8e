/*
 * Animates a wheel from its current selection to targetIndex in fixed steps, run repeatedly by the
 * shared Timer, and cancels that timer on arrival. The first run sets up offset and velocity, each
 * run moves totalScrollY and posts a message to the view's handler, and the last run posts a
 * different message.
 */
package com.mimevel.view.pickview;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
    /**
     * Marker value: while offset still holds it, the next run computes the real distance.
     */
    float offset = 2.147484E09F;
    float velocity = 0.0F;
	final int targetIndex;
	final Timer timer;
	final LoopView loopView;

	MyTimerTask(final LoopView loopView, final int index, final Timer timer) {
		this.loopView = loopView;
		targetIndex = index;
		this.timer = timer;
	}

	@Override
	public final void run() {
		if (offset == 2.147484E09F) {
			offset = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.l * loopView.h;
			if (targetIndex > LoopView.getSelectItem(loopView)) {
				velocity = -1000.0F;
			} else {
				velocity = 1000.0F;
			}

		}
		int v;
		if (Math.abs(offset) < 1.0F) {
			timer.cancel();
			loopView.handler.sendEmptyMessage(2000);
		} else {
			// With velocity ±1000 this gives a step of ±10; if only 4 remain, the step becomes
			// -offset so the last tick lands exactly.
			v = (int) ((velocity * 10.0F) / 1000.0F);
            if (Math.abs(offset) < Math.abs(v)) {
                v = (int)-offset;
            }
            loopView.totalScrollY = loopView.totalScrollY - v;
            offset = offset + v;
            loopView.handler.sendEmptyMessage(1000);
		}
	}
}
