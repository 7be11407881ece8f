/*
 * Hands each incoming intent to the WeChat API object built with the app id from GlobalValues;
 * handleIntent calls back onReq or onResp, and the activity finishes when it cannot handle the
 * intent. Every payment result, whether success, cancel or failure, shows a toast and sends the
 * same finish broadcast.
 */
package com.bravovio.wm.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.module.myorder.OrderOnlinePayActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调（微信 SDK 约定的 <包名>.wxapi.WXPayEntryActivity）：提示结果，
 * 并广播 ACTION_ORDER_PAY_FINISH 让在线支付页关闭返回。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, GlobalValues.instans.weChatAppId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent current when WeChat reopens this running
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish(); // 支付页只接收结果，不处理微信发来的请求
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than success or user cancel counts as failure.
        int text = resp.errCode == BaseResp.ErrCode.ERR_OK ? R.string.pay_success
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? R.string.pay_closed : R.string.pay_fail;
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        sendBroadcast(new Intent(OrderOnlinePayActivity.ACTION_ORDER_PAY_FINISH));
        finish();
    }
}
