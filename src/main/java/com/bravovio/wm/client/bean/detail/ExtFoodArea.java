/*
 * Extension food area with a title and optional B, C and D groups, all printed by toString.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

public class ExtFoodArea implements Serializable {

	public String title;
	public GroupB groupB;
	public GroupC groupC;
	public GroupD groupD;

	@Override
	public String toString() {
		return "ExtFoodArea[title=" + title + ",groupB=" + groupB + ",groupC="+ groupC + ",groupD=" + groupD + "]";
	}

}
