/*
 * Models one ordered product line: its identity, menu positions, quantity, chosen specification
 * items (listRequirements) and set-meal groups (groups), and derives display text and prices from
 * them. The pricing methods build on getReuireTotalPrice and getGroupTotalPrice, which each sum
 * their lists and round through NumberFormatUtil. getTotalPrice and getTotalPrice_detail then add
 * a base price after applying the first ProductDiscountNewBean whose pid matches and whose type is
 * 0 or 1, limited to its remaining count. Only getTotalPrice_detail writes back to that discount
 * bean, so calling it over several lines in turn shares one remaining quota among them. Equality
 * uses pid plus both menu positions, and ordering uses unit price among lines with the same pid.
 */
package com.bravovio.wm.client.bean.detail;

import android.util.Log;

import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.util.GsonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the raw Comparable, so compareTo takes Object and checks the type itself;
 * Serializable together with Gson in copy gives two ways to duplicate an instance.
 */
public class FoodInfoBean implements Serializable, Comparable {

    /**
     * Fixed so Java serialization still matches instances written before fields were added;
     * changing it makes those stored forms unreadable.
     */
    private static final long serialVersionUID = -4203554032309627891L;

    /**
     * 是否开启折扣 和 优惠比例
     */
    private boolean hasRate = false;
    /**
     * Starts at 1F with hasRate false, so a bean that is never configured carries a neutral rate.
     */
    private float rate = 1F;


    /**
     *  优惠之后 可以 购买 的 数量
     */
    private int preferentialCount;

    private double  mealFee;
    public double getMealFee() {
        return mealFee;
    }
    public void setMealFee(double mealFee) {
        this.mealFee = mealFee;
    }


    public int getPreferentialCount() {
        return preferentialCount;
    }

    public void setPreferentialCount(int preferentialCount) {
        this.preferentialCount = preferentialCount;
    }

    public boolean isHasRate() {
        return hasRate;
    }

    public void setHasRate(boolean hasRate) {
        this.hasRate = hasRate;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }




    private int position;

    /**
     * Quantity, exposed as getCount/setCount; every method here that scales by quantity reads this
     * field.
     */
    private int num;
    private int typeId;
    private double price;
    private String name;
    /**
     * Product id, exposed as getId/setId; equals, hashCode, compareTo and the pid match against
     * discount entries all key on it.
     */
    private int pid;
    private String photoPath;

    /**
     * Only stored and returned by its accessors; the getTotalPrice overloads that take arguments
     * compute a fresh value and neither read nor update it.
     */
    private float totalPrice;

    // 是否为套餐
    private boolean isCombination;
    // 套餐id
    private int combinationId;
    // 套餐名称
    private String combinationName;
    // 套餐组商品集合
    private List<CombinationResultData.CombinationData.CombinationProduct>
            combinationProductList;

    /**
     * 是否是组 分组
     */
    private boolean isGroup;

    /**
     * Leaves both menu positions at 0, so equals holds only against beans with the same pid whose
     * positions are also 0.
     */
    public FoodInfoBean(int pid) {
        this.pid = pid;
    }

    /**
     * Sets the three fields that equals and hashCode compare, so two beans built with the same
     * arguments are equal.
     */
    public FoodInfoBean(int secondMenuPosition, int firstMenuPosition, int pid) {
        this.secondMenuPosition = secondMenuPosition;
        this.firstMenuPosition = firstMenuPosition;
        this.pid = pid;
    }

    public String getCombinationName() {
        return combinationName;
    }

    public void setCombinationName(String combinationName) {
        this.combinationName = combinationName;
    }

    public List<CombinationResultData.CombinationData.CombinationProduct> getCombinationProductList() {
        return combinationProductList;
    }

    public void setCombinationProductList(List<CombinationResultData.CombinationData.CombinationProduct> combinationProductList) {
        this.combinationProductList = combinationProductList;
    }

