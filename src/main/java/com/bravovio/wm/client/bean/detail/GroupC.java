/*
 * Area whose items are GroupItemsC entries, each with its own cells and selection settings.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

/**
 * C类区域
 */
public class GroupC implements Serializable {
	private static final long serialVersionUID = -6252670599616362658L;
	public int type;
	public String title;
	public List<GroupItemsC> items;

}
