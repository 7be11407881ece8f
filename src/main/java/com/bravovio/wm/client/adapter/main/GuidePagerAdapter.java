package com.bravovio.wm.client.adapter.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.wm.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: three pages (GuidePageActivity has three dots); the last page's button calls
 * LastCallback.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private static final int[] PAGE_TEXTS = {R.string.guide_page_1, R.string.guide_page_2, R.string.guide_page_3};

    private List<View> pages = new ArrayList<View>();
    private LastCallback lastCallback;

    public GuidePagerAdapter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < PAGE_TEXTS.length; i++) {
            View page = inflater.inflate(R.layout.guide_page_item, null);
            ((TextView) page.findViewById(R.id.guide_page_text)).setText(PAGE_TEXTS[i]);
            if (i == PAGE_TEXTS.length - 1) {
                View start = page.findViewById(R.id.guide_page_start);
                start.setVisibility(View.VISIBLE);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lastCallback != null)
                            lastCallback.invoke();
                    }
                });
            }
            pages.add(page);
        }
    }

    public void setLastCallback(LastCallback lastCallback) {
        this.lastCallback = lastCallback;
    }

    /** Drops the pages and the callback when the activity goes. */
    public void destory() {
        pages.clear();
        lastCallback = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface LastCallback {
        void invoke();
    }
}
