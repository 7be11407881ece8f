/*
 * Lists promotion groups; each row shows the group's title, a coupon icon, a divider, and the
 * group's items in a nested MovieLayout backed by a new PreferentialItemsItemAdatper. An item
 * click in any group is passed up unchanged to onItemSelectListener with the group's pid, the item
 * index, the group's selectType and the requested state.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.PreferentialDataPres;
import com.bravovio.wm.client.util.TimeStringUtil;
import com.bravovio.wm.client.view.MovieLayout;

import java.util.List;

public class PreferentialItemsAdatper extends BaseAdapter {
    private Context mContext;
    private List<PreferentialDataPres> data;
    private OnItemSelectListener onItemSelectListener;

    /**
     * Must be set before any item is clicked, because the forwarding listener calls it without a
     * null check.
     */
    public void setOnItemClick(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    public PreferentialItemsAdatper(Context mContext, List<PreferentialDataPres> data) {
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * Does not notify; call notifyDataSetChanged afterwards for the list to redraw.
     */
    public void setData(List<PreferentialDataPres> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (data != null)
            return data.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated once and their children cached in a ViewHolder stored as the tag, so
        // recycled views skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_preferential_item, null);
            viewHolder.layout_item = (MovieLayout) convertView.findViewById(R.id.pre_item_preferential);
            viewHolder.type = (TextView) convertView.findViewById(R.id.preferential_type);
            viewHolder.type_img = (ImageView) convertView.findViewById(R.id.preferential_type_image);
            viewHolder.line = convertView.findViewById(R.id.preferential_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PreferentialDataPres preferentialDataPres = data.get(position);
        // The English title is used only when langType is 2 and titleEng is not blank; otherwise
        // the default title is shown.
        if (GlobalValues.instans.langType == 2 && !TimeStringUtil.isBlank(preferentialDataPres.titleEng)) {
            viewHolder.type.setText(preferentialDataPres.titleEng);
        } else {
            viewHolder.type.setText(preferentialDataPres.title);
        }
        viewHolder.type_img.setImageResource(R.drawable.coupon);
        // Clears children left from the group this recycled view showed before.
        viewHolder.layout_item.removeAllViews();
        // A fresh nested adapter is built on every getView, so its items always come from the
        // current group.
        PreferentialItemsItemAdatper adatper = new PreferentialItemsItemAdatper(mContext, preferentialDataPres.items, preferentialDataPres.pid, preferentialDataPres.selectType);
        adatper.notifyDataSetChanged();
        viewHolder.layout_item.setAdapter(adatper);
        adatper.setOnItemClick(new PreferentialItemsItemAdatper.OnItemClickListener() {
            @Override
            public void OnItemClick(int pid, int index, byte selectType, boolean select) {
                onItemSelectListener.OnItemSelect(pid, index, selectType, select);
            }
        });
        // Only the last row hides its divider.
        if (getCount() - 1 == position) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView type;
        private ImageView type_img;
        private View line;
        private MovieLayout layout_item;
    }

    public interface OnItemSelectListener {
        void OnItemSelect(int pid, int index, byte selectType, boolean isSelect);
    }
}
