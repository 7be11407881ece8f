/*
 * Splits favorited stores into an available list and a not-available list, both created empty in
 * the constructor so callers can add to them without null checks. Each Favorite carries a store's
 * status, name, icon, tip text, delivery time and distance, fees, supported delivery types and a
 * success-ratio band, with its icons nested as IconInfo entries.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoritesBean {


    public List<Favorite> availableList;
    public List<Favorite> notAvailableList;

    public FavoritesBean() {
        availableList = new ArrayList<>();
        notAvailableList = new ArrayList<>();
    }

    /**
     * Inner class, so each instance needs an enclosing FavoritesBean.
     */
    public class Favorite implements Serializable {

        public int storeId;
        public byte storeStatus;//门店状态（0已打烊 1正常）
        public String storeName;
        public int taste;
        public String iconPath;//图标地址
        public String appTip; //appTip提示文字
        public int speed;//配送全程时间 单位分钟
        public int distance;//距离 单位米
        public List<Integer> deliveryTypes;//支持的配送方式 1代表外卖单 2代表预约单
        public double startDeliveryFee;//起送费
        public int startDeliveryType; //上述起送费对应的配送方式
        public double deliveryFee;//配送费
        public int salesType;//预计售卖方式(1-外送 2-配送+外送 3-暂停营业)
        public int startDeliveryItem;//1:元，2：件
        public List<IconInfo> icons;
        public int successRatioType;   //1:91%以上，2：81%到90%，3：80%及以下


        public class IconInfo implements Serializable {
            public String iconPath;
            public String title;
            public String state;
        }
    }
}
