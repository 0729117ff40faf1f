package com.caldalix.eentertainment.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.caldalix.eentertainment.util.BA_ON_WXPAY_FAILED
import com.caldalix.eentertainment.util.BA_ON_WXPAY_SUCCESS
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat delivers the result of a PayReq sent by CheckoutCounterActivity here. The result is
 * passed on as a local broadcast (ON_WXPAY_SUCCESS / ON_WXPAY_FAILED) and this screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var mApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!mApi.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!mApi.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK is a paid order; a cancel or any error is a failure.
            val action = if (resp.errCode == BaseResp.ErrCode.ERR_OK) BA_ON_WXPAY_SUCCESS else BA_ON_WXPAY_FAILED
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action))
        }
        finish()
    }
}
