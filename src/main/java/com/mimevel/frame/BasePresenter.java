package com.mimevel.frame;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the MVP presenters. It holds the bound view and the subscriptions of the requests in
 * flight, so that unbinding the view also cancels those requests and no result reaches a view
 * that is gone.
 */
public abstract class BasePresenter<V extends BaseView> {

    private V mView;
    private CompositeDisposable compositeDisposable;

    /**
     * Binds the view. BaseActivityIml and BaseFragmentIml call this before the screen's hooks run.
     */
    public void bindView(V view) {
        this.mView = view;
    }

    /**
     * Cancels the requests still in flight and drops the view. Subclasses call this first and
     * then release their model.
     */
    public void unBindView() {
        if (compositeDisposable != null) {
            // clear, not dispose: the composite stays usable, so addDisposable still works after a
            // later bindView.
            compositeDisposable.clear();
        }
        mView = null;
    }

    /**
     * The bound view, or null once unBindView has run.
     */
    public V getMView() {
        // Callers dereference this directly, so calling them after unBindView throws
        // NullPointerException.
        return mView;
    }

    /**
     * Tracks the subscription of a request so unBindView can cancel it.
     */
    protected void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            // Created lazily, so a presenter that never subscribes never allocates one.
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * Stops tracking a finished request and disposes it.
     */
    protected void removeDisposable(Disposable disposable) {
        // Null-safe, so callers may pass a field that has not been assigned.
        if (disposable == null) {
            return;
        }
        // Removing from the composite already disposes it; the check covers one never added.
        if (compositeDisposable != null) {
            compositeDisposable.remove(disposable);
        }
        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
