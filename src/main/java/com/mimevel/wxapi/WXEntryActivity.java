/*
 * Empty subclass that inherits all WeChat callback handling from the Umeng social library.
 */
package com.mimevel.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
