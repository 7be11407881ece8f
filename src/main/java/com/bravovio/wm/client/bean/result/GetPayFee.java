/*
 * Response wrapper whose payload holds one integer fee; PayFeeRequestParams carries a currency
 * code.
 */
package com.bravovio.wm.client.bean.result;

public class GetPayFee {
  public int status;
  public String msg;
  public PayFee data;


  public class PayFeeRequestParams {
    public int currency;
  }

  public class PayFee {
    public int fee;
  }
}
