package com.bravovio.wm.client.bean.result;

/**
 * 支付宝 App 支付参数（16/15、16/4 返回的 data，payType 19）。服务端已按这些参数签名，
 * 客户端只负责拼成 PayTask.pay 的订单串（见 OrderInfoUtil2_0）。
 */
public class AlipayResult {
    public String appId;
    public String method; // alipay.trade.app.pay
    public String charset;
    public String signType;
    public String timestamp;
    public String version;
    public String notifyUrl;
    public String bizContent; // JSON 文本
    public String sign;
}
