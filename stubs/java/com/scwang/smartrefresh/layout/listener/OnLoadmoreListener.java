/* Stand-in for the unserved SmartRefreshLayout 1.0.x SDK: load-more callback (1.0.x spelling). */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
