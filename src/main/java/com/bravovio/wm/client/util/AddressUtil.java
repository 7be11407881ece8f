package com.bravovio.wm.client.util;

public class AddressUtil {

    /**
     * 用于筛选地址
     */

    public static String getFilterAddress(String address){
        // Keeps the text up to the last "大厦", or else up to the last "号". For example, "A路12号B座"
        // becomes "A路12号". An address with neither is returned unchanged.
        if(address.contains("大厦")) {
            address = address.substring(0, address.lastIndexOf("大厦") + "大厦".length());
        }
        else if(address.contains("号")) {
            address = address.substring(0, address.lastIndexOf("号") + "号".length());
        }
        return address;
    }

    /**
     * 用于筛选城市名
     */
    public static String getFilterCity(String city, boolean omitCitySymbol){
        // Returns "" for null or empty input. Hong Kong and Macau names keep only their prefix.
        // Otherwise everything from the first "市" on is dropped, so "深圳市南山区" becomes "深圳". With
        // omitCitySymbol and a trailing "市", only that last "市" is dropped.
        String ffilterCity = "";
        if(city == null || city.equals("")) return  ffilterCity;
        if(city.startsWith("香港"))  ffilterCity = "香港";
        else if(city.startsWith("澳门"))  ffilterCity = "澳门";
        else if(city.startsWith("澳門"))  ffilterCity = "澳門";
        else if(omitCitySymbol && city.endsWith("市"))  ffilterCity = city.substring(0,city.length() - "市".length());
        else if(city.contains("市")){
            ffilterCity = city.substring(0, city.indexOf("市"));
        }else ffilterCity = city;
        return ffilterCity;
    }
}
