/*
 * Preferential chosen for order submission: a product id, a count and the list of chosen indexes.
 */
package com.bravovio.wm.client.bean.detail;

import java.util.ArrayList;

/**
 * 提交订单使用的数据
 */
public class SelectPreferential {

    public int pid;
    public int num;
    public ArrayList<Integer> indexs;

}
