package com.bravovio.wm.client.bean.request;

/**
 * Shaped as a response, with status and msg.
 */
public class MoreUpdateAddress {

    /**
     * status : 200
     * msg :
     */

    public int status;
    public String msg;

    /**
     * Non-static inner class, so creating one needs an enclosing MoreUpdateAddress instance.
     */
    public class UDAddressRequestParams {

        /**
         * addressId : 100
         * receiverName : userName
         * receiverAddress : addressstr
         * latitude : 45.32
         * longitude : 122.32
         * receiverPhone : 999-666-666s
         * cityName : Kazan
         * appendReceiverAddress : appendReceiverAddress
         */

        public int addressId;
        public String receiverName;
        /**
         * receiverPhone is free text and may include dashes or letters, as in the sample.
         */
        public String receiverPhone;
        public String receiverAddress;
        public String appendReceiverAddress;
        public String cityName;
        public double latitude;
        public double longitude;

    }
}
