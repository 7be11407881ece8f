/*
 * Holds the selections of one set meal, split into main areas and an optional extension area, plus
 * a rate flag and a rate factor. getTotalPrice sums getCombGroupPrice over the groups of both.
 */
package com.bravovio.wm.client.bean.detail;

import com.bravovio.wm.client.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 提交订单 套餐的已购买的商品信息
 */

public class SubmitGroupCell implements Serializable {
    //选择的自选，定制
    public List<SubmitMainArea> mains;
    //选择的扩展区域
    public SubmitExArea exArea;
    public boolean hasRate = false;
    /**
     * Starts at 1 with hasRate set to false; getTotalPrice reads neither field.
     */
    public float rate = 1;

    /**
     * Main areas count only when mains is non-empty, and then each area's groups list must be
     * non-null. The extension area counts only when it and its groups list exist and that list is
     * non-empty. The sum is formatted once more at the end, after each group has already been
     * formatted.
     */
    public double getTotalPrice(boolean isDpc) {
        double price = 0;
        if (mains != null && mains.size() > 0) {
            for (SubmitMainArea mainArea : mains) {
                for (SubmitCombGroup group : mainArea.groups) {
                    price += group.getCombGroupPrice(isDpc);
                }
            }
        }
        if (exArea != null && exArea.groups != null && exArea.groups.size() > 0) {
            for (SubmitCombGroup group : exArea.groups) {
                price += group.getCombGroupPrice(isDpc);
            }
        }
        return NumberFormatUtil.formatPrice(price);
    }

    @Override
    public String toString() {
        return "SubmitGroupCell{" +
                "mains=" + mains +
                ", exArea=" + exArea +
                ", hasRate=" + hasRate +
                ", rate=" + rate +
                '}';
    }
}
