package com.bravovio.wm.client.bean.result;

public class MoreUserWallet {
    public int status; // Integer 是 1 意思同上
    public String msg; // String 是 xxx folder error 意思同上
	// {"status":1,"msg":"success","data":{"id":9,"userId":12,"hkdBalance":225.5,"redEnvelopeHkd":150.7,"scoreHk":1,"status":0,"havePayPasswd":false}}
    public WalletData data;

    /**
     * Balances are floats in currency units, as in the sample above, while hkdLimit is an int in
     * cents.
     */
    public class WalletData {
        public long id; // Long id 钱包ID
        public int userId; // int 是 用户Id
		public float hkdBalance; // double 是 12.00 用户钱包余额
		public float redEnvelopeHkd; // double 是 300.00 红包额度
        public int scoreHk; // Integer 是 100 积分额度
        public int status; // Integer 是 1 状态
        public String createTime;
        public int hkdLimit; // Integer 是 100 提现限额 （单位：分）
        public boolean havePayPasswd; // boolean 是 true : 不设置支付密码, 1 : 设置支付密码
    }

}
