// Stand-in for AMap's com.amap.api.services.core.AMapException: the result codes the search stand-ins report.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** this stand-in's code for "no place found within the query radius" */
    public static final int CODE_NO_RESULT = 1801;

    public AMapException(String message) {
        super(message);
    }
}
