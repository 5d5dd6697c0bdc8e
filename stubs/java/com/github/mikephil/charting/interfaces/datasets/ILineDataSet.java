/* Stand-in for the unserved MPAndroidChart 3.0.x SDK: what a chart reads from a line data set. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    YAxis.AxisDependency getAxisDependency();
}
