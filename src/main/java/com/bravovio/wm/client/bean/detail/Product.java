/*
 * Simple pair of a dish id and a quantity, both set through the constructor.
 */
package com.bravovio.wm.client.bean.detail;

public class Product {

    public int pid;//菜品id
    public int num;//菜品数量

    public Product(int pid, int num) {
        this.pid = pid;
        this.num = num;
    }
}
