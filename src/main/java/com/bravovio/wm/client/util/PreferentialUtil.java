/*
 * Builds the cart list from ordered items and prices each entry against per-product discount
 * quotas. transateOrderDatasToOneList clears two static buffers and splits each combination into
 * its component beans. It then splits each group item into one bean per group and each plain item
 * into one bean per distinct requirement, and sorts them. Next it prices every entry, counting the
 * discounted units used so far for each product id. Finally it merges group and combination
 * entries back together. Because the buffers are static and shared, calls must not overlap, and a
 * call's working state remains until the next call clears it.
 */
package com.bravovio.wm.client.util;

import android.util.Log;

import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PreferentialUtil {

    /**
     * Working list for one transateOrderDatasToOneList call. The split methods append to it, the
     * sort orders it, and the pricing and merge steps read it.
     */
    private static List<FoodInfoBean> orderDatasList = new ArrayList<>();
    /**
     * Maps a product id to the number of units already priced in the current pass. Later entries
     * of the same product get only what is left of its remainingCount.
     */
    private static Map<Integer , Integer> preferentialTimes = new HashMap<>();


    /**
     * Returns remainingCount of the first entry whose pid matches. Returns 0 for a null list or
     * when nothing matches.
     */
    public static int getPreferentialRemainingCount(List<FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis> productDisList, int pid){
        if(productDisList == null) return 0;
        int remainingCount = 0;
        for(FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis productDis : productDisList){
            if(pid ==  productDis.pid){
                remainingCount = productDis.remainingCount;
                break;
            }
        }
        return remainingCount;
    }

    /**
     * Same lookup as getPreferentialRemainingCount, but returns the matching entry itself, or
     * null.
     */
    public static FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis getPreferentialObj(List<FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis> productDisList, int pid){
        if(productDisList == null) return null;
        for(FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis productDis : productDisList){
            if(pid ==  productDis.pid){
                return productDis;
            }
        }
        return null;
    }

    /**
     * Splits selectCount units between the discounted unit price and groupTotalPrice, using the
     * quota left (remainingCount - hasUseTime). Example: remaining 3, used 1, select 5 gives 2
     * discounted units plus 3 at full price. The discounted unit count is stored on the bean.
     */
    public static double getCartProductPrice(List<FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis> productDisList, FoodInfoBean foodInfoBean, int pid, double groupTotalPrice, int selectCount, int hasUseTime){
        double result = 0;
        // The whole selection fits inside the remaining quota, so every unit is discounted.
        if(selectCount <= getPreferentialRemainingCount(productDisList, pid) - hasUseTime){
            result = (double) selectCount * getOnePriceAfterPreferential(productDisList,foodInfoBean,pid, groupTotalPrice);
            foodInfoBean.setPreferentialCount(selectCount);
        }else{
            // Partial fit: only the leftover quota is discounted, and the rest is charged at
            // groupTotalPrice.
            if (getPreferentialRemainingCount(productDisList, pid) - hasUseTime > 0){
                int calculateCount = getPreferentialRemainingCount(productDisList, pid) - hasUseTime;
                double preferentialTotal = (double) calculateCount * getOnePriceAfterPreferential(productDisList,foodInfoBean,pid, groupTotalPrice);
                double normalTotal = (selectCount - calculateCount) * groupTotalPrice;
                result = preferentialTotal + normalTotal;
                foodInfoBean.setPreferentialCount(calculateCount);
            }else{
                // Quota used up: every unit is charged at full price. The rate flag is cleared on
                // the bean, or on its first group for group items, because
                // getOnePriceAfterPreferential is not called on this path.
                result = selectCount * groupTotalPrice;
                foodInfoBean.setPreferentialCount(0);
                if (foodInfoBean.isGroup()){
                    foodInfoBean.groups.get(0).hasRate = false;
                }else{
                    foodInfoBean.setHasRate(false);
                }
            }
        }
        return result;
    }

    /**
     * Price of one discounted unit. Type 0 is a percentage: rate 80 gives 0.8, the unit price is
     * groupTotalPrice * 0.8, and the rate is written to the bean or its first group. Any other
     * type returns productDis.price plus groupTotalPrice at rate 1, so price 5 on a base of 30
     * gives 35. With no matching pid the result is groupTotalPrice; with a null list it is 0.
     */
    private static double getOnePriceAfterPreferential(List<FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis> productDisList, FoodInfoBean foodInfoBean, int pid, double groupTotalPrice){
        double result = 0;
        float rate = 1.0f;
        if(productDisList == null) return result;
        for(FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis productDis : productDisList){
            if(pid ==  productDis.pid){
                if(productDis.type == 0){
                    // Dividing by 100f keeps the fraction; integer division would turn 80/100 into
                    // 0.
                    rate = productDis.rate/100f;
                    if ( foodInfoBean.isGroup() ){
                        foodInfoBean.groups.get(0).hasRate = true;
                        foodInfoBean.groups.get(0).rate = rate;
                    }else{
                        foodInfoBean.setHasRate(true);
                        foodInfoBean.setRate(rate);
                    }
                }else{
                    result = productDis.price;
                }
                break;
            }
        }
        result += groupTotalPrice * rate;
        return result;
    }


    /**
     * Turns each combination into one bean per component product. Each copies the combination's
     * id, name, menu positions, meal fee, typeId and photo. Other beans pass through as the same objects, and map
     * keys are ignored.
     */
    private static List<FoodInfoBean> devideCombinationIntoSingleProduct(Map<Integer , List<FoodInfoBean>> orderDatas){
        List<FoodInfoBean> actualDatas = new ArrayList<>();
        Iterator<Map.Entry<Integer, List<FoodInfoBean>>> entryIterator = orderDatas.entrySet().iterator();
        while (entryIterator.hasNext()){
            Map.Entry<Integer, List<FoodInfoBean>> next = entryIterator.next();
            List<FoodInfoBean> foodInfos = next.getValue();
            for (FoodInfoBean foodInfoBean : foodInfos){
                if (foodInfoBean.isCombination()){
                    for (CombinationResultData.CombinationData.CombinationProduct combinationProduct : foodInfoBean.getCombinationProductList()){
                        // The component's uid becomes the new bean's id, so discount lookups and
                        // quota counting later run against the component product, not the
                        // combination.
                        FoodInfoBean combiantionProductBean = new FoodInfoBean(combinationProduct.getProduct().getUid());
                        combiantionProductBean.setCombination(true);
                        combiantionProductBean.setCombinationId(foodInfoBean.getCombinationId());
                        combiantionProductBean.setCombinationName(foodInfoBean.getFoodName());
                        combiantionProductBean.setGroup(false);
                        String name = ReflectUtil.ReflectToGetValue(combinationProduct.getProduct() , "name");
                        combiantionProductBean.setFoodName(name);
                        combiantionProductBean.setCount(combinationProduct.getSelectCount());
                        combiantionProductBean.setSubmitListRequirements(combinationProduct.getSelectRequirement());
                        combiantionProductBean.setPrice(combinationProduct.getProduct().getPrice());
                        combiantionProductBean.setFirstMenuPosition(foodInfoBean.getFirstMenuPosition());
                        combiantionProductBean.setSecondMenuPosition(foodInfoBean.getSecondMenuPosition());
                        combiantionProductBean.setMealFee(foodInfoBean.getMealFee());
                        combiantionProductBean.setTypeId(foodInfoBean.getTypeId());
                        combiantionProductBean.setPhotoPath(foodInfoBean.getPhotoPath());
                        actualDatas.add(combiantionProductBean);
                    }
                }else {
                    actualDatas.add(foodInfoBean);
                }
            }
        }
        return actualDatas;
    }

    public static List<FoodInfoBean> transateOrderDatasToOneList(FoodListDataBean.FoodListDatas.PreferentialForProduct preferentialForProducts , Map<Integer , List<FoodInfoBean>> orderDatas) {
        // Clearing both statics first means each call starts with no leftover entries and no
        // discount uses counted.
        orderDatasList.clear();
        preferentialTimes.clear();
        List<FoodInfoBean> actualDatas = devideCombinationIntoSingleProduct(orderDatas);
        for (int i = 0; i < actualDatas.size(); i++) {
            FoodInfoBean foodInfoBean = actualDatas.get(i);
            if (foodInfoBean.isGroup()) {
                sortToOne(foodInfoBean);
            } else {
                sortByDiffrentRequirement(foodInfoBean);
            }
        }
        // Sorts by FoodInfoBean's natural order before pricing. That order decides which entries
        // of the same product use up a limited quota first.
        Collections.sort(orderDatasList);
        // Pricing must run on the split entries before merging, because merging adds up their
        // cartPrice values.
        calculateCartList(preferentialForProducts);
        return putProductIntoGroupOrCombiantion();
    }

    /**
     * Rebuilds the cart from the priced entries. A group entry equal, by FoodInfoBean.equals, to
     * one already in the cart is folded into it: its groups are appended, count goes up by 1 and
     * cartPrice is added. Combination components are gathered under the first component with the
     * same combinationId. Plain items pass through unchanged.
     */
    private static List<FoodInfoBean> putProductIntoGroupOrCombiantion(){
        boolean isContain = false;
        List<FoodInfoBean> cartList = new ArrayList<>();
        for (FoodInfoBean foodInfoBean : orderDatasList){
            isContain = false;
            if (foodInfoBean.isGroup()){
                for (FoodInfoBean cartListBean : cartList){
                    if (cartListBean.equals(foodInfoBean)){
                        cartListBean.groups.addAll(foodInfoBean.groups);
                        cartListBean.setCount(cartListBean.getCount() + 1);
                        cartListBean.cartPrice += foodInfoBean.cartPrice;
                        isContain = true;
                        break;
                    }
                }
                if (!isContain){
                    cartList.add(foodInfoBean);
                }
            }else if (foodInfoBean.isCombination()){
                for (FoodInfoBean cartListBean : cartList){
                    // Matching uses only combinationId, so separate orders of the same combination
                    // end up in one cart entry.
                    if (cartListBean.isCombination() && cartListBean.getCombinationId() == foodInfoBean.getCombinationId()){
                        CombinationResultData.CombinationData.CombinationProduct combinationProduct = new CombinationResultData.CombinationData.CombinationProduct();
                        combinationProduct.setSelectCount(foodInfoBean.getCount());
                        combinationProduct.setSelectRequirement(foodInfoBean.getSubmitListRequirements());
                        combinationProduct.setProduct(new CombinationResultData.CombinationData.CombinationProduct.Product());
                        combinationProduct.getProduct().setUid(foodInfoBean.getId());
                        combinationProduct.getProduct().setPrice(foodInfoBean.getPrice());
                        combinationProduct.getProduct().setName(foodInfoBean.getFoodName());
                        combinationProduct.setHasRate(foodInfoBean.isHasRate());
                        combinationProduct.setRate(foodInfoBean.getRate());
                        combinationProduct.setPreferentialCount(foodInfoBean.getPreferentialCount());
                        cartListBean.getCombinationProductList().add(combinationProduct);
                        // Count grows by the component's units. A first component of 2 plus a
                        // component of 1 gives a count of 3.
                        cartListBean.setCount(cartListBean.getCount() + combinationProduct.getSelectCount());
                        cartListBean.cartPrice += foodInfoBean.cartPrice;
                        isContain = true;
                        break;
                    }
                }
                if (!isContain){
                    CombinationResultData.CombinationData.CombinationProduct combinationProduct = new CombinationResultData.CombinationData.CombinationProduct();
                    combinationProduct.setSelectCount(foodInfoBean.getCount());
                    combinationProduct.setSelectRequirement(foodInfoBean.getSubmitListRequirements());
                    combinationProduct.setProduct(new CombinationResultData.CombinationData.CombinationProduct.Product());
                    combinationProduct.getProduct().setUid(foodInfoBean.getId());
                    combinationProduct.getProduct().setPrice(foodInfoBean.getPrice());
                    combinationProduct.getProduct().setName(foodInfoBean.getFoodName());

                    // The first component becomes the combination's cart entry. Its own id, price
                    // and name are copied into the CombinationProduct above before being
                    // overwritten here with the combination's id and name.
                    foodInfoBean.setId(foodInfoBean.getCombinationId());
                    foodInfoBean.setFoodName(foodInfoBean.getCombinationName());
                    combinationProduct.setHasRate(foodInfoBean.isHasRate());
                    combinationProduct.setRate(foodInfoBean.getRate());
                    combinationProduct.setPreferentialCount(foodInfoBean.getPreferentialCount());
                    // Creates the list when the bean has none, so the add below does not fail.
                    if(foodInfoBean.getCombinationProductList() == null){
                        foodInfoBean.setCombinationProductList(new ArrayList<CombinationResultData.CombinationData.CombinationProduct>());
                    }
                    foodInfoBean.getCombinationProductList().add(combinationProduct);
                    cartList.add(foodInfoBean);
                }
            } else{
                cartList.add(foodInfoBean);
            }
        }
        Log.e("size" , cartList.size() + "");
        return cartList;
    }

    /**
     * 把套餐按每个组拆成单独的条目
     */
    private static void sortToOne(FoodInfoBean foodInfoBean) {
        // Each group becomes its own bean with count 1 and a single group, so it is priced
        // separately against the quota. The merge step recombines equal beans afterward.
        for (int i = 0; i < foodInfoBean.groups.size() ; i++) {
            FoodInfoBean newFoodInfoBean = new FoodInfoBean(foodInfoBean.getSecondMenuPosition(), foodInfoBean.getFirstMenuPosition(),foodInfoBean.getId());
            newFoodInfoBean.setGroup(true);
            newFoodInfoBean.setCount(1);
            newFoodInfoBean.setTypeId(foodInfoBean.getTypeId());
            newFoodInfoBean.setPrice(foodInfoBean.getPrice());
            newFoodInfoBean.setFoodName(foodInfoBean.getFoodName());
            newFoodInfoBean.setPhotoPath(foodInfoBean.getPhotoPath());
            newFoodInfoBean.inventoryNum = foodInfoBean.inventoryNum;
            newFoodInfoBean.itemHasInventory  = foodInfoBean.itemHasInventory;
            newFoodInfoBean.groups.add(foodInfoBean.groups.get(i));
            newFoodInfoBean.setMealFee(foodInfoBean.getMealFee());
            orderDatasList.add(newFoodInfoBean);
        }
    }

    /**
     * Splits a plain item into one bean per distinct requirement selection and counts duplicates.
     * Requirements [A, B, A] give bean A with count 2 and bean B with count 1. An item with no
     * requirements is added as the same object, not a copy.
     */
    private static void sortByDiffrentRequirement(FoodInfoBean foodInfoBean) {
        List<SubmitListRequirement> submitListRequirements = foodInfoBean.getSubmitListRequirements();
        if(submitListRequirements == null || submitListRequirements.isEmpty()){
            orderDatasList.add(foodInfoBean);
            return;
        }
        List<Integer> tempPositionList = new ArrayList<>();
        for (int i = 0; i < submitListRequirements.size(); i++) {
            // This index was already folded into an earlier bean as a duplicate.
            if(tempPositionList.contains(i)){
                continue;
            }
            FoodInfoBean newFoodInfoBean = new FoodInfoBean(foodInfoBean.getSecondMenuPosition(), foodInfoBean.getFirstMenuPosition(),foodInfoBean.getId());
            newFoodInfoBean.setRequirements(foodInfoBean.getRequirements());
            newFoodInfoBean.setFoodName(foodInfoBean.getFoodName());
            newFoodInfoBean.getSubmitListRequirements().add(foodInfoBean.getSubmitListRequirements().get(i));
            newFoodInfoBean.setCount(1);
            newFoodInfoBean.setTypeId(foodInfoBean.getTypeId());
            newFoodInfoBean.inventoryNum = foodInfoBean.inventoryNum;
            newFoodInfoBean.setId(foodInfoBean.getId());
            newFoodInfoBean.setPrice(foodInfoBean.getPrice());
            newFoodInfoBean.setPhotoPath(foodInfoBean.getPhotoPath());
            newFoodInfoBean.setHashRequirement(foodInfoBean.isHashRequirement());
            newFoodInfoBean.itemHasInventory  = foodInfoBean.itemHasInventory;
            newFoodInfoBean.setGroup(false);
            newFoodInfoBean.setMealFee(foodInfoBean.getMealFee());
            if (foodInfoBean.isCombination()){
                newFoodInfoBean.setCombinationId(foodInfoBean.getCombinationId());
                newFoodInfoBean.setCombination(true);
                newFoodInfoBean.setCombinationName(foodInfoBean.getCombinationName());
            }
            orderDatasList.add(newFoodInfoBean);
            for (int j = i+1; j < submitListRequirements.size(); j++) {
                if(tempPositionList.contains(j)){
                    continue;
                }
                SubmitListRequirement submitListRequirement = submitListRequirements.get(j);
                // Duplicates are found by SubmitListRequirement.equals against the new bean's
                // first requirement.
                if (newFoodInfoBean.getSubmitListRequirements().get(0).equals(submitListRequirement)){
                    tempPositionList.add(j);
                    newFoodInfoBean.setCount(newFoodInfoBean.getCount() + 1);
                    newFoodInfoBean.getSubmitListRequirements().add(submitListRequirement);
                }
            }
        }
    }

    /**
     * Prices entries in orderDatasList order, so earlier entries take the discount quota first.
     * Group entries price groups.size() units at price plus the group total. Other entries price
     * their count at price plus a per-unit requirement extra.
     */
    private static void calculateCartList(FoodListDataBean.FoodListDatas.PreferentialForProduct preferentialForProducts){
        for (FoodInfoBean foodInfoBean : orderDatasList){
            if (foodInfoBean.isGroup()){
                foodInfoBean.cartPrice = calculateFoodInfoBeanPrice( preferentialForProducts,  foodInfoBean, foodInfoBean.groups.size(),  foodInfoBean.getPrice(),  foodInfoBean.getGroupTotalPrice(), foodInfoBean.getId());
            } else{
                // The requirement total is divided by count to get an extra amount per unit: a
                // total of 6.0 over 3 units gives 2.0 each.
                foodInfoBean.cartPrice = calculateFoodInfoBeanPrice( preferentialForProducts,  foodInfoBean, foodInfoBean.getCount(),  foodInfoBean.getPrice(),  foodInfoBean.getReuireTotalPrice()/foodInfoBean.getCount(), foodInfoBean.getId());
            }
        }
    }

    /**
     * Without discount data, the result is selectCount * (price + extraPrice) and nothing is
     * counted. Otherwise the quota is shared across entries with the same id. With remainingCount
     * 2, a first entry of 1 unit uses 1 of it, and a second entry of 3 units gets 1 discounted and
     * 2 at full price.
     */
    private static double calculateFoodInfoBeanPrice(FoodListDataBean.FoodListDatas.PreferentialForProduct preferentialForProducts, FoodInfoBean foodInfoBean , int selectCount , double price , double extraPrice , int id){
        double result = 0;
        if ( preferentialForProducts == null || preferentialForProducts.productDisList == null){
            result = selectCount * (price + extraPrice );
        }else{
            // Entries for this id that were priced earlier in this pass already used part of the
            // quota.
            Integer hasUseTime = preferentialTimes.get(id);
            if(hasUseTime == null) hasUseTime = 0;
            result = getCartProductPrice(preferentialForProducts.productDisList, foodInfoBean, id, (price + extraPrice),  selectCount, hasUseTime);
            // All selected units are counted, discounted or not, so the quota left for later
            // entries never goes up.
            hasUseTime += selectCount;
            preferentialTimes.put(id,hasUseTime);
        }
        return result;
    }
}
