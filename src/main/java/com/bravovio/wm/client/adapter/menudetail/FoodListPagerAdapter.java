/*
 * Supplies the pages of a ViewPager, one per first-level menu, each titled with that menu's name
 * and filled with a fragment from a FoodListFragmentFactory built on the same list.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.module.detail.FoodListFragmentFactory;

import java.util.List;

public class FoodListPagerAdapter extends FragmentStatePagerAdapter {
    private FoodListFragmentFactory mFactory;
    private List<FoodListDataBean.FoodListDatas.BigMenu> firstMenuLists;

    public FoodListPagerAdapter(FragmentManager fm, List<FoodListDataBean.FoodListDatas.BigMenu> firstMenuLists) {
        super(fm);
        mFactory = new FoodListFragmentFactory(firstMenuLists);
        this.firstMenuLists = firstMenuLists;
    }

    /**
     * Gives callers the same factory that creates the pages.
     */
    public FoodListFragmentFactory getFoodListFragmentFactoryFormViewpager() {
        return mFactory;
    }

    @Override
    public int getCount() {
        return this.firstMenuLists.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.firstMenuLists.get(position).name;
    }

    @Override
    public Fragment getItem(int index) {
        return mFactory.getFoodListFragment(index);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only delegates to FragmentStatePagerAdapter, which saves the fragment's state as the
        // page is removed.
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the ViewPager drop and re-create all pages
        // on each notifyDataSetChanged instead of keeping the old fragments.
        return POSITION_NONE;
    }
}
