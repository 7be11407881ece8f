/*
 * Holds a product picked for an order: its quantity, selection and sold-out state, its add-ons in
 * listPropertys and, for a combination product, its chosen sub-products. Several text builders
 * turn listPropertys into display or print strings, some capped at two items and ended with '…'.
 * getTotalPrice and getTotalPriceFromService each add the add-on sum from getReuireTotalPrice to
 * the base price, but in different ways. getRequireTextOrderMx returns the same internal array on
 * every call.
 */
package com.bravovio.wm.client.bean.detail;

import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubmitProductCell implements Serializable {
    public int pid;
    public String name;
    public double price;//当前餐品原价，无数量

    public int num;//当前餐品数量
    public boolean isSelect;//true:选中 false:未选中
    public boolean isSoldOut;//是否售罄
    public int combinationId;//组合商品id
    public boolean isCombination;//是否是组合商品
    public List<CombinationResultData.CombinationData.CombinationProduct> combinationProductList;

    public List<SubmitListRequirement> listPropertys = new ArrayList<>();
    /**
     * Reused by getRequireTextOrderMx: each call overwrites and returns this same array.
     */
    private String[] requireArray = new String[2];
    public int index;//选中的套餐下标
    public int groupIndex;//第几个套餐的子项组
    public int itemIndex;//第几个子项
    public String title;

    /**
     * A cell made with no source starts selected, with num at 0 until it is set.
     */
    public SubmitProductCell() {
        this.isSelect = true;
    }

    /**
     * Copies id, price, name, sold-out and combination fields from the cached cell and starts at
     * one portion, selected. Add-ons start empty and combinationProductList stays null.
     */
    public SubmitProductCell(Cells productCellCache) {
        this.pid = productCellCache.pid;
        this.price = productCellCache.price;
        this.name = productCellCache.name;

        this.listPropertys.clear();
        this.num = 1;
        isSelect = true;
        isSoldOut = productCellCache.isSoldOut;
        combinationId = productCellCache.combinationId;
        isCombination = productCellCache.isCombination;
        if (combinationProductList != null) {
            combinationProductList.clear();
        }
    }

    /**
     * Same as the one-argument constructor, then stores the chosen set index.
     */
    public SubmitProductCell(Cells productCellCache, int index) {
        this(productCellCache);
        this.index = index;
    }

    /**
     * 获取单份的加料总价
     */
    private double getReuireTotalPrice() {
        // Add-on sum over listPropertys, which holds one entry per unit, so every portion counts.
        // Spec items, which carry a default num, count their alter price instead of their price,
        // and only when price is above zero. A null alter price adds nothing.
        double reuireTotalPrice = 0;
        for (SubmitListRequirement submitListRequirement : listPropertys) {
            for (SubmitRequirementCell submitGroupReuirementCell : submitListRequirement.propertys) {
                // 普通 规格 特殊的总价
                for (RequirementItem requirementItem : submitGroupReuirementCell.items) {
                    if (requirementItem.price > 0) {
                        if (requirementItem.getDefaultNum() != null) {// 说明是规格
                            if (requirementItem.getAlterPrice() != null) {
                                reuireTotalPrice += requirementItem.getAlterPrice();
                            }
                        } else {// 普通特殊
                            reuireTotalPrice += requirementItem.price;
                        }
                    }
                }
            }
        }
        return NumberFormatUtil.formatPrice(reuireTotalPrice);
    }


    /**
     * 获取菜单需求  例如：【加点盐;加肉】
     *
     * @param currency       货币符号
     * @param isOrderListAct true:从订单列表传过来 false:非订单列表传过来
     */
    public String getRequireText(String currency, boolean isOrderListAct) {

        // Items in one requirement list are joined by '、', and lists are joined by the full-width
        // '；', with no separator when either side is empty. Each item shows its name and, for a
        // positive price, the currency and price with no space.
        String requires = "";
        int limitLength = 0;
        loop:
        for (SubmitListRequirement submitListRequirement : listPropertys) {
            String str = "";  // 暂存列表
            for (SubmitRequirementCell submitGroupReuirementCell : submitListRequirement.propertys) {
                for (RequirementItem requirementItem : submitGroupReuirementCell.items) {
                    // From the order list the text stops at two items: reaching a third appends
                    // '…' and leaves every loop. For items A, B and C this gives 'A、B…'. With
                    // exactly two items no '…' appears, because the check runs only when a further
                    // item exists.
                    if (isOrderListAct && limitLength == 2) {
                        str += "…";
                        requires += str;
                        break loop;
                    }
                    if (str.length() > 0) {
                        str += "、";
                    }
                    str += requirementItem.name;
                    if (requirementItem.price > 0) {
                        str += currency + requirementItem.price;
                    }
                    limitLength++;
                }
            }
            if (!requires.isEmpty() && !str.isEmpty()) {
                requires += "；";
            }
            requires += str;
        }
        return requires;
    }

    /**
     * 订单明细打印用
     *
     * @param currency 货币符号
     * @return String[] 0是单选多选 1是是否选项      每种一个条目
     */
    public String[] getRequireTextOrderMx(String currency) {
        // Uses the same split as the order line's text: type 1 and 2 go into the first entry, type
        // 3 into the second, and other types are dropped.
        String choiceText = "";
        String selectText = "";

        for (SubmitListRequirement submitListRequirement : listPropertys) {
            for (SubmitRequirementCell submitGroupReuirementCell : submitListRequirement.propertys) {
                String str = "";
                // 单选多选
                if (submitGroupReuirementCell.type == 1 || submitGroupReuirementCell.type == 2) {
                    for (RequirementItem requirementItem : submitGroupReuirementCell.items) {
                        if (str.length() > 0) {
                            str += "、 ";
                        }
                        str += requirementItem.name;
                        if (requirementItem.price > 0) {
                            str += " " + currency + requirementItem.price;
                        }
                    }
                    // A cell that adds no text adds no separator either, so empty cells leave no
                    // stray '、 ' or '; '.
                    if (!choiceText.isEmpty() && !str.isEmpty()) {
                        // 单选多选
                        choiceText += "、 ";
                    }
                    choiceText += str;
                } else if (submitGroupReuirementCell.type == 3) {
                    // 是否选项
                    for (RequirementItem requirementItem : submitGroupReuirementCell.items) {
                        if (str.length() > 0) {
                            str += "; ";
                        }
                        str += requirementItem.name;
                        if (requirementItem.getAlterNum() > 0) {
                            str += " +" + requirementItem.getAlterNum();
                        } else {
                            str += " " + requirementItem.getAlterNum();
                        }
                        if (requirementItem.price > 0) {
                            str += " " + currency + requirementItem.price;
                        }
                    }

                    if (!selectText.isEmpty() && !str.isEmpty()) {
                        selectText += "; ";
                    }
                    selectText += str;
                }
            }
        }
        //  单选多选
        if (choiceText.trim().length() > 0) {
            choiceText += ";";
        }
        //  是否选项
        if (selectText.trim().length() > 0) {
            selectText += ";";
        }
        requireArray[0] = choiceText;
        requireArray[1] = selectText;
        return requireArray;
    }


    /**
     * @param currency       货币符号
     * @param isOrderListAct 是否从订单列表传过来
     */
    // 非订单列表打印机用
    public String getRequirementText(String currency, boolean isOrderListAct) {
        // Each caller gets the opposite filter. From the order list only type 1 and 2 cells are
        // kept, and every item counts toward the cap. Otherwise only type 3 cells are kept, and
        // only items with a non-null alter count count. Unlike getRequireText, the two-item cap
        // with '…' applies in both cases.
        String requires = "";
        int limitLength = 0;
        loop:
        for (SubmitListRequirement submitListRequirement : listPropertys) {
            String str = "";  // 暂存列表
            for (SubmitRequirementCell submitGroupReuirementCell : submitListRequirement.propertys) {
                if (!isOrderListAct) {
                    // 只保留是否选项
                    if (submitGroupReuirementCell.type != 3) {
                        continue;
                    }
                } else {
                    // 只保留单选多选
                    if (submitGroupReuirementCell.type == 3) {
                        continue;
                    }
                }
                for (RequirementItem requirementItem : submitGroupReuirementCell.items) {
                    if (limitLength == 2) {
                        str += "…";
                        requires += str;
                        break loop;
                    }
                    // A '、' is added only when the text does not already end in one. This matters
                    // when a non-order-list item adds nothing after its separator.
                    if (str.length() > 0 && !str.substring(str.length() - 1).contains("、")) {
                        str += "、";
                    }
                    if (isOrderListAct) {
                        str += requirementItem.name;
                        if (requirementItem.price > 0) {
                            str += currency + requirementItem.price;
                        }
                    } else {
                        // Outside the order list an item shows its name and signed alter count,
                        // such as 'Salt +1' or 'Salt -1', only when the count is non-null. A
                        // non-null, non-zero alter price is appended straight after, as in 'Salt
                        // +1$0.5' with currency '$'.
                        if (requirementItem.getAlterNum() != null) {
                            int num = requirementItem.getAlterNum();
                            if (num > 0) {
                                str += requirementItem.name + " +" + num;
                            } else {
                                str += requirementItem.name + " " + num;
                            }
                            limitLength++;
                        }
                        if (requirementItem.getAlterPrice() != null && requirementItem.getAlterPrice() != 0.0) {
                            str += currency + requirementItem.getAlterPrice();
                        }
                    }
                    if (isOrderListAct) {
                        limitLength++;
                    }
                }
            }
            if (!requires.isEmpty() && !str.isEmpty()) {
                requires += "；";
            }

            requires += str;
        }

        // A trailing '、' left by an item that added nothing is cut off before returning.
        return requires.length() > 0 && requires.substring(requires.length() - 1).contains("、") ?
                requires.substring(0, requires.length() - 1) : requires;
    }


    /**
     * 查询套餐内已选商品数量
     */
    public int getCombinationProductCount() {
        // Sums each sub-product's selected count; a null or empty list gives 0.
        int count = 0;
        if (combinationProductList == null || combinationProductList.size() == 0) {
            return count;
        }
        for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : combinationProductList) {
            count += combinationProduct.getSelectCount();
        }
        return count;
    }

    /**
     * 获取商品总价（含特殊需求等）
     */
    public double getTotalPrice() {
        if (!isCombination) {
            // The add-on sum already covers every portion (one listPropertys entry per unit). For
            // example, price 10, num 2 and add-ons of 3 in all give 23.
            double price = this.price * num + getReuireTotalPrice();
            return price;       //加料的总价+当前单品的单价*num
        }
        // For a combination product, the base price times num is added to the sum of each
        // sub-product's add-on total, and the product's own listPropertys are not counted. For
        // example, price 20, num 1 and sub-product add-ons 2 and 3 give 25. A null list adds
        // nothing.
        double combinationProductPrice = 0;
        if (combinationProductList != null) {
            for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : combinationProductList) {
                combinationProductPrice += combinationProduct.getReuireTotalPrice();
            }
        }
        double totalPrice = combinationProductPrice + this.price * num;
        return totalPrice;
    }

    /**
     * 获取服务器传过来的商品总价（含特殊需求等）
     */
    public double getTotalPriceFromService() {
        // Here the add-on sum is multiplied by num but price is not: price 10, add-ons 2 and num 3
        // give 10 + 6 = 16.
        return price + getReuireTotalPrice() * num;
    }
}
