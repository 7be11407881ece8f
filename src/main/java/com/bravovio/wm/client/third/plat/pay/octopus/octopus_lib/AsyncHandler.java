/*
 * Hands the payment fields and this handler to a new PaymentTask; subclasses implement onResponse
 * to receive the text result.
 */
package com.bravovio.wm.client.third.plat.pay.octopus.octopus_lib;

public abstract class AsyncHandler {

    public void executePayment(String merchantID, String customerID,
                               String request, String orderID, String payRef, String remark) {

        new PaymentTask(this).execute(merchantID, customerID, request, orderID, payRef, remark);
    }

    public abstract void onResponse(String text);
}
