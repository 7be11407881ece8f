/*
 * Carries the home page carousel response: an integer status and message, plus a payload holding
 * advertisement slots and discounted stores. Each level is a non-static inner class, so every
 * payload, store and advertisement object keeps a reference to the object that encloses it.
 * Serializing any of them also writes that enclosing object, and Java serialization needs every
 * level of that chain to implement Serializable, as each one here does.
 */
package com.bravovio.wm.client.bean.result;

import com.bravovio.wm.client.bean.detail.PointTime;

import java.io.Serializable;
import java.util.List;

public class HomelunBoBean implements Serializable {
    /**
     * 主页的轮播数据
     */
    private static final long serialVersionUID = 415042222429677344L;

    public int status;
    public String msg;
    public LunBoData data;

    public class LunBoData implements Serializable {
        /**
         * 轮播广告和优惠商家类
         */
        private static final long serialVersionUID = 1L;
        /**
         * No initializer, so this list and favorableStores stay null until something assigns them.
         */
        public List<Advertising> advertisings;
        public List<FavorableStores> favorableStores;

        /**
         * Discounted store entry. jumpType starts at 2 (store detail) for an object built through
         * its constructor, while Advertising starts at 1 (brand detail).
         */
        public class FavorableStores implements Serializable {
            /**
             * An explicit no-arg constructor, but as an inner class it still needs an enclosing
             * LunBoData, as in data.new FavorableStores().
             */
            public FavorableStores() {
            }

            /**
             * 优惠商家类
             */
            private static final long serialVersionUID = 1L;
            /**
             * #商家ID
             */
            public int storeId;
            /**
             * 纬度
             */
            public double latitude;
            /**
             * 经度
             */
            public double longitude;
            /**
             * #LOGO网址
             */
            public String logoPath;
            /**
             * #图片网址
             */
            public String picPath;
            /**
             * 跳转类型 1品牌详情
             * 2商家详情
             * 3活动列表
             * 4资讯详情
             * 5 H5
             */
            public int jumpType = 2;

            /**
             * 送餐方式
             */
            //记得NULL啊
            public List<Integer> deliveryTypes;
            /**
             * 营业时间表
             */
            public List<PointTime> appointTimes;
        }

        /**
         * Advertisement slot. type is a byte, so the platform codes 0 to 4 sit well inside its
         * range of -128 to 127.
         */
        public class Advertising implements Serializable {
            public Advertising() {
            }

            /**
             * 广告位ID
             */
            public int aid;
            /**
             * 纬度
             */
            public double latitude;
            /**
             * 经度
             */
            public double longitude;
            /**
             * 广告位名称
             */
            public String name;
            /**
             * 图片网址
             */
            public String picPath;
            /**
             * 拓展参数
             */
            public String extData;
            /**
             * 權重
             */
            public int weight;
            /**
             * 投放终端，0-全部，1-android，2-ios，3-android h5, 4-ios h5
             */
            public byte type;
            /**
             * 跳转类型 (1:品牌详情) (2:商家详情 ) (3:活动列表) (4:资讯详情) (5: H5)
             */
            public int jumpType = 1;
        }
    }
}
