/*
 * One entry inside a D group: a title, its cells, and the minimum and maximum counts stored beside
 * them.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

public class GroupItemD implements Serializable {

	//任选套餐的列表
	public int minNum;
	public int maxNum;
	public String title;
	public List<Cells> cells;

	@Override
	public String toString() {
		return "GroupItemD[minNum=" + minNum + ",maxNum=" + maxNum + ",title="
				+ title + ",cells =" + cells + "]";
	}

}
