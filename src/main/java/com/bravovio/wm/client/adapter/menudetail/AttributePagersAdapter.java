/*
 * Feeds a ViewPager one AttributeView page per entry of submitListRequirements, each built from
 * the shared requirements list, the shared submit list and its page index. Built pages are cached
 * by position so getCurrentView can reach them, and they leave the cache when the pager destroys
 * them.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.view.AttributeView;

import java.util.List;

public class AttributePagersAdapter extends PagerAdapter {
    private Context context;
    private List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements;
    private List<SubmitListRequirement> submitListRequirements;
    /**
     * Pages currently instantiated, keyed by pager position; an entry exists only between
     * instantiateItem and destroyItem for that position.
     */
    private SparseArray<AttributeView> viewSparseArray = new SparseArray<>();

    public AttributePagersAdapter(Context context, List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements, List<SubmitListRequirement> submitListRequirements) {
        this.context = context;
        this.requirements = requirements;
        this.submitListRequirements = submitListRequirements;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        viewSparseArray.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AttributeView view = viewSparseArray.get(position, null);
        if (view == null) {
            view = new AttributeView(context, requirements, submitListRequirements, position);
            viewSparseArray.put(position, view);
        }
        // Each attach refreshes the page with true, whether the page was just built or reused from
        // the cache.
        view.refreshView(true);
        container.addView(view);
        final AttributeView finalView = view;
        // Posted so the scroll runs on a later pass of the UI thread, after the page has been
        // added to the container.
        view.post(new Runnable() {
            @Override
            public void run() {
                finalView.scrollViewToTop();
            }
        });
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages,
        // which also empties and refills the cache.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The page count follows submitListRequirements, not requirements.
        return submitListRequirements.size();
    }

    /**
     * Returns null for a position whose page is not currently instantiated.
     */
    public AttributeView getCurrentView(int position) {
        return viewSparseArray.get(position, null);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
