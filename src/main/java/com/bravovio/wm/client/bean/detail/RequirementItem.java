package com.bravovio.wm.client.bean.detail;

/**
 * 商品要求/加料的条目（菜单 JSON 里 requirements[].items[]，也随订单提交）。
 * defaultNum 为 null 表示不是加料项；alterNum/alterPrice 为 null 表示未改动。
 * equals/hashCode/compareTo 只看 index。
 */
public class RequirementItem extends SubmitRequirementItem implements Comparable<RequirementItem>, Cloneable {
    public String nameEn;
    private Integer defaultNum;
    private int minNum;
    private int maxNum;
    private Integer alterNum;
    private Double alterPrice;

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public double getPrice() {
        return price;
    }

    public Integer getDefaultNum() {
        return defaultNum;
    }

    public int getMinNum() {
        return minNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public Integer getAlterNum() {
        return alterNum;
    }

    public void setAlterNum(Integer alterNum) {
        this.alterNum = alterNum;
    }

    public Double getAlterPrice() {
        return alterPrice;
    }

    public void setAlterPrice(Double alterPrice) {
        this.alterPrice = alterPrice;
    }

    public RequirementItem cloneRequirementItem() {
        try {
            return (RequirementItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int compareTo(RequirementItem another) {
        return index < another.index ? -1 : (index == another.index ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequirementItem && ((RequirementItem) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
