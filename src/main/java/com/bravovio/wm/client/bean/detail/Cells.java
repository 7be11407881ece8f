/*
 * Describes one selectable dish cell: its price, stock counters, sold-out and combination flags,
 * and optional requirement and combination-product lists taken from the result beans.
 */
package com.bravovio.wm.client.bean.detail;

import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.io.Serializable;
import java.util.List;

public class Cells implements Serializable {

    public int pid;
    public String name;
    public float price;
    public boolean hasInventory;
    public int inventoryNum;
    public boolean isSoldOut;
    public boolean isRequirement;
    public boolean isCombination;
    public int usedInventoryCountInCart = 0; // 购物车中被指定这样菜已经占用的库存
    public int combinationId;
    public int maxNum;
    public List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements;
    public List<CombinationResultData.CombinationData.CombinationProduct> combinationProductList;

    /**
     * Both a null list and an empty list give false, so callers need no separate null check.
     */
    public boolean hasRequirement() {
        return requirements != null && requirements.size() > 0;
    }

}
