/*
 * Receives WeChat Open SDK callbacks through IWXAPIEventHandler and only logs each request and
 * response under the class's simple name, with nothing else done.
 */
package com.selnevel.www.wxapi;

import android.app.Activity;

import com.selnevel.www.utils.NLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The class's simple name is used as the log tag.
     */
    private static String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    public void onReq(BaseReq baseReq) {
        NLog.INSTANCE.d(TAG, "      baseReq   " + baseReq);

    }

    @Override
    public void onResp(BaseResp baseResp) {
        NLog.INSTANCE.d(TAG, "      baseResp  " + baseResp);

    }

}
