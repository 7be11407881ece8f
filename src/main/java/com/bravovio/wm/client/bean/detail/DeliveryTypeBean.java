/*
 * Holds a chosen delivery type, with its date and hour kept both as text and as int values.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

public class DeliveryTypeBean implements Serializable {
	//选择送货
    public int type;
	//时间
    public String date;
	//小时
    public String hour;
    public int dateValue;
    public int hourValue;
    public int typeValue;
    public DeliveryTypeBean(){}

}
