/*
 * Renders the items of one promotion group, each with its text, a select icon and a sold-out
 * label. The icon shows as on for a selected or force-choice item and is hidden for an item that
 * cannot be chosen or is sold out. A click on the icon reports the group pid, the item index, the
 * group selectType and the opposite of the item's current isSelect to the listener. The item data
 * is not changed here, so the icon changes only when the item is drawn again.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.GlobalValues;
import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.PreferentialDataPresItems;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.util.List;

public class PreferentialItemsItemAdatper extends BaseAdapter {
    private Context mContext;
    private List<PreferentialDataPresItems> preferentialItems;
    private int pid;
    private byte selectType;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Package-private, so only classes in this package, such as PreferentialItemsAdatper, can
     * create it; pid and selectType belong to the group and are sent with every click.
     */
    PreferentialItemsItemAdatper(Context mContext, List<PreferentialDataPresItems> preferentialItems, int pid, byte selectType) {
        this.mContext = mContext;
        this.preferentialItems = preferentialItems;
        this.pid = pid;
        this.selectType = selectType;
    }

    @Override
    public int getCount() {
        return preferentialItems.size();
    }

    @Override
    public Object getItem(int position) {
        return preferentialItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_preferential_item_item, null);
            viewHolder.tv_info = (TextView) convertView.findViewById(R.id.preferential_item_tv_title);
            // Saves the layout's original text colors so a recycled row whose previous item was
            // greyed out can be restored.
            viewHolder.defaultTextColors = viewHolder.tv_info.getTextColors();
            viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.preferential_item_iv_select);
            viewHolder.textViewSoldOut = (TextView) convertView.findViewById(R.id.textViewSoldOut);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PreferentialDataPresItems item = preferentialItems.get(position);

        // Same language rule as the group title: English only when langType is 2 and contentEng is
        // not blank.
        if (GlobalValues.instans.langType == 2 && !TimeStringUtil.isBlank(item.contentEng)) {
            viewHolder.tv_info.setText(item.contentEng);
        } else {
            viewHolder.tv_info.setText(item.content);
        }
        viewHolder.iv_select.setVisibility(View.VISIBLE);
        if (item.isSelect)
            viewHolder.iv_select.setImageResource(R.drawable.btn_login_on);
        else
            viewHolder.iv_select.setImageResource(R.drawable.btn_login_off);
        // A force-choice item always shows as on, whatever its isSelect value.
        if (item.isForceChoice)
            viewHolder.iv_select.setImageResource(R.drawable.btn_login_on);
        if (!item.canPre) {
            // Items that cannot be chosen hide the icon and grey out their text.
            viewHolder.iv_select.setVisibility(View.GONE);
            viewHolder.tv_info.setTextColor(mContext.getResources().getColor(R.color.pref_noselect));
        } else {
            // Restores the saved colors, since this view may have shown a greyed-out item before.
            viewHolder.tv_info.setTextColor(viewHolder.defaultTextColors);
        }
        viewHolder.iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Force-choice items cannot be toggled, so clicks on them are ignored.
                if (item.isForceChoice) {
                    return;
                }
                ImageView imageView = (ImageView) v;
                // Sends the toggled state: an item with isSelect false requests true; the listener
                // must already be set, since it is called without a null check.
                boolean isSelect = !item.isSelect;
                onItemClickListener.OnItemClick(pid, item.index, selectType, isSelect);
            }
        });
        // This runs last and decides the icon's final visibility: only an item that can be chosen
        // and is not sold out shows it.
        if (item.isSoldOut) {
            viewHolder.iv_select.setVisibility(View.GONE);
            viewHolder.textViewSoldOut.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_select.setVisibility(item.canPre ? View.VISIBLE : View.GONE);
            viewHolder.textViewSoldOut.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_info;
        private ColorStateList defaultTextColors;
        private ImageView iv_select;
        private TextView textViewSoldOut;
    }

    interface OnItemClickListener {
        void OnItemClick(int pid, int index, byte selectType, boolean isSelect);
    }
}
