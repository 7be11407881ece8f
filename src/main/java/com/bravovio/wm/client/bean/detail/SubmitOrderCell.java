/*
 * Holds one order line's product data and turns it into display text and a subtotal.
 * getRequireText splits the selected add-ons in listRequirements into choice text and yes/no text.
 * getOrderTotalPrice starts from the server total in totalPrice and, when a rule in the supplied
 * list matches pid, applies a percentage or an amount to as many portions as that rule still
 * allows. The rule's remaining count is written back into the shared ProductDiscountNewBean.
 * Calling getOrderTotalPrice for several cells against one list, or twice for one cell, therefore
 * draws on the same pool of portions in call order.
 */
package com.bravovio.wm.client.bean.detail;

import android.util.Log;

import com.bravovio.wm.client.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubmitOrderCell implements Serializable {
    public int pid;
    public String name;
    public float price;//单个份数金额
    public float totalPrice;//具体属性  N份 总金额
    public double minorTotal;//改价之后的金额
    public int num;

    public int remainingCount;       // 支持打折或减免的剩余份数
    public List<SubmitListRequirement> listRequirements = new ArrayList<>();
    public List<SubmitGroupCell> groups;//套餐内部商品

    /**
     * The same array is returned by every getRequireText call and overwritten each time, so a
     * caller that keeps the result sees later calls change it.
     */
    private String[] requireArray = new String[2];  //0是单选多选 1是是否选项      每种一个条目
    /**
     * Set by getOrderTotalPrice to the discount entry whose pid matches; otherwise left unchanged.
     */
    public ProductDiscountNewBean mProductDiscountNewBean;

    public SubmitOrderCell() {
    }

    /**
     * 获取商品价格（份数总价，不含特殊需求等）
     */
    public double getPrice() {
        return price * num;//单个份数金额 乘以 份数
    }

    /**
     * 获取单份加料的总金额
     */
    private double getReuireTotalPrice() {
        // Adds the price of every selected add-on item whose price is positive across all
        // requirement lists; items at zero or below are skipped, and empty lists give 0. Callers
        // multiply this one-portion figure by num or add it to price.
        double reuireTotalPrice = 0;
        for (SubmitListRequirement submitListRequirement : listRequirements) {
            for (SubmitRequirementCell submitGroupReuirementCell : submitListRequirement.propertys) {
                // 普通 特殊的总价
                for (RequirementItem requirementItem : submitGroupReuirementCell.items) {
                    if (requirementItem.price > 0) {
                        reuireTotalPrice += requirementItem.price;
                    }
                }
            }
        }
        return NumberFormatUtil.formatPrice(reuireTotalPrice);
    }

    /**
     * 获取商品加料信息
     *
     * @param currency 货币符号
     * @return String[] 0是单选多选 1是是否选项      每种一个条目
     */
    public String[] getRequireText(String currency) {
        // Type 1 and 2 cells go into choiceText with items joined by '、 ', and type 3 cells go
        // into selectText with items joined by '; '; other types are dropped. Each item shows its
        // name and, when its price is positive, the currency and price.
        String choiceText = "";
        String selectText = "";

        for (SubmitListRequirement submitListRequirement : listRequirements) {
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
                    if (choiceText.length() > 0) {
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
                        // Yes/no items also show their alter count with a sign: 2 gives ' +2', -1
                        // gives ' -1' and 0 gives ' 0'.
                        if (requirementItem.getAlterNum() > 0) {
                            str += " +" + requirementItem.getAlterNum();
                        } else {
                            str += " " + requirementItem.getAlterNum();
                        }
                        if (requirementItem.price > 0) {
                            str += " " + currency + requirementItem.price;
                        }
                    }

                    if (selectText.length() > 0) {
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
     * 查询套餐的内部商品总价
     *
     * @param isGroup true 套餐
     */
    private double getGroupTotalPrice(boolean isGroup) {
        double totalPrice = 0;
        // A null or empty groups list gives 0; otherwise each inner item's total for the given
        // flag is summed and formatted.
        if (groups != null && groups.size() > 0) {
            for (SubmitGroupCell submitGroupCell : groups) {
                totalPrice += submitGroupCell.getTotalPrice(isGroup);
            }
        }
        return NumberFormatUtil.formatPrice(totalPrice);
    }

    // 纯的原价（不用服务器传的总价）
    private double getPureTotalPrice(int priceAccuracy) {
        // Rebuilds the total without the server figure: base price times num, plus one portion's
        // add-ons times num, plus the inner set items priced with isGroup false, all passed
        // through calculateFormAccuracy. For price 10, num 2, add-ons 1.5 and inner items 4, this
        // is 20 + 3 + 4 = 27.
        double price = NumberFormatUtil.calculateFormAccuracy(priceAccuracy, getPrice());//商品原价
        double reuireTotalPrice = getReuireTotalPrice() * num;//特殊需求总价
        double groupTotalPrice = getGroupTotalPrice(false);//套餐内部商品总价
        double calculateFormAccuracy = NumberFormatUtil.calculateFormAccuracy(priceAccuracy, (price + reuireTotalPrice + groupTotalPrice));
        Log.e("SubmitOrderCell", "  餐品基础价  " + price);
        Log.e("SubmitOrderCell", " 特殊需求 " + reuireTotalPrice);
        Log.e("SubmitOrderCell", " 套餐 " + groupTotalPrice);
        Log.e("SubmitOrderCell", " 原总价(餐品基础价+特殊需求+套餐 ) " + calculateFormAccuracy);
        return calculateFormAccuracy;
    }

    // 服务器传的原价
    private double getPureTotalPriceFromService() {
        return totalPrice;  // 所有商品总价 已经包含规格、加料的价格
    }

    /**
     * 返回商品的订单小计（已包含规则-打折、减免等）
     *
     * @param priceAccuracy              价格精度
     * @param productDiscountNewBeanList 优惠规则列表
     */
    public double getOrderTotalPrice(int priceAccuracy, List<ProductDiscountNewBean> productDiscountNewBeanList) {
        double mTotalPrice = 0.0;
        if (productDiscountNewBeanList != null && productDiscountNewBeanList.size() > 0) {
            Log.e("SubmitOrderCell-->getTotalPrice()", "---有减免折扣优惠信息---");
            // The server total already includes spec and add-on prices, so a full discount applies
            // to it directly.
            mTotalPrice = getPureTotalPriceFromService();      //总价
            ProductDiscountNewBean mDisCount;
            // Only the first entry whose pid matches and whose type is 0 or 1 is applied; matching
            // entries of other types are skipped and the search goes on. A matching rule with no
            // portions left also ends the search, which leaves the server total.
            for (int i = 0; i < productDiscountNewBeanList.size(); i++) {
                mDisCount = productDiscountNewBeanList.get(i);

                // *********** 先判断这个商品是否属于可享受减免、折扣规则的
                if (pid == mDisCount.getPid()) {
                    Log.e("SubmitOrderCell-->getTotalPrice()", "该餐品可享受折扣或减免优惠");
                    // These two fields are updated before the type is checked. They therefore
                    // reflect the last matching entry seen, even one whose type is neither 0 nor
                    // 1, and remainingCount holds the count before this cell's portions are
                    // deducted.
                    mProductDiscountNewBean = mDisCount;//当前餐品优惠
                    this.remainingCount = mDisCount.getRemainingCount();//当前餐品的可用份数
                    // *********** 再判断拥有的优惠规则的类型
                    if (mDisCount.type == 0) { // 当前为折扣规则
                        int remainingCount = mDisCount.getRemainingCount();// 当前可用的优惠份数
                        Log.e("  剩余可用优惠份数  ", remainingCount + "");
                        if (remainingCount <= 0) break;  // 用完了
                        // rate is a percentage, and dividing by 100f keeps the division in
                        // floating point, so 80 scales by 0.8 rather than 0. For example, server
                        // total 30, num 3, rate 80 and 5 portions left give 24 and leave 2
                        // portions.
                        int rate = mDisCount.getRate();   //折扣率
                        // 当前商品全部可以打折
                        if (remainingCount - num >= 0) {
                            mTotalPrice = NumberFormatUtil.calculateFormAccuracy(priceAccuracy, mTotalPrice * (rate / 100f));
                            mDisCount.setRemainingCount(remainingCount - num);  // 减掉当前已经享受的优惠份数
                            Log.e(" 全部打折,打折后的总价 ", mTotalPrice + "");
                            break;
                        }
                        // 当前商品某部分可以打折
                        else {
                            // When fewer portions are left than num, the total is rebuilt per
                            // portion from price plus add-ons instead of from the server total.
                            // For example, price 10, add-ons 2, num 3, rate 80 and 1 portion left
                            // give 12 × 0.8 × 1 + 12 × 2 = 33.6, and the count drops to 0.
                            double singlePrice = (price + getReuireTotalPrice()); // 单份 + 加料的钱
                            mTotalPrice = NumberFormatUtil.calculateFormAccuracy(priceAccuracy, singlePrice * (rate / 100f) * remainingCount + singlePrice * (num - remainingCount));
                            Log.e(" 部份打折,打折后的总价 ", mTotalPrice + "");
                            mDisCount.setRemainingCount(0);  // n份优惠全用掉
                        }

                    } else if (mDisCount.type == 1) { // 当前为减免规则
                        int remainingCount = mDisCount.getRemainingCount(); //当前剩余的优惠份数
                        Log.e("  剩余可用优惠份数 ", remainingCount + "");
                        if (remainingCount <= 0) break;
                        float strategyFree = mDisCount.price;     // 优惠减免的金额
                        // 全部可以优惠
                        if (remainingCount - num >= 0) {
                            mTotalPrice = NumberFormatUtil.calculateFormAccuracy(priceAccuracy, mTotalPrice - strategyFree * (-1) * num);  //减免
                            Log.e(" 全部减免，减免后的钱: ", mTotalPrice + "");
                            mDisCount.setRemainingCount(remainingCount - num);
                            break;
                        }
                        // 当前商品某部分可以优惠
                        else {
                            // 单份 + 加料
                            double singlePrice = (price + getReuireTotalPrice());
                            // 单份*num -(remainingCount*金额)       remainingCount为n
                            mTotalPrice = NumberFormatUtil.calculateFormAccuracy(priceAccuracy, (singlePrice - strategyFree * (-1)) * remainingCount + singlePrice * (num - remainingCount));
                            Log.e(" 部份减免,减免后的总价 ", mTotalPrice + "");
                            // Only remainingCount portions get the rule's amount; the other num −
                            // remainingCount portions stay at price plus add-ons, and the rule's
                            // portions are used up.
                            mDisCount.setRemainingCount(0);
                        }
                    } else {
                        // 其他规则类型，继续查找
                        continue;
                    }
                    // Reached after a partial discount or reduction, which has no break of its
                    // own, so the search stops here too.
                    break;
                }
            }
            Log.e("  --->小计: ", mTotalPrice + "");
        } else {
            Log.e("SubmitOrderCell-->getTotalPrice()", "---没有减免折扣优惠信息---");
            // With a null or empty rule list the subtotal is the server total unchanged, and no
            // field is touched.
            mTotalPrice = getPureTotalPriceFromService();
            Log.e("  --->小计: ", mTotalPrice + "");
        }
        return mTotalPrice;
    }
}
