/*
 * Shop detail response: status, message and a StoreData with location, contact, opening hours,
 * delivery terms, ratings, comments, icons and promotion text, plus a request parameter holder.
 * The nested classes are inner, not static, so each instance needs an enclosing one, for example
 * new ShopData().new ShopDataRequestParams().
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

public class ShopData {
    public int status;
    public String msg;
    public StoreData data;//商户详情

    public class StoreData {
        public double longitude;
        public double latitude;
        public String name;//商户名称
        public String address;//商户地址
        public List<String> phones;//商户电话
        public String openTimeStr;//营业时间
        public List<Integer> deliveryType;
        public byte startDeliveryType;
        public String deliveryStr;
        public int startDeliveryItem;
        public double startDeliveryFee;
        public double deliveryFee;
        public int commentsSize; //评论条数
        public ShopComments curUserComment;//你的评论
        public ShopComments lastComment;//最后一条评论
        /**
         * Full comment list; commentsSize is a separate field and is not derived from this list's
         * size here.
         */
        public List<ShopComments> comments;
        public List<Icons> icons;
        public int distance; // 为0的时候是没有获取到当前定位
        public String disclaimer; //商户特色说明
        public String favorableDesc; // 满赠优惠
        public String couponStr;//优惠券
        public String appTip;//APP通知
        public String iconPath;//页面显示头部
        public String couponPicPath;
        public boolean isCoupon;//优惠券
        public boolean isFavor;
        public String advertising;//广告信息
        public int successRatioType;//成单率
        public byte payType;
        public byte chargeUnit;//计费方式
        public int speed;//配送速度
        public int taste;//口味
        public boolean isContractBrand;//是否加盟
        public byte salesType;//单人营业--商家类型
        public int storeSize;//店员数量
        /**
         * Private with no accessor in this class, unlike the public fields above.
         */
        private String picPath;

        /**
         * Nested inside StoreData, so building one needs a StoreData instance: storeData.new
         * ShopComments().
         */
        public class ShopComments {
            public String userName;
            public String content;
            public String createTime;
            public int grade;
            public int sendType;
            public byte speedType;
            public int commentId;
            public int orderId;
            public String orderNo;
            public int cityId;

        }

        public class Icons {
            public String title;
            public String state;
            public String iconPath;

        }
    }

    /**
     * Request fields for fetching one shop: a store id plus a longitude and latitude.
     */
    public class ShopDataRequestParams {
        public int storeId;
        public double longitude;
        public double latitude;
    }
}
