/*
 * Searched address with name, text and coordinates, and a city preset to 香港 until overwritten.
 */
package com.bravovio.wm.client.bean.result;

public class SearchAddressBean {
    public String name;
    public String address;
    public double latitude, longitude;
    public String city = "香港";
}
