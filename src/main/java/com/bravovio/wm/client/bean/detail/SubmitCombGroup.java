/*
 * Holds the dishes chosen in one custom or pick group and derives counts and prices from them.
 * Every method walks the products list, which must be non-null. getSelectedNum sums all counts,
 * two other methods filter by groupIndex or by index, and getCombGroupPrice picks a price source
 * using isDpc, then rounds the sum through NumberFormatUtil.formatPrice.
 */
package com.bravovio.wm.client.bean.detail;

import com.bravovio.wm.client.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 提交订单共性或定制区域   选择的菜肴
 */
public class SubmitCombGroup implements Serializable {
    public int gid;//定制id
    public List<SubmitProductCell> products;//选择的菜肴
    public String name;//菜肴名字
    public int type;//0选，1自选
    public boolean[] isNeedSelected;//自选时，需要选中菜肴时，数组相应索引值置成true
    private int num;// 总共选中了多少道自选商品
    public List<Integer> minNumList;//最小数
    public List<String> cellNameList;//菜肴名字

    /**
     * Adds the num of every cell, whatever its group; for example, nums 2 and 1 give 3.
     */
    public int getSelectedNum() {// 总共选中了多少
        int selectedNum = 0;
        for (SubmitProductCell cell : products) {
            selectedNum += cell.num;
        }
        return selectedNum;
    }

    // 选中了某种定制下面某种菜肴的数量
    public int getCombSelectedNum(int cid) {
        // Sums num only for cells whose groupIndex equals cid, skipping null cells. For example,
        // cells (group 0, num 2), (group 1, num 1) and (group 0, num 3) with cid 0 give 5.
        int selectedNum = 0;
        for (SubmitProductCell cell : products) {
            if (cell == null)
                continue;
            if (cell.groupIndex == cid)
                selectedNum += cell.num;
        }
        return selectedNum;
    }

    // 定制区域某个菜的数量
    public int getSelectNum(int pid) {
        // Matches on the cell's index field. If several cells match, the num of the last one is
        // returned rather than a sum; if none match, the result is 0.
        int num = 0;
        for (SubmitProductCell cell : products) {
            if (cell == null)
                continue;

            if (cell.index == pid) {
                num = cell.num;
            }
        }
        return num;
    }

    // 总共的价格
    public double getCombGroupPrice(boolean isDpc) {
        // Accumulates getTotalPrice when isDpc is true and getTotalPriceFromService otherwise,
        // skipping null cells, and then returns the formatted sum.
        double combGroupPrice = 0;
        for (SubmitProductCell cell : products) {
            if (cell == null)
                continue;

            if (isDpc)
                combGroupPrice += cell.getTotalPrice();
            else
                combGroupPrice += cell.getTotalPriceFromService();
        }
        return NumberFormatUtil.formatPrice(combGroupPrice);
    }
}
