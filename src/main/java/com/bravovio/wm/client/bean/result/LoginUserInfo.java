/*
 * Wraps the login response: a status code and message around the signed-in user's profile. The
 * profile nests social account bindings and a wallet summary. Both nested classes are non-static
 * inner classes, so each needs an enclosing instance to be created with new.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

public class LoginUserInfo {

    public int status;
    public String msg;
    public UserInfo data;

    public class UserInfo {
        /**
         * 补零的邀请码
         */
        public String invitationCode;
        public String userName;
        public String compellation;
        public String nickName;
        public int sex;
        public String birthday;
        public String phone;
        public String email;
        public String taste;
        /**
         * 是否可以修改用户名
         */
        public boolean canAlterUname;
        /**
         * 是否可以修改密码
         */
        public boolean canAlterPasswd;

        /** 绑定类信息 **/

        public String secretKey;

        public String weixinKey;

        public String weixinName;

        public String qqKey;

        public String qqName;

        public String sinaweiboKey;

        public String sinaweiboName;

        public String faceBookKey;

        public String faceBookName;

        public String googleKey;

        public String googleName;
        public List<Integer> collectionStoreIdList;

        /**
         * Starts as an empty string, not null, when a UserInfo is built through its constructor.
         */
        public String invitationedCode = "";
        /**
         * 钱包里信息
         */
        public WalletCoupon walletCoupon;

        /**
         * Wallet summary. The balances are floats, so sums of money values can carry small
         * rounding errors.
         */
        public class WalletCoupon {
            public float hkdBalance;
            public float redEnvelopeHkd;
            public int allCouponSum;
            public int notUseCouponSum;
            public int scoreHk;
            public boolean havePayPasswd;
        }
    }
}
