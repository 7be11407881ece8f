/*
 * Shows a shop's offer entries, grouped by title, where the title is one of three single-character
 * tags; rows with any other title are hidden. setData copies the entries into the adapter's own
 * list and counts how many entries carry each title. For each row, getView checks whether it is
 * the first entry of its title. Only that first row gets the matching drawable, and later rows
 * leave the image space blank. A separator view appears only when its title occurs more than once.
 * The first-of-title test scans earlier entries, so the result does not depend on the order in
 * which rows are drawn.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.ShopData;
import com.bravovio.wm.client.bean.result.ShopData.StoreData.Icons;
import com.bravovio.wm.client.constant.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商户优惠券列表适配器类
 * 
 */
public class ShopCouponsAdapter extends BaseAdapter {

    // 优惠券集合
    private ArrayList<ShopData.StoreData.Icons> data = new ArrayList<ShopData.StoreData.Icons>();
    private Context mContext;

    /**
     * These per-title totals are filled by setData, and work uses them only to decide whether the
     * separator is shown.
     */
    private byte huiCount = 0, quanCount = 0, fuCount = 0;
    /**
     * Set on every getView for a row of that title: 1 for the first row of that title in the list,
     * 2 for later rows. Only the first row of each title gets the image.
     */
    private byte showHui = 0, showQuan = 0, showFu = 0;

    public ShopCouponsAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null or empty list is ignored, and the previous entries stay. Otherwise the adapter's own
     * list is refilled in place. This method does not notify the adapter, so the caller must do
     * that for the list to redraw.
     */
    public void setData(ArrayList<ShopData.StoreData.Icons> data) {
        if (null != data && data.size() > 0) {
            this.data.clear();
            this.data.addAll(data);
            
            // Counters are reset before recounting so that repeated calls do not add onto earlier
            // totals.
            showHui = showQuan = showFu = 0;
            huiCount = quanCount = fuCount = 0;
            
            // For example, the titles 惠, 券, 惠 give huiCount 2, quanCount 1 and fuCount 0.
            for (Icons icon : this.data) {
                if (icon.title.equals("惠")) {
                    huiCount++;
                } else if (icon.title.equals("券")) {
                    quanCount++;
                } else if (icon.title.equals("付")) {
                    fuCount++;
                }
            }
            
            
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        View conView = null;
        // A new row is inflated and its holder is stored as the tag. A recycled row reuses its
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            conView = LayoutInflater.from(mContext).inflate(
                    R.layout.shop_coupons_itme, null);
            holder.icon = (ImageView) conView
                    .findViewById(R.id.shop_coupons_img);
            holder.line = (TextView) conView
                    .findViewById(R.id.shop_coupons_dian);
            holder.content = (TextView) conView
                    .findViewById(R.id.shop_coupons_content);
            conView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            conView = convertView;
        }

        Icons icons = data.get(position);
        // The row is made visible again first, because a recycled row may have been hidden for an
        // unknown title.
        conView.setVisibility(View.VISIBLE);
        if (icons.title.equals("惠")) {
            // With the titles 券, 惠, 券, position 2 finds 券 at position 0, so it gets index 2 and
            // its image is made invisible.
            showHui = (byte) (isFirst(position, "惠") ? 1 : 2);
            work(holder, showHui, huiCount, "hui", icons.state);
        } else if (icons.title.equals("券")) {
            showQuan = (byte) (isFirst(position, "券") ? 1 : 2);
            work(holder, showQuan, quanCount, "quan", icons.state);
        } else if (icons.title.equals("付")) {
            showFu = (byte) (isFirst(position, "付") ? 1 : 2);
            work(holder, showFu, fuCount, "fu", icons.state);
        } else {
            // A row whose title matches none of the three is hidden and its holder is left
            // unchanged.
            conView.setVisibility(View.GONE);
        }

        return conView;
    }

    /**
     * Returns true when no entry before this position has the same title. It scans from index 0 on
     * every call, so its cost grows with the position.
     */
    private boolean isFirst(int position, String title) {
        for (int i = 0; i < position; i++) {
            if (title.equals(data.get(i).title)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 
     * @param holder holder
     * @param index 当前类型中现在序号
     * @param size 此类型的总数
     * @param type 类型
     * @param content 文本
     */
    private void work(ViewHolder holder, byte index, byte size, String type, String content) {
        //第一个显示图片，其它的隐藏
        if (index <= 1) {
          //惠显示一张代金卷，券显示票券，付显示现金，其它类型拉网络图
            if (type.equals("hui")) {
                holder.icon.setImageResource(R.drawable.coupon);
            } else if (type.equals("quan")) {
                holder.icon.setImageResource(R.drawable.ticket);
            } else if (type.equals("fu")) {
                holder.icon.setImageResource(R.drawable.pay);
            } else {
                ImageLoader.getInstance().displayImage(type, holder.icon, ImageOptions.options1);
            }
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the row.
            holder.icon.setVisibility(View.INVISIBLE);
        }
       //只有大于1个的才需要显示分隔点
        if (size > 1) {
            // The separator depends on the title's total count, so a title with a single entry,
            // such as quanCount 1, never shows it.
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }
        holder.content.setText(content);
        holder.content.setVisibility(View.VISIBLE);
    }

    /**
     * 缓存控件类
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView line;
        private TextView content;
    }
}
