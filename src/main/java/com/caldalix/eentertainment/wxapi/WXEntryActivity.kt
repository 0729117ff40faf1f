package com.caldalix.eentertainment.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.caldalix.eentertainment.util.BA_ON_WEIXIN_CODE
import com.caldalix.eentertainment.util.IK_WEIXIN_LOGIN_CODE
import com.caldalix.eentertainment.util.IK_WEIXIN_LOGIN_STATE
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat delivers the result of the SendAuth.Req sent by LoginActivity here. A granted sign-in
 * passes its code and state on as the local broadcast ON_WEIXIN_CODE, which LoginActivity waits
 * for; this screen then closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var mApi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID")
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
        // Only a granted sign-in carries a code; a cancel or a denial sends nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val intent = Intent(BA_ON_WEIXIN_CODE)
            intent.putExtra(IK_WEIXIN_LOGIN_CODE, resp.code)
            intent.putExtra(IK_WEIXIN_LOGIN_STATE, resp.state)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        finish()
    }
}
