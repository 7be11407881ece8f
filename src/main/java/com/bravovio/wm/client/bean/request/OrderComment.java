/*
 * Links an order and a store to a nested review of grade, text, author and delivery speed.
 */
package com.bravovio.wm.client.bean.request;

public class OrderComment{
    /**
     * orderId is a boxed Long, so unlike the int storeId it can be left null.
     */
    public Long orderId;
    /**
     * 评论信息
     */
    public StoreComment comment;
    public int storeId;

    public class StoreComment {
        /**
         * 评论星级(1~5)
         */
        public int grade;

        /**
         * 评论内容(0~200)
         */
        public String content;

        /**
         * 评论用户(1~20)
         */
        public String userName;

        /**
         * 配送速度(3-一般 1-慢 5-快)
         */
        public byte speedType;
    }
}
