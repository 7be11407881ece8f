/*
 * Area whose items are GroupItemD entries, each carrying minNum and maxNum alongside its cells.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

/**
 * D类区域
 */
public class GroupD implements Serializable {
	private static final long serialVersionUID = 8119077281835977268L;
	public int type;
	public String title;
	public List<GroupItemD> items;

}
