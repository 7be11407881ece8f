/*
 * Serializable bean holding a single product id, pid.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

public class GroupItemCell implements Serializable {

	private static final long serialVersionUID = 4339987345302579988L;

	public int pid;

}
