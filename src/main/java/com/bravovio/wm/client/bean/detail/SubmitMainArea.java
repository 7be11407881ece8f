/*
 * Main-area selections for order submission: the area id, its name and the chosen custom or pick
 * groups.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

/**
 * 提交订单主区域已选商品数据
 */
public class SubmitMainArea implements Serializable {
    public int mid;//主区域id
    public String name;//主区域名字
    //选择的共性或定制
    public List<SubmitCombGroup> groups;
}
