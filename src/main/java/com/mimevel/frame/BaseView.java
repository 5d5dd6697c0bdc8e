package com.mimevel.frame;

/**
 * Callbacks every MVP view offers its presenter: the loading dialog, a failed request and a
 * server reply whose code is not handled by the presenter itself.
 */
public interface BaseView {

    /**
     * Shows the loading dialog while a request runs.
     */
    void showMyProgressDialog();

    /**
     * Hides the loading dialog once a request has ended.
     */
    void hideMyProgressDialog();

    /**
     * The request failed (network or parse error).
     */
    void loadFail(String msg);

    /**
     * The server answered with a code the presenter does not handle itself (for example 401).
     */
    void otherRequestInfo(int code, String msg);
}
