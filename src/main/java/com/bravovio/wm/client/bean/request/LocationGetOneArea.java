/*
 * Response shape for the top-level area list: a status, a message and a list of cities, each with
 * an id and a name.
 */
package com.bravovio.wm.client.bean.request;

import java.util.List;

public class LocationGetOneArea{
    /**data : [{"cityId":315,"name":"Shenzhen"},{"cityId": 260,"name": "Guangzhou"}]*/

    public int status;
    public String msg;
    public List<OneArea> data;

    public class OneArea {
        /**
         * cityId : 315
         * name : Shenzhen
         */

        public int cityId;
        public String name;

    }
}
