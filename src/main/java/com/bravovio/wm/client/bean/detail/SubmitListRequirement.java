/*
 * Holds the requirement cells chosen for one bought dish, identified by index. It offers a deep
 * copy, a summed price, a sorted view and a content equality check. equals compares cells position
 * by position, requiring matching pids and the same item membership.
 */
package com.bravovio.wm.client.bean.detail;

import com.bravovio.wm.client.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SubmitListRequirement implements Serializable {
    public int index;//每种买的菜的下标
    /**
     * Starts as an empty ArrayList, so the loops below and equals can iterate it without a null
     * check.
     */
    public List<SubmitRequirementCell> propertys = new ArrayList<SubmitRequirementCell>();

    // 生成一个对象副本
    public SubmitListRequirement copy() {
        // Writing this object to a JSON string and parsing it back builds new lists and cells
        // instead of sharing the ones held here.
        String gsonstr = GsonUtil.getGson().toJson(this);
        SubmitListRequirement requirement = GsonUtil.getGson().fromJson(gsonstr, SubmitListRequirement.class);
        return requirement;
    }

    // 返回规格总价
    public double getTotalPrice() {
        // Adds up getPrice for each cell; an empty list gives 0.
        double requirementPrice = 0f;
        for (SubmitRequirementCell cell : propertys) {
            requirementPrice += cell.getPrice();
        }
        return requirementPrice;
    }

    // 按照 SubmitRequirementCell 的自然顺序排序返回
    public Set<SubmitRequirementCell> sortSubmitRequirementCell() {
        // The TreeSet orders cells by SubmitRequirementCell's natural ordering and drops cells
        // that compare equal, so the result can hold fewer cells than propertys. Null cells are
        // skipped before insertion.
        TreeSet<SubmitRequirementCell> requirementSet = new TreeSet<SubmitRequirementCell>();
        for (SubmitRequirementCell cell : propertys) {
            if (cell == null)
                continue;

            requirementSet.add(cell);
        }
        return requirementSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // instanceof is false for null, so a null argument returns false here.
        if (!(o instanceof SubmitListRequirement))
            return false;
        SubmitListRequirement oList = (SubmitListRequirement) o;
        List<SubmitRequirementCell> oPro = oList.propertys;
        // Lists of different lengths are unequal straight away, and two empty lists are equal.
        if (oPro.size() != propertys.size())
            return false;

        if (oPro.isEmpty() && propertys.isEmpty())
            return true;

        // Cells are paired by position, so the same cells in a different order compare unequal;
        // within each pair, the pids must match and the item lists must be the same size.
        for (int i = 0; i < oPro.size(); i++) {
            SubmitRequirementCell oCell = oPro.get(i);
            SubmitRequirementCell sCell = propertys.get(i);
            List<RequirementItem> oItems = oCell.items;
            List<RequirementItem> sItems = sCell.items;
            if (oCell.pid != sCell.pid)
                return false;
            if (oItems.size() != sItems.size())
                return false;
            // Membership is checked with contains and RequirementItem.equals, so the order of
            // items inside a cell does not matter: [a, b] matches [b, a].
            for (int j = 0; j < sItems.size(); j++) {
                if (!oItems.contains(sItems.get(j)))
                    return false;
            }
        }
        return true;
    }
}
