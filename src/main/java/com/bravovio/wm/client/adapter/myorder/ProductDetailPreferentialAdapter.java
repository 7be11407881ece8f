/*
 * Lists the price adjustments of an order detail as rows, each with a title and a signed dollar
 * amount, read from maps keyed "content" and "price". getCount also toggles a separator view
 * passed in by the caller, showing it only when there are rows, so the line follows the list each
 * time the ListView asks for the count.
 */
package com.bravovio.wm.client.adapter.myorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.util.NumberFormatUtil;

import java.util.HashMap;
import java.util.List;

public class ProductDetailPreferentialAdapter extends BaseAdapter {
    private List<HashMap<String, String>> preferentialsText;
    private Context mContext;
    private View line;

    public ProductDetailPreferentialAdapter(Context mContext, List<HashMap<String, String>> preferentialsText, View line) {
        this.mContext = mContext;
        this.preferentialsText = preferentialsText;
        this.line = line;
    }

    @Override
    public int getCount() {
        // A null list returns 0 without changing the line's visibility.
        if (preferentialsText != null) {
            return getCountAndShowLine(preferentialsText.size());
        } else {
            return 0;
        }
    }

    /**
     * 获取数量，且显示线
     *
     * @param count
     * @return
     */
    private int getCountAndShowLine(int count) {
        // Because this runs from getCount, the line's visibility changes as a side effect of every
        // count query; a zero or negative count hides the line and returns 0.
        if (count > 0) {
            line.setVisibility(View.VISIBLE);
            return count;
        } else {
            line.setVisibility(View.GONE);
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return preferentialsText.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no state carries
        // over from another row.
        ViewHolder viewHodler = new ViewHolder();
        View subView = LayoutInflater.from(mContext).inflate(R.layout.adapter_order_detail_preferential, null);
        viewHodler.layout_marketing = subView.findViewById(R.id.layout_marketing);
        viewHodler.content = subView.findViewById(R.id.item_title);
        viewHodler.price = subView.findViewById(R.id.item_price);
        subView.setTag(viewHodler);
        HashMap<String, String> map = preferentialsText.get(position);
        viewHodler.content.setText(map.get("content"));
        // The map value must parse as a float; a missing key or non-numeric text makes parseFloat
        // throw.
        float price = Float.parseFloat(map.get("price")); // 可能有负号
        String priceText;
        // A zero price is hidden but keeps its space. Otherwise the absolute value is formatted
        // and a minus sign added back, so for example -3.5 becomes "-$" followed by isInt(3.5).
        if (price == 0) {
            viewHodler.price.setVisibility(View.INVISIBLE);
        } else {
            priceText = "$" + NumberFormatUtil.isInt(Math.abs(price));
            if (price < 0) {
                priceText = "-" + priceText;
            }
            viewHodler.price.setText(priceText);
        }
        return subView;
    }

    private class ViewHolder {
        private LinearLayout layout_marketing;
        private TextView content, price;
    }
}
