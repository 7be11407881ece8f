/*
 * Lists the items of an order on a detail screen: name, quantity, chosen options, combo contents,
 * unit price, line total and any remaining limited discount. init stores the cells, the discount
 * list, the currency prefix and the accuracy, then calculate writes each cell's minorTotal through
 * getOrderTotalPrice, so totals are computed when data is set rather than on each bind. getView
 * fills a recycled row. For a cell with groups, setPackageListView rebuilds the package container
 * by walking groups, main areas, combo groups and extension areas, adding a row per product from
 * createProductRelativeLayout.
 */
package com.bravovio.wm.client.adapter.myorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.ProductDiscountNewBean;
import com.bravovio.wm.client.bean.detail.SubmitCombGroup;
import com.bravovio.wm.client.bean.detail.SubmitGroupCell;
import com.bravovio.wm.client.bean.detail.SubmitMainArea;
import com.bravovio.wm.client.bean.detail.SubmitOrderCell;
import com.bravovio.wm.client.bean.detail.SubmitProductCell;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.TimeStringUtil;

import java.util.List;

public class ProductDetailAdapter extends BaseAdapter {
    private List<SubmitOrderCell> orderCells;
    private Context mContext;
    /**
     * This prefix is placed before every price the adapter shows, in the unit price, line total,
     * discount and product rows.
     */
    private String currency_type;
    private List<ProductDiscountNewBean> productDisList;
    private int accuracy;

    public ProductDetailAdapter(Context context, List<SubmitOrderCell> cells, List<ProductDiscountNewBean> productDisList, String curencyType, int accuracy) {
        super();
        init(context, cells, productDisList, curencyType, accuracy);
    }

    /**
     * init can be called again to swap data, and it recomputes totals each time, writing
     * minorTotal into the caller's cells. It does not notify the view itself.
     */
    public void init(Context context, List<SubmitOrderCell> cells, List<ProductDiscountNewBean> productDisList, String curencyType, int accuracy) {
        mContext = context;
        orderCells = cells;
        currency_type = curencyType;
        this.productDisList = productDisList;
        this.accuracy = accuracy;
        // This call must come after productDisList and accuracy are assigned, because calculate
        // reads both fields.
        calculate(cells);
    }

    /**
     * Stores each cell's total in its minorTotal field, which getView later rounds and shows. A
     * null list is skipped, and an empty one leaves the loop with nothing to do.
     */
    private void calculate(List<SubmitOrderCell> cells) {
        if (cells == null || cells.size() < 0) return;
        for (int i = 0; i < cells.size(); i++) {
            SubmitOrderCell obj = cells.get(i);
            obj.minorTotal = obj.getOrderTotalPrice(accuracy, productDisList);
        }
    }

    @Override
    public int getCount() {
        return orderCells.size();
    }

    @Override
    public Object getItem(int position) {
        return orderCells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every visibility and text is set on each call because rows are recycled; a branch that only
     * showed views would leave stale ones from another cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vh;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            vh = LayoutInflater.from(mContext).inflate(R.layout.ordermenulist_item, null);
            holder.tv_orderName = vh.findViewById(R.id.tv_item_ordername);
            holder.tv_num = vh.findViewById(R.id.tv_num);
            holder.ll_require_info = vh.findViewById(R.id.ll_require_info);
            holder.tv_item_require_info_rc = vh.findViewById(R.id.tv_item_require_info_radio_check);
            holder.tv_require_info = vh.findViewById(R.id.tv_item_require_info);
            holder.ll_order_pkg = vh.findViewById(R.id.ll_order_package);
            holder.tv_itemPriceText = vh.findViewById(R.id.tv_order_item_pirces_text);
            holder.tv_itemPrice = vh.findViewById(R.id.tv_order_item_pirces);
            holder.tv_totalPrice = vh.findViewById(R.id.tv_order_totalprice);

            holder.remainingCount = vh.findViewById(R.id.remainingCount);
            holder.discount = vh.findViewById(R.id.discount);
            vh.setTag(holder);
        } else {
            vh = convertView;
            holder = (ViewHolder) vh.getTag();
        }

