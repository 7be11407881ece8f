/*
 * Response wrapper carrying a status code, a message and the GroupData payload.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

public class GetGroupData implements Serializable {

	private static final long serialVersionUID = -7806175086145684991L;
	public int status;
	public String msg;
	public GroupData data;

}
