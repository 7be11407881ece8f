/*
 * Name, price and index triple with an empty constructor and a toString that lists index first.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

public class Items implements Serializable {
	public String name;
	public float price;
	public int index;
	public Items() {
	}

	@Override
	public String toString() {
		return "Items[index=" + index + ",name=" + name + ",price=" + price
				+ "]";
	}

}
