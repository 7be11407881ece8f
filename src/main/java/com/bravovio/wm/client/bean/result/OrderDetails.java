/*
 * Wraps one order's detail response: status, message and an OrderDetail payload. The payload holds
 * store, payment, delivery, pickup code, price breakdown, progress steps and the user's review.
 * OrderProcess entries form the progress list, and OrderComment holds the review. Prices are
 * floats, so a total rebuilt from deliveryFee, productPrice and couponPrice can differ from price
 * by a small rounding error.
 */
package com.bravovio.wm.client.bean.result;

import java.util.ArrayList;
import java.util.List;

public class OrderDetails {

    public int status;
    public String msg;
    public OrderDetail data;

    /**
     * A non-static inner class. OrderProcess and OrderComment nest one level further, and each
     * needs an enclosing OrderDetail to be built.
     */
    public class OrderDetail {

        /**
         * orderId is the numeric key, while orderNo holds the order number as a string.
         */
        public int orderId;

        public String orderNo;

        public int storeId;

        /**
         * 对应的订单状态常量（FinalConstant）
         */
        public int orderStatus;

        /**
         * 配送方式
         */
        public ArrayList<Integer> deliveryType;

        /**
         * 0-正常、1-退单
         */
        public boolean isCanceled;

        public byte payType;

        /**
         * 取餐码
         */
        public String takeFoodCode;

        public String takeFoodPrompt;

        /**
         * 商家货币（1：人民币，2：港币，3：美元）
         */
        public byte currencyType;

        /**
         * 点评，null表示还未点过
         */
        public OrderComment comment;

        /**
         * 用户评论的星级（5 默认）
         */
        public int grade;

        /**
         * 物流信息
         */
        public List<OrderProcess> progress;

        public String phone;

        public String storePhone;

        public int counts;

        /**
         * 配送方式
         */
        public byte sendType;

        public String storeName;

        public String storeLogo;

        /**
         * Dates and times across this class are plain strings, so no parsing or time zone is
         * applied here.
         */
        public String orderDate;

        /**
         * price=deliveryFee + productPrice - couponPrice这4个之间的关系要抛出来
         */
        public float price;

        /**
         * 商品金额
         */
        public float productPrice;

        /**
         * 允许抵扣的优惠金额
         */
        public float couponPrice;

        /**
         * 配送费
         */
        public float deliveryFee;

        /**
         * 送货时间
         */
        public String sendTime;

        /**
         * 是否需要发票 (0: 无; 1:需要)
         */
        public boolean isInvoice;

        /**
         * 发票备注
         */
        public String invoice;

        /**
         * 用户的个人信息
         */
        public String name;

        /**
         * 用户的收货地址
         */
        public String address;

        /**
         * 取消订单时间
         */
        public String callTime;

        /**
         * 自提时间
         */
        public String selfGetTime;

        /**
         * 取餐点评价状态 (0：未评论 1：已评论)
         */
        public byte reviewStatus;

        /**
         * 订单备注
         */
        public String userNote;

        public boolean isCallOrder;

        /**
         * 0:暂停营业, 1:正常营业
         */
        public boolean isStoreEnable;

        public String disclaimer;

        /**
         * One step of the progress list. A step carries its own pickup code fields, separate from
         * those on OrderDetail.
         */
        public class OrderProcess {
            public int status;

            /**
             * 订单状态
             */
            public String statusName;

            /**
             * 说明时间
             */
            public String time;

            /**
             * 配送员信息
             */
            public String tips;

            /**
             * 取餐码--【客户确认到店】时弹出让客户输入
             */
            public String takeFoodCode;

            /**
             * 取餐码---不提交接口，留着显示数据用
             */
            public String takeFoodPrompt;

        }

        /**
         * Review attached to the order. Its grade belongs to the review and is a separate field
         * from OrderDetail.grade.
         */
        public class OrderComment {

            public byte speedType;

            public int sendType;

            public String userName;

            public String content;

            public String createTime;

            public int grade;

        }
    }

}
