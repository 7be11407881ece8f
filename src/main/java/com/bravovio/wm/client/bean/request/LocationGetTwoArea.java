package com.bravovio.wm.client.bean.request;

import java.util.List;

/**
 * Shaped as a response, with a flat district list under data.
 */
public class LocationGetTwoArea {
    /**
     * status : 200msg :
     * data : [{"districtId":1508,"name":"Agkrapada Khatri Para","isSelected":false},{"districtId":1416,"name":"Aider","isSelected":false},{"districtId":1707,"name":"Albalushi Street Qurum","isSelected":false}]
     */

    public int status;
    public String msg;
    public List<TwoArea> data;

    public class TwoArea {
        /**
         * districtId : 1508
         * name : Agkrapada Khatri Para
         * isSelected : false
         */

        public int districtId;
        public String name;
        /**
         * Defaults to false when the key is absent.
         */
        public boolean isSelected;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing LocationGetTwoArea instance.
     */
    public class RequestTwoAreaParams {
        public int cityId;
    }

}
