package com.mimevel.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimevel.BaseFragment;

/**
 * MVP base fragment. Each time the view is created, the presenter is built and bound to this
 * fragment before BaseFragment runs findView, initListener and initData; it is unbound when the
 * view is destroyed. A subclass without a presenter (SceneFragment) keeps the null default of
 * createPresenter.
 */
public class BaseFragmentIml<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment {

    protected P mPresenter;

    /**
     * Builds the presenter of this screen, or null for none.
     */
    protected P createPresenter() {
        // Null means no presenter: the view hooks still run, and getMPresenter returns null.
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter is single use (unBindView drops its model), so a new view gets a new one.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // Unchecked cast: the subclass must implement V, or the presenter's first view call
            // fails with ClassCastException.
            mPresenter.bindView((V) this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected P getMPresenter() {
        return mPresenter;
    }

    @Override
    public void onDestroyView() {
        // Unbinding cancels the presenter's requests in flight, so none reports to a dead view.
        if (mPresenter != null) {
            mPresenter.unBindView();
        }
        // Unbinding runs before super, so no request result arrives during view teardown.
        super.onDestroyView();
    }
}