        SubmitOrderCell cell = orderCells.get(position);
        holder.tv_orderName.setText(cell.name);
        holder.tv_num.setText(String.valueOf(cell.num));

        // All requirement views start hidden, and they are shown only when the cell has
        // requirements and at least one of the two texts is non-blank.
        holder.ll_require_info.setVisibility(View.GONE);
        holder.tv_item_require_info_rc.setVisibility(View.GONE);
        holder.tv_require_info.setVisibility(View.GONE);

        if (cell.listRequirements != null && cell.listRequirements.size() > 0) {
            // getRequireText returns two strings: index 0 goes into the radio/check view together
            // with the quantity, and index 1 goes into the other-requirements view.
            String[] requireText = cell.getRequireText(currency_type);
            String rc = requireText[0];
            String other = requireText[1];

            boolean showRc = false, showOther = false;

            // Text made only of whitespace counts as empty, so for example "  " keeps that view
            // hidden.
            if (rc != null && rc.trim().length() > 0) showRc = true;
            if (other != null && other.trim().length() > 0) showOther = true;

            if (showRc || showOther) {

                if (showRc) holder.tv_item_require_info_rc.setVisibility(View.VISIBLE);
                if (showOther) holder.tv_require_info.setVisibility(View.VISIBLE);

                // When both texts show, each gets the mx_line drawable on its left as a separator,
                // sized to its minimum dimensions because setCompoundDrawables needs explicit
                // bounds. Otherwise the drawables are cleared so a recycled row does not keep
                // them.
                if (showRc && showOther) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.mx_line);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                    holder.tv_item_require_info_rc.setCompoundDrawables(drawable, null, null, null);// 画一根虚线
                    // For example, rc "Large" with num 2 gives " Large\t\t\tx2\t".
                    holder.tv_item_require_info_rc.setText(" " + rc + "\t\t\t" + "x" + cell.num + "\t");

                    holder.tv_require_info.setCompoundDrawables(drawable, null, null, null);// 画一根虚线
                    holder.tv_require_info.setText(" " + other);
                } else {
                    holder.tv_item_require_info_rc.setCompoundDrawables(null, null, null, null);
                    holder.tv_require_info.setCompoundDrawables(null, null, null, null);
                    holder.tv_item_require_info_rc.setText(" " + rc + "\t\t\t" + "x" + cell.num + "\t");
                    holder.tv_require_info.setText(" " + other);
                }

