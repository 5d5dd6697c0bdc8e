/* Stand-in for the unserved MPAndroidChart 3.0.x SDK: settings shared by the X and Y axes. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled;
    protected float mSpaceMin;
    protected float mSpaceMax;
    protected boolean mGridDashedLine;

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return mGranularityEnabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setSpaceMin(float spaceMin) {
        mSpaceMin = spaceMin;
    }

    public float getSpaceMin() {
        return mSpaceMin;
    }

    public void setSpaceMax(float spaceMax) {
        mSpaceMax = spaceMax;
    }

    public float getSpaceMax() {
        return mSpaceMax;
    }

    /**
     * Only the flag is kept, and the lengths and phase are dropped; MPAndroidChart turns them into
     * the dash pattern of the grid lines.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashedLine = true;
    }

    public boolean isGridDashedLineEnabled() {
        return mGridDashedLine;
    }
}
