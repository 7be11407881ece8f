/*
 * Holds the product discount list carried in an order's preferential data.
 */
package com.bravovio.wm.client.bean.result;

import com.bravovio.wm.client.bean.detail.ProductDiscountNewBean;

import java.util.List;

public class Preferential {
	public List<ProductDiscountNewBean> productDisList;
}
