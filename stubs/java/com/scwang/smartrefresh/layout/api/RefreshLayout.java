/*
 * Stand-in for the unserved SmartRefreshLayout 1.0.x SDK: the refresh layout interface handed to
 * the refresh and load-more callbacks. Only the members the app calls, plus autoRefresh /
 * autoLoadmore to start a refresh or a load-more from code or a test.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** true: no more pages; load-more is not offered until set back to false. */
    RefreshLayout setLoadmoreFinished(boolean finished);

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadmore(boolean success);

    boolean isRefreshing();

    boolean isLoading();

    /** Enters the refreshing state and calls the refresh listener; false if refresh is off or busy. */
    boolean autoRefresh();

    /** Enters the loading state and calls the load-more listener; false if not possible now. */
    boolean autoLoadmore();

    ViewGroup getLayout();
}
