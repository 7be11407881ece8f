/*
 * Models a store's menu response: a status, a message and a FoodListDatas payload. The payload
 * carries store-level delivery settings, service times, promotions and two menu lists: big holds
 * BigMenu categories and small holds SmallMenu categories, and both list the BigMenu.Product type.
 * A Product can carry Requirement groups whose entries are RequirementItem objects and whose
 * limits sit in a Rule; CombinationResultData's Product reuses this Requirement type. Every nested
 * class here is an inner (non-static) class, so each instance is tied to an instance of the class
 * around it, and Product.getName chooses the display name from a global language setting.
 */
package com.bravovio.wm.client.bean.result;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.bean.detail.ProductDiscountNewBean;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FoodListDataBean implements Serializable {
    public int status;
    public String msg;
    public FoodListDatas data;

    public class FoodListDatas implements Serializable {
        public int menuId;
        public boolean isInvoice;//是否可开具发票（true=可开）
        public String warmPrompt;//温馨提示语，选品无
        public int accuracy;//精确度（1：50米 2：500米）
        /**
         * Top-level categories, each carrying its own products list of BigMenu.Product.
         */
        public List<BigMenu> big;
        /**
         * Secondary categories whose products are also typed as BigMenu.Product, so one product
         * model serves both menu lists.
         */
        public List<SmallMenu> small;
        public String name;
        public List<Integer> deliveryType;//支持的配送方式，1:配送；2:自取（暂无）；3:外卖单
        public String currentTime;
        public boolean isWMAppoint;
        public String serviceTime; //原描述
        /**
         * PointTime is written with its full package name because it is not imported;
         * takeSelfTimes below uses the same type.
         */
        public List<com.bravovio.wm.client.bean.detail.PointTime> appointTimes;
        public List<com.bravovio.wm.client.bean.detail.PointTime> takeSelfTimes;
        public String address;
        public int payType;
        /**
         * Service-time flags keyed by Integer; Map.get returns null for an absent key, so unboxing
         * that result straight into a boolean throws NullPointerException.
         */
        public Map<Integer, Boolean> isInServiceTime;
        public boolean isServiceTime;  //是否配送时间内 true是 false否
        public boolean isLargeMenu;  //是否为打包配置 true是 false否
        public int currencyType;
        public String advertising;
        /**
         * Read together with startDeliveryItem: going by that field's comment, 1 makes this a
         * money amount and 2 an item count.
         */
        public double startDeliveryFee;//起送
        public int normalWaitTime;//准时单等待时间
        public int startDeliveryType; //1，外卖单；2，预约单；3：自提
        public int startDeliveryItem;//1:元，2：件
        public String appTip;
        public String disclaimer;
        public int readyTime;
        public String surchargeName;
        public int surchargeRate;
        /**
         * Delivery-fee discount rules for the store, one DeliveryCheapList entry per rule; null
         * when the response has none.
         */
        public List<DeliveryCheapList> deliveryCheapList;
        public PreferentialForProduct preferentialForProduct;
        public boolean isDispatch;//是否站点店铺
        /**
         * Same lookup rule as isInServiceTime: an absent key gives null, which throws when unboxed
         * to boolean, and isBusy below is a separate single flag.
         */
        public Map<Integer, Boolean> mapDeliveryTypeBusy;//店铺是否繁忙状态
        public boolean isBusy;

        public boolean isCollect;//是否支持合单
        public boolean isCanPreferential;//是否买单赠券，true=可用，false=不可用
        public boolean hasInventory;//店铺商品库存是否开启
        public double deliveryFee;//原接口中原配送费

        /**
         * One promotion's full configuration: its timing, eligibility, payment and channel limits
         * and threshold, plus lists of stores, images, discounted products, selectable items and
         * product ids.
         */
        public class PreferentialForProduct implements Serializable {
            public String title;
            public String startTime;
            public String endTime;
            public int maxCountPerDay;
            public int timeType;  //是否在指定时间点享受优惠（1-指定）
            public String timeContent;//指定的时间点 XX:XX-XX:XX
            public String sendType;//配送方式
            public boolean isFirstOrderPre;//是否可享首单优惠（true-可享）
            public int needType;//1：订单满x元，2订单购买x件商品
            public String putType; //投放渠道分类(all,scan,needcode,deliver)
            public String platformKey;//投放端（all-ios,android,外卖小程序）
            public int payType; //支付方式（0：全部支持，1：在线支付，2：货到付款）
            /**
             * The threshold that needType qualifies: going by needType's comment, 1 makes it an
             * order amount and 2 a count of items bought.
             */
            public double needConsumeMoney;
            public String content;
            public double value;
            public String extId;
            public int maxCountAllDay;
            public int type;
            public int version;
            public int cityId;
            public int status;
            public String createTime;
            public String updateTime;
            public int pid;
            public String advertising;
            public int selectType;             //类别(block-组合满减，均摊类型则为0或者0不传)
            public  String  icon;
            public String preCountStr;
            public List<Integer> storeIds;
            public List<String> storeNames;
            public List<Img> imgs;
            public List<ProductDis> productDisList;
            public int accuracy;
            public boolean isAppointTime;
            public List<String> brandNames; //如果为空，就不显示品牌名称
            public List<Channel> channels;//投放端
            public List<Item> items;
            public List<Integer> pids;

            public class Channel implements Serializable {
                public String platformKey;//投放端（all-ios,android,外卖小程序）
                public int clientType;//投放
            }

            /**
             * A selectable product or coupon entry; isForceChoice and isSelect are separate flags,
             * so an entry can be forced, preselected, both or neither.
             */
            public class Item implements Serializable {
                public int pid;
                public boolean isForceChoice;//是否强制选择商品
                public boolean isSelect;//默认是否被选中
                public String content;//商品名称或者优惠券名称
                public double price;//商品或优惠券的金额
                public boolean canPre;//优惠券是否支持参与活动（true=支持）
                public int couponId;//优惠券ID
                public int index;//第几个
                public int score;//积分
                public double rpPrice;//红包金额
                public double needConsumeMoney;//优惠券购买门槛
            }


            /**
             * A per-product discount entry with price, rate, score and remaining and total counts;
             * rate here is an int, while CombinationProduct keeps its rate as a float.
             */
            public class ProductDis implements Serializable {

                public int did;
                public int pid;
                public String preState;
                public double price;
                public int type;
                public int score;
                public int rate;
                public int remainingCount;
                public int count;
            }

            public class Img implements Serializable {

                public int storeId;
                public String storeName;
                public int preferentialId;

            }


        }

        /**
         * A delivery-fee discount rule; value and needConsumeMoney are floats, while
         * deliveryCheapRequire and deliveryCheapFee are doubles.
         */
        public class DeliveryCheapList implements Serializable {
            public int cityId;
            public byte type;
            public String title;
            public String startTime;
            public String endTime;
            public float value;
            public int needType;//1、订单满x元免运费，2、订单满x元立减y元
            public float needConsumeMoney;
            public int maxCountPerDay; //立减次数
            public List<Items> items;
            public String advertising;
            public int deliveryType;//1:外卖单2：预约单
            public int pid;//商品Id
            public List<ProductDiscountNewBean> productDiscount;
            public double deliveryCheapRequire;
            public double deliveryCheapFee;
            /**
             * A primitive int array, unlike the List<Integer> pids in PreferentialForProduct; it
             * stays null when not set.
             */
            public int[] pids;

            public class Items implements Serializable {
                public int index;
                public String content;
                public float price;
            }


        }

        /**
         * A top-level menu category with its own products; its status field has the same comment
         * as Product.status.
         */
        public class BigMenu implements Serializable {
            public int brandId;
            public int sortIndex;
            public String name;
            public String createTime;
            public String updateTime;
            public int uid;
            public int status;//是否支持结算下单的商品（1-支持   2-不支持）
            public int parentId;
            public int storeId;
            public List<Product> products;
            /**
             * A menu product. name and nameEn are private and read only through getName, while
             * every other field is public; inventory state is spread over hasInventory,
             * inventoryNum, isSoldOut and usedInventoryCount.
             */
            public class Product implements Serializable {
                public int bigTypeId;
                public boolean isInServiceTime;   //当前时间是否在商品可售时间内
                public boolean isMinPrice;    //是否包含活动价，false 不包含活动，true 如果有活动 价格为折扣后的价格
                public int uid;
                /**
                 * Private, and nameEn below has no getter of its own, so both are read through
                 * getName.
                 */
                private String name;
                private String nameEn;
                public int brandId;
                public String aliasName; //原name
                public int storeId;
                public String desc;
                public String extDesc;
                public String image1;
                public boolean hasInventory;  //是否开启商品库存功能
                public boolean isSoldOut;  //手动沽清状态
                public boolean isGroup;  //是否是单品组团 true是 false否
                /**
                 * Time windows as start and end strings; serviceTimeContent holds the matching
                 * display text, and the two lists are separate fields.
                 */
                public List<ServiceTime> serviceTimes;  //可用时间段
                public List<String> serviceTimeContent;  //可用时间段--中文
                public double price;
                public int status;//是否支持结算下单的商品（1-支持   2-不支持）
                public String image2;
                public String logo;
                public String updateTime;
                /**
                 * Requirement groups for this product; the isRequirement flag below is a separate
                 * field and is not derived from this list here.
                 */
                public List<Requirement> requirements;
                public boolean isRequirement;
                public int inventoryNum;
                public int smallTypeId;
                public float mealFee;
                public int menuId;
                public boolean isCombination;   //在一品多规模式下，如果设置为true,代表这是组合商品
                public String extId;   //产品的唯一ID
                public int sortIndex;
                public String createTime;
                public int serviceTimeType;//可用时间段限制方式 (1 - 营业时间限制   2 - 自定义时间限制)
                public int usedInventoryCount;//购物车使用数量
                /**
                 * 可售时间段
                 */
                public class ServiceTime implements Serializable {
                    /**
                     * 开始时间
                     */
                    public String startTime;
                    /**
                     * 结束时间
                     */
                    public String endTime;
                }

                /**
                 * requirement属性实体
                 */
                public class Requirement implements Serializable, Cloneable {
                    /**
                     * 必选和可选类型  1：必选，0：可选
                     */
                    public byte type;
                    /**
                     * 规则实体
                     */
                    public Rule rule;
                    /**
                     * requirement 主键Id
                     */
                    public int uid;
                    /**
                     * 是否多选
                     */
                    public boolean isSingleRadio;
                    /**
                     * 标题
                     */
                    public String title;
                    /**
                     * 是否需要选择
                     */
                    public boolean isNeedSelected;



                    /**
                     * The entries of this group; cloneRequirement copies only this reference, so a
                     * clone shares the same list and RequirementItem objects.
                     */
                    public List<RequirementItem> items;


                    /**
                     * Makes a shallow copy with Object.clone: primitive and String fields are
                     * copied, but rule and items stay shared with the original, so changing the
                     * clone's list or Rule also changes the original. As an inner class, the copy
                     * keeps the same enclosing Product. It returns null only after catching
                     * CloneNotSupportedException, whose stack trace is printed.
                     */
                    public Requirement cloneRequirement() {
                        try {
                            return (Requirement) this.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    /**
                     * 属性规则实体
                     */
                    public class Rule implements Serializable, Cloneable {
                        /**
                         * 规则类型
                         */
                        private int type;
                        /**
                         * 多少份
                         */
                        private int num;

                        public int getType() {
                            return type;
                        }

                        public void setType(int type) {
                            this.type = type;
                        }

                        public int getNum() {
                            return num;
                        }

                        public void setNum(int num) {
                            this.num = num;
                        }
                    }
                }
                /**
                 * Returns nameEn only when GlobalValues.instans.langType equals 2 and
                 * TimeStringUtil.isBlank reports nameEn as not blank. In every other case,
                 * including a blank nameEn, it falls back to name, which may itself be null.
                 */
                public String getName(){
                    // The global language setting is read on every call, so the same product can
                    // return a different name after langType changes.
                    if (GlobalValues.instans.langType==2 && !TimeStringUtil.isBlank(nameEn)){
                        return nameEn;
                    }
                    return name;

                }
            }

        }

        /**
         * A secondary category whose products reuse BigMenu.Product; since that is an inner class
         * of BigMenu, each product instance belongs to some BigMenu instance even when listed
         * here.
         */
        public class SmallMenu implements Serializable {
            public int sortIndex;
            public String createTime;
            public String updateTime;
            public int uid;
            public int status;
            public int brandId;
            public int parentId;
            public int storeId;
            public String name;
            public List<BigMenu.Product> products;
        }
    }



}
