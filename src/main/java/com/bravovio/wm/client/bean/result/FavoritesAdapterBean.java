/*
 * Lays out one category as adapter rows: position 0 returns this bean as the header, and each
 * later position maps to list.get(position - 1).
 */
package com.bravovio.wm.client.bean.result;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapterBean {


    public String mCategoryName;
    public List<FavoritesBean.Favorite> list;

    public FavoritesAdapterBean() {
        list = new ArrayList<>();
    }

    public Object getItem(int position) {
        if (position == 0) {
            return this;
        } else {
            return list.get(position - 1);
        }
    }

    /**
     * Counts the header row too, so an empty list still gives 1.
     */
    public int getItemCount() {
        return list.size() + 1;
    }
}
