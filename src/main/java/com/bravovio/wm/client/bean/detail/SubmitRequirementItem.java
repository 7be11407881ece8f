/*
 * Serializable holder for one requirement option's index, name and price, with a toString that
 * lists all three.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;

/**
 * 需求（特殊需求、商品选项、规格选择 实体类）
 */
public class SubmitRequirementItem implements Serializable {
    public int index;
    public String name;
    public double price;//可能是类别对应的对应价格   属性

    @Override
    public String toString() {
        return "SubmitRequirementItem [index=" + index + ", name=" + name + ", price=" + price + "]";
    }
}
