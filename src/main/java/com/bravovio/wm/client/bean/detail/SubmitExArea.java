/*
 * Extension-area selections for order submission: a name plus the groups of chosen dishes.
 */
package com.bravovio.wm.client.bean.detail;

import java.io.Serializable;
import java.util.List;

/**
 * 提交订单扩展区域已选商品数据
 */

public class SubmitExArea implements Serializable {
    //扩展区域名字
    public String name;
    public List<SubmitCombGroup> groups;

}
