/*
 * Sends a payment request to the Octopus gateway off the UI thread, using the shared
 * QueryTask.post, and hands the reply line back on the UI thread.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

import android.os.AsyncTask;

/**
 * 向八达通网关申请支付（actionType=GenOctopusToken），在后台线程 POST，结果第一行交给 AsyncHandler。
 * 参数依次为 merchantId, currCode, amount, orderRef, remark, timeoutValue（PaymentActivity 的调用顺序）。
 */
public class PaymentTask extends AsyncTask<String, Void, String> {
    private final AsyncHandler handler;

    public PaymentTask(AsyncHandler handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... p) {
        // Needs at least six arguments in the stated order; fewer throws inside the background
        // task.
        return QueryTask.post("merchantId", p[0], "currCode", p[1], "amount", p[2], "orderRef", p[3],
                "remark", p[4], "timeoutValue", p[5], "actionType", "GenOctopusToken", "lang", "E");
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; result is "" whenever QueryTask.post failed.
        handler.onResponse(result);
    }
}
