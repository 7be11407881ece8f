/*
 * Paged shop comment history: a request holder with store id, page size and page number, and a
 * response carrying status, message and a list of comment items. In each item the id, order and
 * city fields are private with no accessors.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

public class ShopHistoryComment {
    public int status;
    public String msg;

    public class HistoryCommentRequestParams {
        public int storeId;
        public int pageSize;
        public int pageNow;
    }

    public List<CommentItem> data;

    public class CommentItem {
        public int grade;
        public String content;
        public String userName;
        public String createTime;
        public int sendType;
        public byte speedType;
        private int commentId;
        private int orderId;
        private String orderNo;
        private int cityId;

    }


}
