/*
 * One item inside a C group: a title, its cells, how many may be selected and whether a selection
 * is required. Note that toString labels it GroupItems.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

public class GroupItemsC implements Serializable {

	private static final long serialVersionUID = 5844736440609010094L;
	public String title;
	public int canSelectNum;
	public boolean isNeedSelect;
	public List<Cells> cells;

	@Override
	public String toString() {
		return "GroupItems[title=" + title + ",canSelectNum=" + canSelectNum
				+ ",isNeedSelect=" + isNeedSelect + ",cells=" + cells + "]";
	}

}
