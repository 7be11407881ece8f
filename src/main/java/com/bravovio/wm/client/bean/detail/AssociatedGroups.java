/*
 * Bundles the B, C and D group objects linked to one entry; toString prints all three, including
 * nulls.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

public class AssociatedGroups implements Serializable {
	public GroupB groupB;
	public GroupC groupC;
	public GroupD groupD;

	@Override
	public String toString() {
		return "AssociatedGroups[groupB=" + groupB + ",groupC=" + groupC
				+ ",groupD=" + groupD + "]";
	}

}
