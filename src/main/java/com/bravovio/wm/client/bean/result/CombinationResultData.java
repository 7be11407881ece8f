/*
 * Models a response made of a status code, a message and a payload that pairs a tree of
 * combination types with a list of candidate products. Each CombinationProduct joins a product id
 * and a Product snapshot with selection state: a selected flag and count, the chosen requirement
 * groups, a rate with its hasRate flag, and inventory counters. getReuireTotalPrice walks the
 * chosen requirement groups down to their RequirementItem entries, adds up the surcharges and
 * passes the sum through NumberFormatUtil.formatPrice. CombinationType nests further
 * CombinationType lists through items, so the types form a tree of any depth.
 */
package com.bravovio.wm.client.bean.result;

import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitRequirementCell;
import com.bravovio.wm.client.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CombinationResultData implements Serializable {
    private int status;
    private String msg;//提示信息
    private CombinationData data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CombinationData getData() {
        return data;
    }

    public void setData(CombinationData data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be built without an outer CombinationResultData; it keeps the
     * type tree and the product list side by side, and a product points at its type only through
     * the string combinationTypeKey, not by reference.
     */
    public static class CombinationData implements Serializable {
        private List<CombinationType> types;
        private List<CombinationProduct> products;

        public List<CombinationType> getTypes() {
            return types;
        }

        public void setTypes(List<CombinationType> types) {
            this.types = types;
        }

        public List<CombinationProduct> getProducts() {
            return products;
        }

        public void setProducts(List<CombinationProduct> products) {
            this.products = products;
        }

        /**
         * Static nested class, so instances need no enclosing CombinationData. Without any setter
         * calls a new instance has nothing selected, a count of 0, an empty requirement list, a
         * rate of 1 with hasRate false, and no inventory used.
         */
        public static class CombinationProduct implements Serializable {
            private String combinationTypeKey;
            private int productId;
            private Product product;
            private int selectCount = 0;
            private boolean isSelect = false;
            /**
             * Starts as an empty list, so getReuireTotalPrice on a fresh instance sums nothing;
             * setSelectRequirement may still store null, and that method checks for null before
             * looping.
             */
            private List<SubmitListRequirement> selectRequirement = new ArrayList<>();
            private boolean hasRate = false;
            /**
             * Defaults to 1 and is paired with hasRate, which starts false; the two are set
             * independently through their setters.
             */
            private float rate = 1;
            private int preferentialCount;
            private int usedInventoryCount = 0;

            public int getUsedInventoryCount() {
                return usedInventoryCount;
            }

            public void setUsedInventoryCount(int usedInventoryCount) {
                this.usedInventoryCount = usedInventoryCount;
            }

            public boolean isHasRate() {
                return hasRate;
            }

            public void setHasRate(boolean hasRate) {
                this.hasRate = hasRate;
            }

            public int getPreferentialCount() {
                return preferentialCount;
            }

            public void setPreferentialCount(int preferentialCount) {
                this.preferentialCount = preferentialCount;
            }

            public float getRate() {
                return rate;
            }

            public void setRate(float rate) {
                this.rate = rate;
            }

            /**
             * Sums the add-on prices of the chosen options by walking each SubmitListRequirement,
             * each of its propertys cells and each RequirementItem in those cells. An item with a
             * non-null getDefaultNum adds getAlterPrice, or nothing if that is null; any other
             * item adds its price. Example: item A (price 2, no default num), item B (price 3,
             * default num set, alterPrice 1.5) and item C (price 0) give 2 + 1.5 = 3.5 before
             * formatting. A null selectRequirement gives formatPrice(0), while a null propertys or
             * items list throws NullPointerException.
             */
            public double getReuireTotalPrice() {
                double requrePrice = 0;
                if (selectRequirement!=null){
                    for (SubmitListRequirement submitListRequirement : selectRequirement){
                        for (SubmitRequirementCell requirementCell : submitListRequirement.propertys) {
                            for (RequirementItem requirementItem : requirementCell.items) {
                                // The price filter runs before the default-num check, so an item
                                // whose price is zero or below adds nothing, even if it has an
                                // alterPrice.
                                if(requirementItem.price > 0) {
                                    if (requirementItem.getDefaultNum() != null) { //如果是多选，则只有超出默认值才计算加价
                                        if (requirementItem.getAlterPrice() != null){
                                            requrePrice += requirementItem.getAlterPrice();
                                        }
                                    } else {
                                        requrePrice += requirementItem.price;
                                    }
                                }
                            }
                        }
                    }
                }
                // Every path, including the null and empty cases, goes through
                // NumberFormatUtil.formatPrice, so the caller never gets the raw double sum.
                requrePrice = NumberFormatUtil.formatPrice(requrePrice);
                return requrePrice;
            }

            public List<SubmitListRequirement> getSelectRequirement() {
                return selectRequirement;
            }

            public void setSelectRequirement(List<SubmitListRequirement> selectRequirement) {
                this.selectRequirement = selectRequirement;
            }

            public int getSelectCount() {
                return selectCount;
            }

            public void setSelectCount(int selectCount) {
                this.selectCount = selectCount;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }

            public String getCombinationTypeKey() {
                return combinationTypeKey;
            }

            public void setCombinationTypeKey(String combinationTypeKey) {
                this.combinationTypeKey = combinationTypeKey;
            }

            public int getProductId() {
                return productId;
            }

            public void setProductId(int productId) {
                this.productId = productId;
            }

            public Product getProduct() {
                return product;
            }

            public void setProduct(Product product) {
                this.product = product;
            }

            /**
             * Static nested snapshot of a product's names, price, images, brand, display color,
             * status flags and inventory. Its requirements use the Requirement type from
             * FoodListDataBean's menu Product, so both models share one requirement shape.
             */
            public static class Product implements Serializable {
                private boolean isMinPrice;
                private String name;
                private String nameEn;
                private double price;
                private String desc;
                private String extDesc;
                private String image1;
                private String image2;
                private String logo;
                private String aliasName;
                private int uid;
                private int brandId;
                private String productColor;

                /**
                 * Boolean fields named with an is prefix have getters of the same name and setters
                 * without the prefix, for example isSoldOut with setSoldOut(boolean).
                 */
                private boolean isGroup;
                private boolean isInServiceTime;
                private boolean isSoldOut;
                private boolean hasInventory;
                private int inventoryNum;
                private boolean isPreferential;
                private boolean isRequirement;
                /**
                 * Stays null until setRequirements is called, so code that iterates it on a fresh
                 * Product must check for null first.
                 */
                private List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements;

                public String getNameEn() {
                    return nameEn;
                }

                public void setNameEn(String nameEn) {
                    this.nameEn = nameEn;
                }

                public int getUid() {
                    return uid;
                }

                public void setUid(int uid) {
                    this.uid = uid;
                }

                public List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> getRequirements() {
                    return requirements;
                }

                public void setRequirements(List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements) {
                    this.requirements = requirements;
                }

                public boolean isRequirement() {
                    return isRequirement;
                }

                public void setRequirement(boolean requirement) {
                    isRequirement = requirement;
                }

                public boolean isPreferential() {
                    return isPreferential;
                }

                public void setPreferential(boolean preferential) {
                    isPreferential = preferential;
                }

                public boolean isHasInventory() {
                    return hasInventory;
                }

                public void setHasInventory(boolean hasInventory) {
                    this.hasInventory = hasInventory;
                }

                public int getInventoryNum() {
                    return inventoryNum;
                }

                public void setInventoryNum(int inventoryNum) {
                    this.inventoryNum = inventoryNum;
                }

                public boolean isSoldOut() {
                    return isSoldOut;
                }

                public void setSoldOut(boolean soldOut) {
                    isSoldOut = soldOut;
                }

                public boolean isInServiceTime() {
                    return isInServiceTime;
                }

                public void setInServiceTime(boolean inServiceTime) {
                    isInServiceTime = inServiceTime;
                }

                public boolean isGroup() {
                    return isGroup;
                }

                public void setGroup(boolean group) {
                    isGroup = group;
                }

                public String getProductColor() {
                    return productColor;
                }

                public void setProductColor(String productColor) {
                    this.productColor = productColor;
                }

                public String getLogo() {
                    return logo;
                }

                public void setLogo(String logo) {
                    this.logo = logo;
                }

                public String getImage2() {
                    return image2;
                }

                public void setImage2(String image2) {
                    this.image2 = image2;
                }

                public String getImage1() {
                    return image1;
                }

                public void setImage1(String image1) {
                    this.image1 = image1;
                }

                public String getExtDesc() {
                    return extDesc;
                }

                public void setExtDesc(String extDesc) {
                    this.extDesc = extDesc;
                }

                public String getDesc() {
                    return desc;
                }

                public void setDesc(String desc) {
                    this.desc = desc;
                }

                public double getPrice() {
                    return price;
                }

                public void setPrice(double price) {
                    this.price = price;
                }

                public boolean isMinPrice() {
                    return isMinPrice;
                }

                public void setMinPrice(boolean minPrice) {
                    isMinPrice = minPrice;
                }

                public String getAliasName() {
                    return aliasName;
                }

                public void setAliasName(String aliasName) {
                    this.aliasName = aliasName;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getBrandId() {
                    return brandId;
                }

                public void setBrandId(int brandId) {
                    this.brandId = brandId;
                }
            }
        }

        /**
         * Unlike its sibling classes this is an inner (non-static) class, so each instance holds a
         * reference to an enclosing CombinationData and cannot be created without one.
         */
        public class CombinationType implements Serializable {
            private String name;
            private String nameEn;
            /**
             * Child types of the same class, which makes the types a tree; it stays null unless
             * set, so leaf nodes may hold null rather than an empty list.
             */
            private List<CombinationType> items;
            private boolean isSelect;
            private int uid;

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getNameEn() {
                return nameEn;
            }

            public void setNameEn(String nameEn) {
                this.nameEn = nameEn;
            }

            public List<CombinationType> getItems() {
                return items;
            }

            public void setItems(List<CombinationType> items) {
                this.items = items;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }
        }
    }
}
