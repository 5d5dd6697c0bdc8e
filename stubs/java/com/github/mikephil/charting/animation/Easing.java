/* Stand-in for the unserved MPAndroidChart 3.0.x SDK: easing options named by animateX/animateY. */
package com.github.mikephil.charting.animation;

public class Easing {
    /**
     * Only Linear here, unlike MPAndroidChart, which has many easings.
     */
    public enum EasingOption {
        Linear
    }
}