    /**
     * Serializes to JSON and parses it back with the shared Gson, so the copy gets its own lists
     * and nested objects rather than sharing this bean's; static fields are not carried across.
     */
    public FoodInfoBean copy() {
        String json = GsonUtil.getGson().toJson(this);
        return GsonUtil.getGson().fromJson(json, FoodInfoBean.class);
    }

    /**
     * Returns true as soon as any non-empty specification cell has a type other than 3, and false
     * for an empty listRequirements; it is the complement test to hasOptionalRequimentContent.
     */
    public boolean hasNormalRequimentContent() {
        if (listRequirements.isEmpty()) {
            return false;
        }
        for (SubmitListRequirement listRequirement : listRequirements) {
            if (!listRequirement.propertys.isEmpty()) {
                for (SubmitRequirementCell property : listRequirement.propertys) {
                    if (!property.items.isEmpty()) {
                        if (property.type != 3) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Same walk as hasNormalRequimentContent but matches cells whose type equals 3, so a bean can
     * answer true to both when it holds both kinds.
     */
    public boolean hasOptionalRequimentContent() {
        if (listRequirements.isEmpty()) {
            return false;
        }
        for (SubmitListRequirement listRequirement : listRequirements) {
            if (!listRequirement.propertys.isEmpty()) {
                for (SubmitRequirementCell property : listRequirement.propertys) {
                    if (!property.items.isEmpty()) {
                        if (property.type == 3) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isCombination() {
        return isCombination;
    }

    public void setCombination(boolean combination) {
        isCombination = combination;
    }

    public int getCombinationId() {
        return combinationId;
    }

    public void setCombinationId(int combinationId) {
        this.combinationId = combinationId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getSecondMenuPosition() {
        return secondMenuPosition;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setSecondMenuPosition(int secondMenuPosition) {
        this.secondMenuPosition = secondMenuPosition;
    }

    // 二级菜单position
    private int secondMenuPosition;
    // 一级菜单position
    private int firstMenuPosition;

    /**
     * 是否是分组
     */
    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    /**
     * 是否有规格
     */
    private boolean hashRequirement;

    public boolean isHashRequirement() {
        return hashRequirement;
    }

    public void setHashRequirement(boolean hashRequirement) {
        this.hashRequirement = hashRequirement;
    }

    public List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> getRequirements() {
        return requirements;
    }

    public void setRequirements(List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements) {
        this.requirements = requirements;
    }

    /**
     * Holds the FoodListDataBean product requirement list, while the text and pricing methods read
     * listRequirements instead.
     */
    private List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements;

    /**
     * Starts empty rather than null, so the loops below work on a new bean; a null passed to the
     * setter would reach those loops.
     */
    private List<SubmitListRequirement> listRequirements = new ArrayList<>();
    /**
     * Public and starting empty; getGroupTotalPrice sums it and checks for null and empty before
     * doing so.
     */
    public List<SubmitGroupCell> groups = new ArrayList<>();

    public List<SubmitListRequirement> getSubmitListRequirements() {
        return listRequirements;
    }

    public void setSubmitListRequirements(List<SubmitListRequirement> listRequirements) {
        this.listRequirements = listRequirements;
    }


    public int getFirstMenuPosition() {
        return firstMenuPosition;
    }

    public void setFirstMenuPosition(int firstMenuPosition) {
        this.firstMenuPosition = firstMenuPosition;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Maps the id accessors onto pid, which is the value discount matching compares.
     */
    public int getId() {
        return pid;
    }

    public void setId(int pid) {
        this.pid = pid;
    }

    public String getFoodName() {
        return name;
    }

    public void setFoodName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return num;
    }

    public void setCount(int num) {
        this.num = num;
    }

    /**
     * Joins item names within one requirement with "、", separates requirements with "；", and
     * appends unit plus price for any item whose price is above zero.
     */
    public String getRequireText(String unit, boolean justTwo) {
        String reslut = "";
        int index = 0;   // 最多显示2条
        for (SubmitListRequirement listRequirement : listRequirements) {
            String temp = "";
            for (SubmitRequirementCell property : listRequirement.propertys) {
                for (RequirementItem item : property.items) {
                    // With justTwo set, the third item overall stops the walk: for groups [A, B]
                    // and [C] the result is "A、B…", with no "；" because the "…" is appended
                    // directly.
                    if (justTwo && (index == 2)) {
                        temp += "…";
                        reslut += temp;
                        return reslut;
                    }
                    if (temp.length() > 0) {
                        temp += "、";
                    }
                    temp += item.name;
                    if (item.price > 0f) {
                        temp += unit + item.price;
                    }
                    index++;
                }
            }
            // Adds the separator only between two non-empty parts, so requirements that have no
            // items leave no stray "；".
            if (!reslut.isEmpty() && !temp.isEmpty()) {
                reslut += "；";
            }
            reslut = reslut + temp;
        }
        return reslut;
    }

    /**
     * Walks every selected item; items with no default count add their own price when it is
     * positive, and the others add alterPrice when one is set.
     */
    public double getReuireTotalPrice() {
        double price = 0;
        if (listRequirements != null) {
            for (SubmitListRequirement listRequirement : listRequirements) {
                for (SubmitRequirementCell property : listRequirement.propertys) {
                    for (RequirementItem item : property.items) {

                        // 必选原价price
                        if (item.getDefaultNum() == null) {
                            if (item.price > 0f) {
                                price += item.price;
                            }
                        } else {
                            // A null alterPrice adds nothing, so an optional item without a markup
                            // is free here.
                            if (item.getAlterPrice() != null) {

                                // 可选的条目加价
                                price += item.getAlterPrice();
                            }
                        }

                    }
                }
            }
        }
        // Rounds once over the whole sum, not per item.
        return NumberFormatUtil.formatPrice(price);
    }

    /**
     * Adds each group cell's getTotalPrice(true); a null or empty list yields formatPrice(0).
     */
    public double getGroupTotalPrice() {
        double price = 0;
        if ((groups != null) && (groups.size() > 0)) {
            for (SubmitGroupCell groupCell : groups) {
                price += groupCell.getTotalPrice(true);
            }
        }
        return NumberFormatUtil.formatPrice(price);
    }

    /**
     * Sums two totals that are each already formatted and does not round the sum again.
     */
    public double getBeforeCouponTotalPrice() {
        return getReuireTotalPrice() + getGroupTotalPrice();
    }

    /**
     * Plain unit price times quantity, with no rounding and no extras.
     */
    public double getPrice1() {
        return price * num;
    }




    /**
     * Rounds price times num plus the requirement and group totals in one call, with no discount
     * step.
     */
    public double getTotalPrice_companyMenu(int pointNumPrice) {
        return NumberFormatUtil.calculateFormAccuracy(pointNumPrice, (price * num) + getReuireTotalPrice() + getGroupTotalPrice());
    }

    /**
     * 带有优惠的 总金额(商品基价（原价） + 规格 + 加料)，当没有优惠，只有 原价时，忽略productDisList
     * @param productDisList 该商品包含的优惠
     */
    public  double getTotalPrice(int pointNumPrice,List<ProductDiscountNewBean> productDisList) {
        // Handles the no-discount case: the null check sends a null list here, and size() is never
        // below zero, so a non-null empty list goes on to the loop below instead.
        if(productDisList==null||(productDisList.size()<0)){
            Log.e("SubmitOrderCell类的getTotalPrice()","没有优惠信息(打折 或 减免),productDisList为空 , 原价+ 特殊需求 + 套餐 ");
            // Rounds the single unit price from getPrice(); it is not multiplied by num on this
            // path.
            double basePrice = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,getPrice()) ;
            double requimentPrice = getReuireTotalPrice();
            double groupPrice = getGroupTotalPrice();

            Log.e("SubmitOrderCell","  基础价  "+basePrice);
            Log.e("SubmitOrderCell"," 特殊需求 "+requimentPrice);
            Log.e("SubmitOrderCell"," 套餐 "+groupPrice);

            return NumberFormatUtil.calculateFormAccuracy(pointNumPrice, basePrice + requimentPrice + groupPrice);
        }

        //商品基价
        double  calculateCount = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,getPrice()) ;
        // Scans in list order; the first entry whose pid matches and whose type is 0 or 1 is
        // applied and then break ends the loop. If nothing applies, calculateCount stays the
        // rounded single unit price.
        for (int i = 0; i <productDisList.size() ; i++) {
            ProductDiscountNewBean mProductDiscountNewBean =productDisList.get(i);
            if(this.pid==mProductDiscountNewBean.getPid()){
                //该规格对应的基商品本身有折扣
                if(mProductDiscountNewBean.type==0){
                    int obtainDisCount = mProductDiscountNewBean.getRemainingCount();
                    Log.e("  剩余可用优惠份数 ", ""+obtainDisCount);

                    // Rate is an integer percentage to pay; for example rate 80 leaves 20 percent
                    // of the price as the amount taken off.
                    int discount = mProductDiscountNewBean.getRate();
                    //剩余的优惠份数 与 购买份数 要做 判断

                    if(obtainDisCount-num>=0){
                        //全部都削减 （对商品基本价格的削减）
                        double moneyLostBy=  (100 - discount)/100F*price*num;
                        Log.e(" 全部享受打折 ，所优惠的钱 ", ""+moneyLostBy);
                        // Whole-quantity case: price 20, num 3, rate 80 and 5 remaining give
                        // moneyLostBy 0.2×20×3 = 12 and a result of 60 − 12 = 48.
                        calculateCount = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,price*num-moneyLostBy);
                        Log.e("  全部优惠并四舍五入后的钱 ", ""+calculateCount);

                    }else{
                        //部分削减
                        double moneyLostBy=  (100 - discount)/100F*price*obtainDisCount;
                        Log.e(" 部分享受打折 ，所优惠的钱 ", ""+moneyLostBy);

                       // Partial case: with 2 remaining and num 3, the discounted part is 40 − 8 =
                       // 32, and the next line adds 20 at full price, giving 52; each part is
                       // rounded separately before they are added.
                       double moneyLeft = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,(price*obtainDisCount - moneyLostBy));
                        Log.e("  部分优惠并四舍五入后的钱 ", ""+moneyLeft);

                        double moneyDiscountMoneyAfter =NumberFormatUtil.calculateFormAccuracy(pointNumPrice, (price*(num -obtainDisCount)));
                        calculateCount = moneyLeft+moneyDiscountMoneyAfter;

                    }
                    // Leaves the shared discount bean's remaining count unchanged, so calling this
                    // overload again gives the same result.
                    break;
                }else if(mProductDiscountNewBean.type==1) {   //减免
                    int obtainDisCount = mProductDiscountNewBean.getRemainingCount();
                    Log.e("  剩余可用优惠份数 ", ""+obtainDisCount);

                    float disContPrice;
                    // The per-unit amount read from the matched discount bean.
                    disContPrice = mProductDiscountNewBean.price;
                    //剩余的优惠份数 与 购买份数 要做 判断

                    if(obtainDisCount-num>=0){
                        //全部都削减 （对商品基本价格的削减）
                        double moneyLostBy=  -1*disContPrice*num;
                        Log.e(" 全部享受减免，所优惠的钱 ", ""+moneyLostBy);
                        // Because moneyLostBy is negated before it is subtracted, this works out
                        // to (price + disContPrice) × num.
                        calculateCount = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,price*num-moneyLostBy);

                        Log.e("  全部优惠并四舍五入后的钱 ", ""+calculateCount);

                    }else{
                        //部分削减
                        double moneyLostBy=    -1*disContPrice* obtainDisCount;
                        Log.e(" 部分享受减免，所优惠的钱  ", ""+moneyLostBy);

                        // Same split as the percentage case: the covered units are priced with the
                        // amount applied, and the rest at full price on the next line.
                        double moneyLeft = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,(price* obtainDisCount - moneyLostBy));
                        Log.e("  部分优惠并四舍五入后的钱 ", ""+moneyLeft);

                        double moneyDiscountMoneyAfter =NumberFormatUtil.calculateFormAccuracy(pointNumPrice,(price*(num -obtainDisCount)));
                        calculateCount = moneyLeft+moneyDiscountMoneyAfter;

                    }
                    break;
                }
            }

        }
        Log.e(" SubmitOrderCell "," 没 特殊需求 和 套餐 之前的小计  "+ calculateCount);
        // Adds the requirement total once, whatever num is; getTotalPrice_detail multiplies it by
        // num instead.
        double reuirePrice1= getReuireTotalPrice();
        double groupPrice1=  getGroupTotalPrice();
        double caculatePrice
                = NumberFormatUtil.calculateFormAccuracy(pointNumPrice, (calculateCount + reuirePrice1 + groupPrice1));

        Log.e("SubmitOrderCell"," 特殊需求 "+reuirePrice1);
        Log.e("SubmitOrderCell"," 套餐  "+groupPrice1);
        Log.e("  --->小计: ",""+caculatePrice);
        return   caculatePrice ;
    }



    /**
     * 带有优惠的 总金额(商品基价（原价） + 规格 + 加料)，当没有优惠，只有 原价时，忽略productDisList
     * @param productDisList 该商品包含的优惠
     */
    public double getTotalPrice_detail(int pointNumPrice,List<ProductDiscountNewBean> productDisList) {
        // Same entry check and no-discount path as getTotalPrice; this overload differs in that it
        // records the match, uses up the quota and scales the requirement total by quantity.
        if(productDisList==null||(productDisList.size()<0)){
            Log.e("SubmitOrderCell类的getTotalPrice()","没有优惠信息(打折 或 减免),productDisList为空 , 原价+ 特殊需求 + 套餐 ");
            double basePrice = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,getPrice()) ;
            double requimentPrice = getReuireTotalPrice();
            double groupPrice = getGroupTotalPrice();

            Log.e("SubmitOrderCell","  基础价  "+basePrice);
            Log.e("SubmitOrderCell"," 特殊需求 "+requimentPrice);
            Log.e("SubmitOrderCell"," 套餐 "+groupPrice);

            return NumberFormatUtil.calculateFormAccuracy(pointNumPrice, basePrice + requimentPrice + groupPrice);
        }

        //商品基价
        double  calculateCount = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,getPrice()) ;
        for (int i = 0; i <productDisList.size() ; i++) {
            ProductDiscountNewBean mProductDiscountNewBean =productDisList.get(i);
            // On a match it stores the bean in mProductDiscountNewBean and copies its remaining
            // count into remainingCount before the count is reduced.
            if(this.pid==mProductDiscountNewBean.getPid()){
                //商品符合优惠条件，存储对象
                this.mProductDiscountNewBean = mProductDiscountNewBean;

                // 剩余可用优惠份数
                remainingCount = mProductDiscountNewBean.getRemainingCount();

                //该规格对应的基商品本身有折扣
                if(mProductDiscountNewBean.type==0){
                    // This is read before any write-back, so each call sees whatever earlier calls
                    // on other lines left behind.
                    int obtainDisCount = mProductDiscountNewBean.getRemainingCount();
                    Log.e("  剩余可用优惠份数  ", ""+obtainDisCount);

                    int discount = mProductDiscountNewBean.getRate();
                    //剩余的优惠份数 与 购买份数 要做 判断

                    if(obtainDisCount-num>=0){
                        //全部都削减 （对商品基本价格的削减）
                        float moneyLostBy=  (float) ((100 - discount)/100F*price*num);
                        Log.e(" 全部享受打折 ，所优惠的钱 ", ""+moneyLostBy);
                        calculateCount = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,price*num-moneyLostBy);
                        Log.e("  全部优惠并四舍五入后的钱 ", ""+calculateCount);

                        // Uses up num units from the shared quota: with 5 remaining and num 3 the
                        // bean is left with 2 for the next line priced.
                        mProductDiscountNewBean.setRemainingCount(obtainDisCount-num);

                    }else{
                        //部分削减
                        float moneyLostBy=  (float) ((100 - discount)/100F*price*obtainDisCount);
                        Log.e(" 部分享受打折 ，所优惠的钱 ", ""+moneyLostBy);

                        double moneyLeft = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,(price*obtainDisCount - moneyLostBy));
                        Log.e("  部分优惠并四舍五入后的钱 ", ""+moneyLeft);

                        double moneyDiscountMoneyAfter =NumberFormatUtil.calculateFormAccuracy(pointNumPrice, (price*(num -obtainDisCount)));
                        calculateCount = moneyLeft+moneyDiscountMoneyAfter;
                        // The partial branch uses up everything that was left, so later lines with
                        // the same pid get no percentage discount.
                        mProductDiscountNewBean.setRemainingCount(0);

                    }
                    break;
                }else if(mProductDiscountNewBean.type==1) {            //减免
                    int obtainDisCount = mProductDiscountNewBean.getRemainingCount();
                    Log.e("  剩余可用优惠份数 ", ""+obtainDisCount);

                    float disContPrice = 0;
                    disContPrice = mProductDiscountNewBean.price;
                    //剩余的优惠份数 与 购买份数 要做 判断

                    if(obtainDisCount-num>=0){
                        //全部都削减 （对商品基本价格的削减）
                        float moneyLostBy=  -1*disContPrice*num;
                        Log.e(" 全部享受减免，所优惠的钱 ", ""+moneyLostBy);
                        // moneyLostBy is a float here, so the product is narrowed before the
                        // subtraction and the rounding.
                        calculateCount = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,price*num-moneyLostBy);

                        Log.e("  全部优惠并四舍五入后的钱 ", ""+calculateCount);

                        mProductDiscountNewBean.setRemainingCount(obtainDisCount-num);

                    }else{
                        //部分削减
                        float moneyLostBy=  -1*disContPrice* obtainDisCount;
                        Log.e(" 部分享受减免，所优惠的钱  ", ""+moneyLostBy);

                        double moneyLeft = NumberFormatUtil.calculateFormAccuracy(pointNumPrice,(price* obtainDisCount - moneyLostBy));
                        Log.e("  部分优惠并四舍五入后的钱 ", ""+moneyLeft);

                        double moneyDiscountMoneyAfter =NumberFormatUtil.calculateFormAccuracy(pointNumPrice,(price*(num -obtainDisCount)));
                        calculateCount = moneyLeft+moneyDiscountMoneyAfter;

                        // Sets the quota to zero just as the percentage branch does; a second call
                        // on the same bean would then price everything at full price.
                        mProductDiscountNewBean.setRemainingCount(0);

                    }
                    break;
                }
            }

        }
        Log.e(" SubmitOrderCell "," 没 特殊需求 和 套餐 之前的小计  "+ calculateCount);
        // Scales the requirement total by quantity: extras of 3 with num 2 add 6, while
        // getTotalPrice would add 3.
        double reuirePrice1= getReuireTotalPrice()*num;
        double groupPrice1=  getGroupTotalPrice();
        double caculatePrice
                = NumberFormatUtil.calculateFormAccuracy(pointNumPrice, (calculateCount + reuirePrice1 + groupPrice1));

        Log.e("SubmitOrderCell"," 特殊需求  "+reuirePrice1);
        Log.e("SubmitOrderCell"," 套餐  "+groupPrice1);
        Log.e("  --->小计: ",""+caculatePrice);
        return   caculatePrice ;
    }



    /**
     * Combines exactly the three fields that equals compares, which keeps the two consistent for
     * hash-based collections.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + firstMenuPosition;
        result = prime * result + pid;
        result = prime * result + secondMenuPosition;
        return result;
    }

    /**
     * Lines with the same product and menu positions are equal even when their quantities or
     * chosen requirements differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FoodInfoBean other = (FoodInfoBean) obj;
        if (firstMenuPosition != other.firstMenuPosition)
            return false;
        if (pid != other.pid)
            return false;
        if (secondMenuPosition != other.secondMenuPosition)
            return false;
        return true;
    }

    /**
     * Only beans with the same id are ordered; other ids and non-FoodInfoBean arguments return 0.
     * Grouped lines compare unit price plus group total per unit, and the others use unit price
     * plus requirement total per unit.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof FoodInfoBean)
            if (((FoodInfoBean) o).getId() == this.getId()) {
                if (this.isGroup) {
                    // Division here is on doubles, so a count of zero gives infinity or NaN
                    // instead of throwing.
                    double price1 = ((FoodInfoBean) o).getPrice() + ((FoodInfoBean) o).getGroupTotalPrice() / ((FoodInfoBean) o).getCount();
                    double price2 = this.getPrice() + this.getGroupTotalPrice()/ this.getCount();
                   // Returns -1 when the other line costs at least as much, so lines sort from
                   // cheapest to dearest; equal prices never return 0.
                   return (price1 >= price2) ? -1 : 1;
                } else {

                    double price1 = ((FoodInfoBean) o).getPrice() + ((FoodInfoBean) o).getReuireTotalPrice() / ((FoodInfoBean) o).getCount();
                    double price2 = this.getPrice() + this.getReuireTotalPrice()/ this.getCount();
                    return (price1 >= price2) ? -1 : 1;
                }
            } else {
                return 0;
            }
        else
            return 0;
    }

    // 匹配到的优惠对象
    public ProductDiscountNewBean mProductDiscountNewBean;
    // 剩余可用优惠份数
    public int remainingCount;


    /**
     * Stock level and availability flag, exposed as public fields with no accessors and also
     * printed by toString.
     */
    public  int inventoryNum;           //库存份数
    public  boolean itemHasInventory;  //是否有库存
    public double cartPrice;

    /**
     * Also prints the nested lists and the matched discount bean, so the output grows with the
     * chosen requirements and groups.
     */
    @Override
    public String toString() {
        return "FoodInfoBean{" +
                "hasRate=" + hasRate +
                ", rate=" + rate +
                ", preferentialCount=" + preferentialCount +
                ", position=" + position +
                ", num=" + num +
                ", typeId=" + typeId +
                ", price=" + price +
                ", name='" + name + '\'' +
                ", pid=" + pid +
                ", photoPath='" + photoPath + '\'' +
                ", totalPrice=" + totalPrice +
                ", isCombination=" + isCombination +
                ", combinationId=" + combinationId +
                ", combinationName='" + combinationName + '\'' +
                ", combinationProductList=" + combinationProductList +
                ", isGroup=" + isGroup +
                ", secondMenuPosition=" + secondMenuPosition +
                ", firstMenuPosition=" + firstMenuPosition +
                ", listRequirements=" + listRequirements +
                ", requirements=" + requirements +
                ", hashRequirement=" + hashRequirement +
                ", groups=" + groups +
                ", inventoryNum=" + inventoryNum +
                ", itemHasInventory=" + itemHasInventory +
                ", remainingCount=" + remainingCount +
                ", cartPrice=" + cartPrice +
                ", mProductDiscountNewBean=" + mProductDiscountNewBean +
                '}';
    }

    /**
     * Static accessor to the serialization constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
