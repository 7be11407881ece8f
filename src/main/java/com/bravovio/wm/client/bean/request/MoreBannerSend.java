/*
 * Holds a response status and, in the nested RequestParams, the version, item, IP and creation
 * time fields of a banner request.
 */
package com.bravovio.wm.client.bean.request;

public class MoreBannerSend {

    /**
     * status : 200
     */

    public int status;



    public class RequestParams {

        /**
         * versionNo :
         * itemId :
         * ip :
         * item :
         * createTime :
         */

        public String versionNo;
        public int itemId;
        public String ip;
        public int item;
        public String createTime;

    }

}
