/*
 * Binds a list of SearchListStore results into ListView rows using one of two layouts, chosen by a
 * code set from outside. Code 0 gives a compact address row; any other value gives a full store
 * row with ratings, fees, distance and a collapsible promotion detail panel. getView picks the
 * layout, reuses the holder kept in the view tag when the recycled view fits, and resets the
 * status, distance and detail widgets on each call so a recycled row keeps no earlier state.
 * Expanded rows are remembered by list position in a shared set. Binding restores that state
 * without animation, while a tap on the detail strip calls toggle, which flips the set entry and
 * animates the panel height through doAnimation.
 */
package com.bravovio.wm.client.adapter.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.SearchListStore;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.PixUtil;
import com.bravovio.wm.client.view.NearMsgPopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Owns the row data and the per-position expanded state; every row of one adapter instance uses
 * the same layout, decided by code.
 */
public class SearchStoreAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<SearchListStore> arraylist;
    /**
     * Layout selector returned as the view type for every position: 0 means the address row,
     * anything else means the store row.
     */
    private int code;
    private NearMsgPopWindow msgPop;
    /**
     * Positions whose detail panel is open. Entries survive rebinding and scrolling, and leave
     * only on collapse or clearOpenHistory, so after new data arrives the same positions reopen
     * unless the history is cleared.
     */
    private HashSet<Integer> expands = new HashSet<>();

    public SearchStoreAdapter(Context context, List<SearchListStore> arraylist, ListView listView) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arraylist = arraylist;
        msgPop = new NearMsgPopWindow(mContext);
    }

    /**
     * Forgets every expanded position so the next bind of each row starts collapsed.
     */
    public void clearOpenHistory() {
        expands.clear();
    }

    /**
     * Takes effect on the next getView call for each row, because getItemViewType reads this value
     * each time.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Swaps the list reference only; it does not call notifyDataSetChanged, so the caller does
     * that to redraw, and expanded positions are kept unless clearOpenHistory is also called.
     */
    public void setData(List<SearchListStore> arraylist) {
        this.arraylist = arraylist;
    }

    /**
     * Holds the views of the store row; the three icon ImageViews are created in code once per
     * holder and re-added to ll_icons on every bind.
     */
    private class ViewHolder {
        public LinearLayout ll_detail, rl_detail_coupon, rl_detail_ticket, rl_detail_pay;
        public RelativeLayout rl_detail;
        public ImageView iv_closeorexpand, iv_storephoto, iv_coupon, iv_ticket, iv_pay, iv_busy;
        public RatingBar rb_grade, rb_speed;
        public TextView tv_distance, tv_outdistance;
        public TextView tv_deliverminrequest;//最小金额或最小件数
        public TextView tv_deliverfee;//配送费
        public TextView tv_deliverfee_text;
        public TextView tv_salelevel;
        public TextView tv_successrate;
        public TextView tv_storename;
        public TextView tv_coupon_detail, tv_pay_detail, tv_ticket_detail;
        public TextView tv_announcement;// 传过来的公告文字
        public TextView tv_busy;// 繁忙
        public TextView tv_timeOut;//不在营业时间内
        public LinearLayout ll_announcement;// 传过来的公告文字

        public LinearLayout ll_icons;
        public RelativeLayout rl_storestates;
        public TextView tv_stated;
    }

    /**
     * Holds the views of the address row used when code is 0.
     */
    private class ViewHolder1 {
        private TextView tv_search_address_name;
        private TextView tv_search_address_outTime;
        private TextView tv_search_address_outdistance;
        private TextView tv_search_address_distance;
        private TextView tv_search_address_info;
        public LinearLayout ll_all_search_address;
        private RelativeLayout rl_storestates;
        private TextView tv_stated;
    }

    public int getCount() {
        return arraylist.size();
    }

    public Object getItem(int position) {
        return arraylist.get(position);
    }

    /**
     * The id is simply the position, so ids are not stable across data changes.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Every position reports the same type, so the choice of layout is per adapter, not per row.
     */
    @Override
    public int getItemViewType(int position) {
        return code;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        if (getItemViewType(position) == 0) {
            ViewHolder1 holder = null;
            // A recycled view whose root is a RelativeLayout is not reused here and a fresh
            // address layout is inflated; any other recycled view is assumed to carry a
            // ViewHolder1 tag.
            if (convertView == null || convertView instanceof RelativeLayout) {
                holder = new ViewHolder1();
               
                convertView = mInflater.inflate(R.layout.store_item_address_search, null);
                holder.ll_all_search_address = (LinearLayout) convertView.findViewById(R.id.ll_all_search_address);
                holder.tv_search_address_name = (TextView) convertView.findViewById(R.id.tv_search_address_name);// 店铺名称
                holder.tv_search_address_outdistance = (TextView) convertView.findViewById(R.id.no_distance);// 不在配送范例内
                holder.tv_search_address_outTime = (TextView) convertView.findViewById(R.id.no_time);// 繁忙与不在营业时间内
                holder.tv_search_address_distance = (TextView) convertView.findViewById(R.id.tv_search_address_distance);// 距离店铺距离
                holder.tv_search_address_info = (TextView) convertView.findViewById(R.id.tv_search_address_addressinfo);// 店铺地址
                holder.rl_storestates = (RelativeLayout) convertView.findViewById(R.id.storestates);
                holder.tv_stated = (TextView) convertView.findViewById(R.id.stated);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }

            // 设置数据
            final SearchListStore store = (SearchListStore) getItem(position);
            holder.tv_search_address_name.setText(store.storeName);// 商家名字
            // Status and distance views are reset first so a recycled row only shows what this
            // store's branches below turn back on.
            holder.tv_search_address_outTime.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the out-of-range label's space reserved when a
            // distance is shown instead.
            holder.tv_search_address_outdistance.setVisibility(View.INVISIBLE);
            holder.tv_search_address_distance.setVisibility(View.GONE);

            // Only status 1 and status 5 show a label; every other status leaves it hidden by the
            // reset above.
            switch (store.storeStatus) {
                case 1:// 商家不在营业时间内
                    holder.tv_search_address_outTime.setText(R.string.store_no_time);
                    holder.tv_search_address_outTime.setVisibility(View.VISIBLE);
                    break;
                case 5:// 商家繁忙
                    holder.tv_search_address_outTime.setText(R.string.store_busy2);
                    holder.tv_search_address_outTime.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            if (store.isDispatch) {
                int distanceint = store.distance;
                String distance = null;
                // Example: distance 1500 is passed as 1.5 with accuracy 1 and gets a "km" suffix,
                // while 999 is printed as "999m".
                if (distanceint >= 1000) {
                    distance = NumberFormatUtil.formatDoubleNumberByAccuracy((double) distanceint / 1000, 1);
                    holder.tv_search_address_distance.setText(distance + "km");
                } else {
                    holder.tv_search_address_distance.setText(store.distance + "m");
                }
                holder.tv_search_address_distance.setVisibility(View.VISIBLE);
            } else {
                holder.tv_search_address_outdistance.setVisibility(View.VISIBLE);
            }
            holder.tv_search_address_info.setText(store.storeAddress);

            // For status 1 a delivery-type badge may appear: both codes 2 and 4 give the combined
            // text, then 2 alone, then 4 alone, else the badge is hidden. Checking both codes
            // first is needed, since the single-code checks would otherwise win.
            if (store.storeStatus == 1) {
                List<Integer> deliveryOneselfAndYuyue = new ArrayList<>();
                deliveryOneselfAndYuyue.add(2);
                deliveryOneselfAndYuyue.add(4);
                if (store.deliveryTypes.containsAll(deliveryOneselfAndYuyue)) {
                    holder.tv_stated.setText(mContext.getString(R.string.delivery_oneself_yuyue));
                    holder.rl_storestates.setVisibility(View.VISIBLE);
                } else if (store.deliveryTypes.contains(2)) {
                    holder.tv_stated.setText(mContext.getString(R.string.delivery_oneself));
                    holder.rl_storestates.setVisibility(View.VISIBLE);
                } else if (store.deliveryTypes.contains(4)) {
                    holder.tv_stated.setText(mContext.getString(R.string.delivery_yuyue));
                    holder.rl_storestates.setVisibility(View.VISIBLE);
                } else {
                    holder.rl_storestates.setVisibility(View.GONE);
                }
            } else {
                holder.rl_storestates.setVisibility(View.GONE);
            }
        } else {
            final ViewHolder fHolder;
            final int detailHeight;
            // Records which of coupon, ticket and pay icons this store has (indexes 0, 1, 2). A
            // new array is made per bind and captured by the click listener, so collapsing
            // restores only this store's icons. It stays all false when no promotion icon matched.
            final boolean[] iconVisibilty = new boolean[3];
            boolean hasFlag = false;
            // Mirrors the address branch: a recycled LinearLayout root is not reused, and a fresh
            // store layout is inflated instead.
            if (convertView == null || convertView instanceof LinearLayout) {
                fHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.store_item_search, null);
                fHolder.ll_detail = (LinearLayout) convertView.findViewById(R.id.ll_listview_search_detail);
                fHolder.rl_detail = (RelativeLayout) convertView.findViewById(R.id.rl_listview_search_detail);
                fHolder.iv_closeorexpand = (ImageView) convertView.findViewById(R.id.iv_listview_search_closeorexpand);
                //设置图标信息
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PixUtil.dip2pix(mContext, 15), PixUtil.dip2pix(mContext, 15));

                fHolder.iv_coupon = new ImageView(mContext);
                fHolder.iv_coupon.setLayoutParams(lp);
                fHolder.iv_coupon.setScaleType(ImageView.ScaleType.FIT_XY);
                fHolder.iv_coupon.setImageResource(R.drawable.coupon);

                fHolder.iv_ticket = new ImageView(mContext);
                fHolder.iv_ticket.setLayoutParams(lp);
                fHolder.iv_ticket.setScaleType(ImageView.ScaleType.FIT_XY);
                fHolder.iv_ticket.setImageResource(R.drawable.ticket);

                fHolder.iv_pay = new ImageView(mContext);
                fHolder.iv_pay.setLayoutParams(lp);
                fHolder.iv_pay.setScaleType(ImageView.ScaleType.FIT_XY);
                fHolder.iv_pay.setImageResource(R.drawable.pay);


                fHolder.iv_storephoto = (ImageView) convertView.findViewById(R.id.iv_listview_search_storephoto);
                fHolder.rb_grade = (RatingBar) convertView.findViewById(R.id.rb_listview_search_grade);
                fHolder.rb_speed = (RatingBar) convertView.findViewById(R.id.rb_listview_search_speed);
                fHolder.rl_detail_coupon = (LinearLayout) convertView.findViewById(R.id.rl_listview_search_detail_coupon);
                fHolder.rl_detail_ticket = (LinearLayout) convertView.findViewById(R.id.rl_listview_search_detail_ticket);
                fHolder.rl_detail_pay = (LinearLayout) convertView.findViewById(R.id.rl_listview_search_detail_pay);
                fHolder.tv_coupon_detail = (TextView) convertView.findViewById(R.id.tv_listview_search_coupon_detail);
                fHolder.tv_pay_detail = (TextView) convertView.findViewById(R.id.tv_listview_search_pay_detail);
                fHolder.tv_ticket_detail = (TextView) convertView.findViewById(R.id.tv_listview_search_ticket_detail);
                fHolder.tv_deliverfee = (TextView) convertView.findViewById(R.id.tv_listview_search_diriverfee);
                fHolder.tv_deliverfee_text = (TextView) convertView.findViewById(R.id.tv_listview_search_diriverfee_text);
                fHolder.tv_deliverminrequest = (TextView) convertView.findViewById(R.id.tv_listview_search_deliverminrequest);
                fHolder.tv_salelevel = (TextView) convertView.findViewById(R.id.tv_listview_search_salelevel);
                fHolder.tv_successrate = (TextView) convertView.findViewById(R.id.tv_listview_search_successrate);
                fHolder.tv_storename = (TextView) convertView.findViewById(R.id.tv_listview_search_storename);
                fHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_listview_search_distance);
                fHolder.tv_outdistance = (TextView) convertView.findViewById(R.id.tv_search_state_outdistance);
                fHolder.tv_announcement = (TextView) convertView.findViewById(R.id.tv_listview_search_announcement);
                fHolder.ll_announcement = (LinearLayout) convertView.findViewById(R.id.ll_listview_search_announcement);

                fHolder.rl_storestates = (RelativeLayout) convertView.findViewById(R.id.storestates);
                fHolder.tv_stated = (TextView) convertView.findViewById(R.id.stated);

                fHolder.ll_icons = (LinearLayout) convertView.findViewById(R.id.ll_listview_search_icons);

                fHolder.iv_busy = (ImageView) convertView.findViewById(R.id.iv_listview_search_busy);
                fHolder.tv_busy = (TextView) convertView.findViewById(R.id.tv_listview_search_busy);
                fHolder.tv_timeOut = (TextView) convertView.findViewById(R.id.tv_listview_search_timeout);

                convertView.setTag(fHolder);
            } else {
                fHolder = (ViewHolder) convertView.getTag();
            }
            // 设置数据
            SearchListStore store = arraylist.get(position);

            ImageLoader.getInstance().displayImage(arraylist.get(position).iconPath, fHolder.iv_storephoto);
            fHolder.tv_storename.setText(arraylist.get(position).storeName);

            // Status 1 dims the photo to 0.3 alpha and shows the time-out label. Status 5 shows
            // the busy icon and text. Status 0 and any unknown status show neither, at full alpha;
            // each branch sets all four values so recycled rows are fully reset.
            if (store.storeStatus == 0) {//营业
                fHolder.iv_busy.setVisibility(View.GONE);
                fHolder.tv_busy.setVisibility(View.GONE);
                fHolder.tv_timeOut.setVisibility(View.GONE);
                fHolder.iv_storephoto.setAlpha(1f);
            } else if (store.storeStatus == 1) {//不在营业时间内
                fHolder.iv_busy.setVisibility(View.GONE);
                fHolder.tv_busy.setVisibility(View.GONE);
                fHolder.tv_timeOut.setVisibility(View.VISIBLE);
                fHolder.iv_storephoto.setAlpha(0.3f);
            } else if (store.storeStatus == 5) {//繁忙
                fHolder.iv_busy.setVisibility(View.VISIBLE);
                fHolder.tv_busy.setVisibility(View.VISIBLE);
                fHolder.tv_timeOut.setVisibility(View.GONE);
                fHolder.iv_storephoto.setAlpha(1f);
            } else {//默认
                fHolder.iv_busy.setVisibility(View.GONE);
                fHolder.tv_busy.setVisibility(View.GONE);
                fHolder.tv_timeOut.setVisibility(View.GONE);
                fHolder.iv_storephoto.setAlpha(1f);
            }

            // Type 1 shows a money minimum with a "$" prefix; any other type shows an item count
            // followed by the unit character.
            if (store.startDeliveryType == 1) {
                fHolder.tv_deliverminrequest.setText("$" + NumberFormatUtil.isInt(store.startDeliveryFee));
            } else {
                fHolder.tv_deliverminrequest.setText(store.startDeliveryItem + "份");
            }
            // A zero fee hides the fee label and shows the free-delivery string instead of an
            // amount.
            if (store.deliveryFee == 0) {
                fHolder.tv_deliverfee_text.setVisibility(View.GONE);
                fHolder.tv_deliverfee.setText(mContext.getResources().getString(R.string.deliverforfree));
            } else {
                fHolder.tv_deliverfee_text.setVisibility(View.VISIBLE);
                fHolder.tv_deliverfee.setText("$" + NumberFormatUtil.isInt(store.deliveryFee));
            }
            if (store.storeStatus == 1) {
                List<Integer> deliveryOneselfAndYuyue = new ArrayList<>();
                deliveryOneselfAndYuyue.add(2);
                deliveryOneselfAndYuyue.add(4);
                if (store.deliveryTypes.containsAll(deliveryOneselfAndYuyue)) {
                    fHolder.tv_stated.setText(mContext.getString(R.string.delivery_oneself_yuyue));
                    fHolder.rl_storestates.setVisibility(View.VISIBLE);
                } else if (store.deliveryTypes.contains(2)) {
                    fHolder.tv_stated.setText(mContext.getString(R.string.delivery_oneself));
                    fHolder.rl_storestates.setVisibility(View.VISIBLE);
                } else if (store.deliveryTypes.contains(4)) {
                    fHolder.tv_stated.setText(mContext.getString(R.string.delivery_yuyue));
                    fHolder.rl_storestates.setVisibility(View.VISIBLE);
                } else {
                    fHolder.rl_storestates.setVisibility(View.GONE);
                }
            } else {
                fHolder.rl_storestates.setVisibility(View.GONE);
            }

            // A non-empty tip is shown and its TextView marked selected, which lets it scroll if
            // its layout uses marquee ellipsizing. An empty or null tip makes the box INVISIBLE,
            // which keeps its height so rows stay aligned.
            if (!TextUtils.isEmpty(store.appTip)) {
                fHolder.ll_announcement.setVisibility(View.VISIBLE);
                fHolder.tv_announcement.setText(store.appTip);
                fHolder.tv_announcement.setSelected(true);
            } else {
                fHolder.ll_announcement.setVisibility(View.INVISIBLE);
            }
            fHolder.rb_grade.setRating(store.taste);
            // Defaults to low, so a salesType outside 1 to 3 also shows low.
            int successRatioTypeRes = R.string.low;
            switch (store.salesType) {
                case 1:
                    successRatioTypeRes = R.string.low;
                    break;
                case 2:
                    successRatioTypeRes = R.string.middle;
                    break;
                case 3:
                    successRatioTypeRes = R.string.high;
                    break;
                default:
                    break;
            }
            fHolder.tv_salelevel.setText(successRatioTypeRes);
            // Reset to low before the second switch so a success type outside 1 to 3 shows low
            // rather than the sales level.
            successRatioTypeRes = R.string.low;
            switch (store.successRatioType) {
                case 1:
                    successRatioTypeRes = R.string.low;
                    break;
                case 2:
                    successRatioTypeRes = R.string.middle;
                    break;
                case 3:
                    successRatioTypeRes = R.string.high;
                    break;
                default:
                    break;
            }
            fHolder.tv_successrate.setText(successRatioTypeRes);
            fHolder.rb_speed.setRating(store.speed);

            // Both distance views start hidden; exactly one is shown below, the formatted distance
            // if the store delivers here, otherwise the out-of-range label.
            fHolder.tv_outdistance.setVisibility(View.GONE);
            fHolder.tv_distance.setVisibility(View.GONE);
            if (store.isDispatch) {
                int aroundMile = store.distance;
                if (aroundMile >= 1000) {
                    String distance = NumberFormatUtil.formatDoubleNumberByAccuracy((double) aroundMile / 1000, 1);
                    fHolder.tv_distance.setText(distance + "km");
                } else {
                    fHolder.tv_distance.setText(aroundMile + "m");
                }
                fHolder.tv_distance.setVisibility(View.VISIBLE);
            } else {
                fHolder.tv_outdistance.setVisibility(View.VISIBLE);
            }

            // Stops at the first icon whose title is one of the three promotion titles; titles
            // outside those three never open the detail strip.
            for (SearchListStore.IconsBean bean : store.icons) {
                String icon = bean.title;
                if (icon.equals("惠")
                        || icon.equals("券")
                        || icon.equals("付")
                        ) {
                    hasFlag = true;
                    break;
                }
            }

            if (hasFlag) {
                // Splits the icons into the three promotion groups by exact title match; each
                // group feeds one summary icon and one detail line.
                List<SearchListStore.IconsBean> coupon = new ArrayList<>();
                List<SearchListStore.IconsBean> ticket = new ArrayList<>();
                List<SearchListStore.IconsBean> pay = new ArrayList<>();
                for (SearchListStore.IconsBean bean : store.icons) {
                    if (bean.title.equals("惠")) {
                        coupon.add(bean);
                    } else if (bean.title.equals("券")) {
                        ticket.add(bean);
                    } else if (bean.title.equals("付")) {
                        pay.add(bean);
                    }
                }
                // With promotions the strip is visible, 25dp high and tappable.
                fHolder.rl_detail.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fHolder.rl_detail.getLayoutParams();
                params.height = PixUtil.dip2pix(mContext, 25);
                fHolder.rl_detail.setLayoutParams(params);
                fHolder.rl_detail.setClickable(true);

                // Fresh params so the mutated leftMargin never touches the shared size from
                // inflation. Each addView gets its own copy, because the margin changes between
                // calls.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PixUtil.dip2pix(mContext, 15), PixUtil.dip2pix(mContext, 15));

                // Clears the icons added by the previous bind of this recycled row before
                // re-adding only those this store needs.
                fHolder.ll_icons.removeAllViews();
                boolean hasView = false;
                // The first icon added has no left margin and later ones get 5dp. Example: coupon
                // and pay without ticket gives coupon at 0 and pay at 5dp, while pay alone gives
                // 0.
                if (!coupon.isEmpty()) {
                    lp.leftMargin = 0;
                    fHolder.ll_icons.addView(fHolder.iv_coupon, new LinearLayout.LayoutParams(lp));
                    hasView = true;
                }
                if (!ticket.isEmpty()) {
                    if (!hasView) {
                        lp.leftMargin = 0;
                        hasView = true;
                    } else {
                        lp.leftMargin = PixUtil.dip2pix(mContext, 5);
                    }
                    fHolder.ll_icons.addView(fHolder.iv_ticket, new LinearLayout.LayoutParams(lp));
                }

                if (!pay.isEmpty()) {
                    if (!hasView) {
                        lp.leftMargin = 0;
                    } else {
                        lp.leftMargin = PixUtil.dip2pix(mContext, 5);
                    }
                    fHolder.ll_icons.addView(fHolder.iv_pay, new LinearLayout.LayoutParams(lp));
                }

                // Builds the coupon detail text. One entry is shown as its state alone; several
                // entries each get a leading "." and are separated by newlines, so states a, b, c
                // give ".a\n.b\n.c".
                if (!coupon.isEmpty()) {
                    fHolder.rl_detail_coupon.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder("");
                    for (int i = 0; i < coupon.size(); i++) {
                        if (coupon.size() == 1) {
                            sb.append(coupon.get(i).state);
                        } else {
                            sb.append(".");
                            if (i != coupon.size() - 1) {
                                sb.append(coupon.get(i).state).append('\n');
                            } else {
                                sb.append(coupon.get(i).state);
                            }
                        }
                    }
                    iconVisibilty[0] = true;
                    fHolder.iv_coupon.setVisibility(View.VISIBLE);
                    fHolder.tv_coupon_detail.setText(sb.toString());
                } else {
                    iconVisibilty[0] = false;
                    fHolder.iv_coupon.setVisibility(View.GONE);
                    fHolder.rl_detail_coupon.setVisibility(View.GONE);
                }

                // Same text rule as the coupon group, applied to ticket entries.
                if (!ticket.isEmpty()) {
                    fHolder.rl_detail_ticket.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder("");
                    for (int i = 0; i < ticket.size(); i++) {
                        if (ticket.size() == 1) {
                            sb.append(ticket.get(0).state);
                        } else {
                            sb.append(".");
                            if (i != ticket.size() - 1) {
                                sb.append(ticket.get(i).state).append('\n');
                            } else {
                                sb.append(ticket.get(i).state);
                            }
                        }
                    }
                    iconVisibilty[1] = true;
                    fHolder.iv_ticket.setVisibility(View.VISIBLE);
                    fHolder.tv_ticket_detail.setText(sb.toString());
                } else {
                    iconVisibilty[1] = false;
                    fHolder.iv_ticket.setVisibility(View.GONE);
                    fHolder.rl_detail_ticket.setVisibility(View.GONE);
                }

                // Same text rule again for pay entries.
                if (!pay.isEmpty()) {
                    fHolder.rl_detail_pay.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder("");
                    for (int i = 0; i < pay.size(); i++) {
                        if (pay.size() == 1) {
                            sb.append(pay.get(0).state);
                        } else {
                            sb.append(".");
                            if (i != pay.size() - 1) {
                                sb.append(pay.get(i).state).append('\n');
                            } else {
                                sb.append(pay.get(i).state);
                            }
                        }
                    }
                    iconVisibilty[2] = true;
                    fHolder.iv_pay.setVisibility(View.VISIBLE);
                    fHolder.tv_pay_detail.setText(sb.toString());
                } else {
                    iconVisibilty[2] = false;
                    fHolder.iv_pay.setVisibility(View.GONE);
                    fHolder.rl_detail_pay.setVisibility(View.GONE);
                }
            } else {
                // Without promotions the strip is hidden and shrunk to 1dp so it takes almost no
                // space.
                fHolder.rl_detail.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fHolder.rl_detail.getLayoutParams();
                params.height = PixUtil.dip2pix(mContext, 1);
                fHolder.rl_detail.setLayoutParams(params);
                fHolder.rl_detail.setClickable(false);
            }

            //计算最大高度
            // 计算detail的高度
            // 循环累计
            detailHeight = getDetailsHeight(fHolder);

            //默认是闭合的
            if (!expands.contains(position)) {
                // Collapsed rows get height 0 and the expand arrow. The summary icons keep the
                // visibility set above, so they show while the panel is closed.
                closeDetailNOAmination(fHolder, 0);
            } else {
                // Reopens without animation at the computed height and hides the summary icons;
                // re-adding the position to the set has no effect since it is already there.
                toggleNOAmination(fHolder, detailHeight, position);
            }

            //设置点击事件
            fHolder.rl_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(expands.contains(position), fHolder, detailHeight, position, iconVisibilty);
                }
            });
        }

        return convertView;
    }


    /**
     * Sums the declared heights of ll_detail's children, not their measured heights. Children must
     * therefore have fixed heights in their layout params. GONE children are skipped.
     */
    private int getDetailsHeight(ViewHolder fHolder) {
        int detailHeight = 0;
        int childCount = fHolder.ll_detail.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = fHolder.ll_detail.getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            detailHeight += childView.getLayoutParams().height;
        }
        return detailHeight;
    }

    /**
     * Sets the panel to the given height with no animation and shows the expand arrow; expands and
     * the icons are left unchanged.
     */
    private void closeDetailNOAmination(ViewHolder fHolder, int detailHeight) {
        ViewGroup.LayoutParams params = fHolder.ll_detail.getLayoutParams();
        params.height = detailHeight;
        fHolder.ll_detail.setLayoutParams(params);
        fHolder.iv_closeorexpand.setImageResource(R.drawable.expand);
    }

    /**
     * Opens the panel instantly at the given height, shows the close arrow and hides the summary
     * icons, since the panel itself now lists them. Casting to RelativeLayout.LayoutParams
     * requires ll_detail to sit in a RelativeLayout.
     */
    private void toggleNOAmination(ViewHolder fHolder, int detailHeight, int position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fHolder.ll_detail.getLayoutParams();
        params.height = detailHeight;
        fHolder.ll_detail.setLayoutParams(params);
        fHolder.iv_closeorexpand.setImageResource(R.drawable.close);
        fHolder.iv_coupon.setVisibility(View.GONE);
        fHolder.iv_ticket.setVisibility(View.GONE);
        fHolder.iv_pay.setVisibility(View.GONE);
        expands.add(position);
    }


    /**
     * Flips one row. Closing measures the panel's current height, removes the position, restores
     * the icons flagged in iconVisibilty and animates down to 0. Opening hides the icons, animates
     * from 0 to detailHeight and records the position. The arrow image is updated to match the new
     * state.
     */
    private void toggle(boolean isShown, ViewHolder fHolder, int detailHeight, int position, boolean[] iconVisibilty) {
        if (isShown) {
            //关闭
            int startHeight;
            int endHeight;

            // Measuring with zero specs, which is UNSPECIFIED, yields the panel's natural content
            // height as the animation's start value.
            fHolder.ll_detail.measure(0, 0);
            startHeight = fHolder.ll_detail.getMeasuredHeight();
            endHeight = 0;
            expands.remove(position);
            if (iconVisibilty[0]) {
                fHolder.iv_coupon.setVisibility(View.VISIBLE);
            }
            if (iconVisibilty[1]) {
                fHolder.iv_ticket.setVisibility(View.VISIBLE);
            }
            if (iconVisibilty[2]) {
                fHolder.iv_pay.setVisibility(View.VISIBLE);
            }
            doAnimation(startHeight, endHeight, fHolder);
        } else {
            fHolder.iv_coupon.setVisibility(View.GONE);
            fHolder.iv_ticket.setVisibility(View.GONE);
            fHolder.iv_pay.setVisibility(View.GONE);
            doAnimation(0, detailHeight, fHolder);
            expands.add(position);
        }
        if (isShown) {
            fHolder.iv_closeorexpand.setImageResource(R.drawable.expand);
        } else {
            fHolder.iv_closeorexpand.setImageResource(R.drawable.close);
        }
    }

    /**
     * Animates ll_detail's height from startHeight to endHeight over 100 ms by rewriting its
     * layout params on each frame. Example: closing a 75px panel steps the height from 75 down to
     * 0.
     */
    private void doAnimation(int startHeight, int endHeight, final ViewHolder fHolder) {
        ValueAnimator va = ValueAnimator.ofInt(startHeight, endHeight);
        va.setDuration(100);
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHeight = (int) animation.getAnimatedValue();
                // Casting to RelativeLayout.LayoutParams requires ll_detail's parent to be a
                // RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fHolder.ll_detail.getLayoutParams();
                lp.height = currentHeight;

                fHolder.ll_detail.setLayoutParams(lp);
            }
        });
    }
}