                // The container is made visible only here, when at least one of the two texts is
                // shown.
                holder.ll_require_info.setVisibility(View.VISIBLE);
            }
        }

        if (cell.groups != null && cell.groups.size() > 0) {
            // Old package rows are removed first because the container may come from a recycled
            // row or an earlier bind; without this, rows would pile up on each bind.
            if (holder.ll_order_pkg.getChildCount() > 0) holder.ll_order_pkg.removeAllViews();
            holder.ll_order_pkg.setVisibility(View.VISIBLE);
            setPackageListView(position, holder.ll_order_pkg);

            // The price label switches between the group-price and cell-price strings depending on
            // whether the cell has groups.
            holder.tv_itemPriceText.setText(R.string.groupprice);
        } else {
            holder.ll_order_pkg.setVisibility(View.GONE);
            holder.tv_itemPriceText.setText(R.string.cellprice);
        }
        // The unit price shows totalPrice formatted by isInt, while the line total below shows the
        // precomputed minorTotal after calculateFormAccuracy applies accuracy.
        holder.tv_itemPrice.setText(currency_type + NumberFormatUtil.isInt(cell.totalPrice));

        // 根据数量得出的剩余限购优惠
        double orderTotalPrice = NumberFormatUtil.calculateFormAccuracy(accuracy, cell.minorTotal);
        holder.tv_totalPrice.setText(currency_type + NumberFormatUtil.isInt(orderTotalPrice));

        // Both the discount and remaining-count views start hidden; they can only be shown when
        // the cell has a discount bean and remainingCount is above zero.
        holder.discount.setVisibility(View.GONE);

        holder.remainingCount.setVisibility(View.GONE);
        ProductDiscountNewBean object = cell.mProductDiscountNewBean;
        if (object != null && cell.remainingCount > 0) {
            // Type 0 is a rate, shown after an x as the rate divided by 100; for example, a rate
            // of 85 shows x0.85.
            if (object.getRate() > 0 && object.type == 0) {
                holder.discount.setVisibility(View.VISIBLE);
                holder.discount.setText("x" + (object.getRate() / 100D));
            }

            // Type 1 is an amount: the stored price is negated, so -5 becomes 5 and shows after a
            // minus sign and the currency prefix. A stored price of zero or above shows nothing.
            if (object.type == 1) {
                float price = object.price * -1.0F;
                if (price > 0.0F) {
                    holder.discount.setVisibility(View.VISIBLE);
                    holder.discount.setText("-" + currency_type + NumberFormatUtil.isInt(price));
                }
            }

            // The note appears only when the ordered quantity exceeds the remaining discounted
            // count; for example, num 3 with remainingCount 2 shows the two string resources
            // around 2.
            if (cell.num > cell.remainingCount) {
                holder.remainingCount.setVisibility(View.VISIBLE);
                String more = mContext.getResources().getString(R.string.more_themenu);
                String zhekou = mContext.getResources().getString(R.string.zhekou_themenu);
                holder.remainingCount.setText("(" + more + " " + cell.remainingCount + " " + zhekou + ")");
            }
        }
        return vh;
    }

    /**
     * 设置套餐的listview
     *
     * @param position
     * @param ll_order_pkg
     */
    private void setPackageListView(int position, LinearLayout ll_order_pkg) {
        // The value -2 is WRAP_CONTENT for both width and height, and these margins apply only to
        // the header TextViews added with lp, not to the product rows.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.topMargin = 10;
        lp.leftMargin = 10;

        SubmitOrderCell cell = orderCells.get(position);

        List<SubmitGroupCell> groups = cell.groups;

        if (groups != null && groups.size() > 0) {
            int groupIndex = 0;
            for (SubmitGroupCell obj : groups) {
                // Numbered headers starting at 1 are added, one per group, only when the cell
                // quantity is above 1; for example, num 2 with two groups gives name(1) and
                // name(2).
                if (cell.num > 1) {
                    groupIndex++;
                    TextView tv = new TextView(mContext);
                    tv.setText(cell.name + "(" + groupIndex + ")");
                    tv.setTextSize(15);
                    tv.setPadding(15, 2, 15, 2);
                    tv.setTextColor(mContext.getResources().getColor(R.color.white));
                    tv.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
                    ll_order_pkg.addView(tv, lp);
                }

                List<SubmitMainArea> mains = obj.mains;
                if (mains != null && mains.size() > 0) {
                    for (SubmitMainArea mainArea : mains) {
                        if (mainArea.groups != null && mainArea.groups.size() > 0) {
                            for (SubmitCombGroup group : mainArea.groups) {
                                // A type 1 combo group adds only its first product, with a leading
                                // dash and no group header. Any other type gets an orange header
                                // with the group name, followed by a row for each of its products.
                                if (group.type == 1) {
                                    if (group.products != null && group.products.size() > 0) {
                                        SubmitProductCell product = group.products.get(0);
                                        ll_order_pkg.addView(createProductRelativeLayout(true, product));
                                    }

                                } else {
                                    if (group.products != null && group.products.size() > 0) {
                                        TextView tv = new TextView(mContext);
                                        tv.setText(group.name);
                                        tv.setTextSize(17);
                                        tv.setPadding(10, 4, 10, 4);
                                        tv.setTextColor(mContext.getResources().getColor(R.color.white));
                                        tv.setBackgroundColor(mContext.getResources().getColor(R.color.orange_title));
                                        ll_order_pkg.addView(tv, lp);
                                        for (SubmitProductCell product : group.products) {
                                            ll_order_pkg.addView(createProductRelativeLayout(false, product));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // add the extension product
                if (obj.exArea != null && obj.exArea.groups != null && obj.exArea.groups.size() > 0) {
                    // Extension groups are laid out like non-type-1 groups, with a header and then
                    // one row per product, and they are added after that group's main areas.
                    for (SubmitCombGroup group : obj.exArea.groups) {
                        if (group.products != null && group.products.size() > 0) {
                            TextView tv = new TextView(mContext);
                            tv.setText(group.name);
                            tv.setTextSize(17);
                            tv.setPadding(10, 4, 10, 4);
                            tv.setTextColor(mContext.getResources().getColor(R.color.white));
                            tv.setBackgroundColor(mContext.getResources().getColor(R.color.orange_title));
                            ll_order_pkg.addView(tv, lp);
                            for (SubmitProductCell product : group.products) {
                                ll_order_pkg.addView(createProductRelativeLayout(false, product));
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 初始化listview item
     *
     * @param combFirst
     * @param product
     * @return
     */
    private RelativeLayout createProductRelativeLayout(boolean combFirst, SubmitProductCell product) {

        // A fresh row is inflated for every product without recycling, since the whole package
        // container is rebuilt on each bind.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.food_cell_item, null);
        LinearLayout.LayoutParams orderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView foodName = (TextView) layout.findViewById(R.id.food_cell_name);
        if (combFirst) {
            foodName.setText("- " + product.name);
        } else {
            foodName.setText(product.name);
        }
        TextView foodPrice = (TextView) layout.findViewById(R.id.food_cell_price);
        foodPrice.setVisibility(View.GONE);

        // The price shows only when it is above zero, joined directly to the currency prefix;
        // items priced at zero show no price.
        if (product.price > 0) {
            foodPrice.setText(currency_type + product.price);
            foodPrice.setVisibility(View.VISIBLE);
        }
        int num = product.num;
        TextView foodNum = (TextView) layout.findViewById(R.id.food_cell_num);
        // The quantity text comes from the copies string resource, filled in with num by
        // TimeStringUtil.getXMLString.
        foodNum.setText(TimeStringUtil.getXMLString(mContext, R.string.copies, String.valueOf(num)));

        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll_require_info);
        ll.setVisibility(View.GONE);

        TextView tv_item_require_info_rc = (TextView) layout.findViewById(R.id.food_cell_require_rc_info);
        tv_item_require_info_rc.setVisibility(View.GONE);
        TextView tv_require_info = (TextView) layout.findViewById(R.id.food_cell_require_info);
        tv_require_info.setVisibility(View.GONE);

        if (product.listPropertys != null && product.listPropertys.size() > 0) {
            String[] requireTextOrderMx = product.getRequireTextOrderMx(currency_type);
            String rc = requireTextOrderMx[0];
            String other = requireTextOrderMx[1];

            boolean showRc = false, showOther = false;

            if (rc != null && rc.trim().length() > 0) showRc = true;
            if (other != null && other.trim().length() > 0) showOther = true;

            if (showRc || showOther) {

                if (showRc) tv_item_require_info_rc.setVisibility(View.VISIBLE);
                if (showOther) tv_require_info.setVisibility(View.VISIBLE);

                if (showRc && showOther) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.mx_line);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                    tv_item_require_info_rc.setCompoundDrawables(drawable, null, null, null);// 画一根虚线
                    tv_item_require_info_rc.setText(" " + rc + "\t\t\t" + "x" + num + "\t");

                    tv_require_info.setCompoundDrawables(drawable, null, null, null);// 画一根虚线
                    tv_require_info.setText(" " + other);
                } else {
                    // Unlike the cell rows, the single-text case here adds no leading space and
                    // does not clear compound drawables, since the row is freshly inflated and has
                    // none set.
                    tv_item_require_info_rc.setText(rc + "\t\t\t" + "x" + num + "\t");
                    tv_require_info.setText(other);
                }

                ll.setVisibility(View.VISIBLE);
            }
        }

        return layout;
    }

    /**
     * Holds the row's views, found once at inflation; ll_order_pkg is emptied and refilled with
     * child views on each bind.
     */
    private class ViewHolder {
        private TextView tv_orderName;
        private TextView tv_num;
        private LinearLayout ll_require_info;
        private TextView tv_item_require_info_rc;
        private TextView tv_require_info;

        private LinearLayout ll_order_pkg;

        private TextView tv_itemPriceText;
        private TextView tv_itemPrice;
        private TextView tv_totalPrice;

        private TextView remainingCount;
        private TextView discount;
    }

}
