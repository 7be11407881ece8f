/*
 * Describes one group of add-on items of a given type for a product, with a summed price, an
 * ordering by pid and a de-duplicated view of its items.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 网点需求实体类<br>
 * {@link #type} 1:单选 2:多选 3:是否选项
 */
public class SubmitRequirementCell implements Serializable, Comparable<SubmitRequirementCell> {

    public int pid;
    public int type; // 1:单选 2:多选 3:是否选项

    // 该商品的特殊需求 具体条目
    public List<RequirementItem> items = new ArrayList<>();

    public double getPrice() {
        double price = 0.0d;
        // Types other than 3 add each item's price, while type 3 adds each item's alter price
        // instead; an empty item list gives 0.
        for (RequirementItem requirementItem : items) {
            if (type != 3) {
                price = price + requirementItem.price;
            } else {
                price = price + requirementItem.getAlterPrice();
            }
        }
        return price;
    }

    @Override
    public int compareTo(SubmitRequirementCell another) {
        // Cells are ordered by pid; equal pids compare as equal.
        return Integer.compare(this.pid, another.pid);
    }

    public Set<RequirementItem> sortRequirementItems() {
        // Null items are dropped, and repeats (as judged by RequirementItem's equals and hashCode)
        // are kept once, in first-seen order; nothing is sorted.
        Set<RequirementItem> set = new LinkedHashSet<>();
        for (RequirementItem item : items) {
            if (item != null) {
                set.add(item);//去重并保持插入顺序
            }
        }
        return set;
    }
}
