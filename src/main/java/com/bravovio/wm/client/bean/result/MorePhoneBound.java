package com.bravovio.wm.client.bean.result;

public class MorePhoneBound {
    public int status;// integer 是 1 意思同上
    public String msg;// String 是 like 意思同上

    /**
     * Phone binding request with the number and the verification code sent to it.
     */
    public class PhoneBoundRequestParams {
        public String phone;// String 是 手机号字符串
        public String verificCode;// String 是 567687 验证码
    }
}
