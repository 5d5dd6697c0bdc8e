package com.mimevel.frame;

import android.os.Bundle;

import com.mimevel.BaseActivity;

/**
 * MVP base activity. It creates the presenter and binds this activity to it as the view before
 * the BaseActivity template runs any hook, so initData can call the presenter at once, and
 * unbinds it in onDestroy. Subclasses implement their contract's view interface themselves.
 */
public abstract class BaseActivityIml<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity {

    protected P mPresenter;

    /**
     * Builds the presenter of this screen; called once, from onCreate.
     */
    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, whose template hooks may already use the presenter.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // Unchecked cast: the subclass must implement V, or the presenter's first view call
            // fails with ClassCastException.
            mPresenter.bindView((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    protected P getMPresenter() {
        return mPresenter;
    }

    @Override
    protected void onDestroy() {
        // Unbinding cancels the presenter's requests in flight, so none reports to a dead view.
        if (mPresenter != null) {
            mPresenter.unBindView();
        }
        super.onDestroy();
    }
}
