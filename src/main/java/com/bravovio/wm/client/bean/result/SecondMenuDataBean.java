/*
 * Response with status, message and the SmallMenu entries of a second-level menu.
 */
package com.bravovio.wm.client.bean.result;

import java.util.List;

public class SecondMenuDataBean {

    public String msg;
    public int status;
    public List<FoodListDataBean.FoodListDatas.SmallMenu> data;
}
