/*
 * Response shape for a paged list of third-level districts: total and pages counts, with rows that
 * carry an id, a name and coordinates, plus a nested class holding the parameters that ask for one
 * page.
 */
package com.bravovio.wm.client.bean.request;

import java.util.List;

public class LocationGetThreeArea {
    /**
     * status : 200
     * msg :
     * data : {"total":17,"pages":9,"rows":[{"districtId":1298,"name":"Hennur Crossing","inDelivery":true,"longitude":77.6429,"latitude":13.0404},{"districtId":1299,"name":"Kammanahalli","inDelivery":true,"longitude":77.6375,"latitude":13.0274}]}
     */

    public int status;
    public String msg;
    public ThreeArea data;

    public class ThreeArea {

        /**
         * total counts all districts and pages the number of pages; in the sample, 17 districts
         * over 9 pages matches a page size of 2, since 17 divided by 2 rounds up to 9.
         */
        public int total;
        public int pages;
        public List<ThreeAreaItem> rows;

        public class ThreeAreaItem {
            /**
             * districtId : 1298
             * name : Hennur Crossing
             * inDelivery : true
             * longitude : 77.6429
             * latitude : 13.0404
             */

            public int districtId;
            public String name;
            public double longitude;
            public double latitude;

        }
    }

    /**
     * Request parameters: the parent district id and the paging window, page size and page number,
     * that select which rows come back.
     */
    public class RequestThreeAreaParams {
        public int districtId;
        public int pageSize;
        public int pageNow;
    }
}
