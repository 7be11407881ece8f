/*
 * Response envelope: status, message and the preferential data payload.
 */
package com.bravovio.wm.client.bean.result;

public class PreferentialBean {

	public int status;
	public String msg;
	public PreferentialDataBean data;
}
