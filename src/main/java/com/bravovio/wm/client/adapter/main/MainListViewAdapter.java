/*
 * Binds a list of HomeStore.DiningHallData rows to store_item_main views for a ListView, showing
 * each store's photo, name, status markers, fees, ratings, distance and a collapsible panel of
 * promotion entries. getView builds the row, sorts its icon entries by the titles "惠", "券" and
 * "付", and then draws ll_detail closed or open depending on whether the position is in expands.
 * The expands set is the only state kept between rows. toggle, toggleNOAmination and
 * clearOpenHistory change it, and doAnimation resizes ll_detail. On API 26 and above,
 * setMainFragment must be called before a row is tapped, because that tap is forwarded to the
 * fragment.
 */
package com.bravovio.wm.client.adapter.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.HomeStore;
import com.bravovio.wm.client.module.main.MainFragment;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.PixUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MainListViewAdapter extends BaseAdapter {

    /**
     * Backing rows, kept as the same list the caller passed in. The caller's later changes to that
     * list show up after notifyDataSetChanged.
     */
    private List<HomeStore.DiningHallData> mDiningHallListDatas;
    private Context context;
    /**
     * Positions whose detail panel is open. Entries are list positions, not store ids, so they
     * only stay correct while the row order stays the same.
     */
    private HashSet<Integer> expands = new HashSet<>();
    /**
     * Receives row taps through callBackItem. It is used only by the wrapper listener set up on
     * API 26 and above.
     */
    private MainFragment mainFragment;

    public MainListViewAdapter(Context context,
                               List<HomeStore.DiningHallData> diningHallListDatas) {
        this.context = context;
        mDiningHallListDatas = diningHallListDatas;
    }

    public void setMainFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * Empties expands, so every row is drawn collapsed on the next getView pass.
     */
    public void clearOpenHistory() {
        expands.clear();
    }

    @Override
    public int getCount() {
        return mDiningHallListDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDiningHallListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it does not follow a store when rows move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and a new holder is built on every call, without reusing
        // convertView. Per-row state therefore lives only in this holder and in the listeners that
        // capture it.
        final ViewHolder holder = new ViewHolder();
        convertView = View.inflate(context, R.layout.store_item_main, null);
        // Only on API 26 and above does the wrapper get the item background and a click listener
        // that reports the position to mainFragment. mainFragment must be set by then, or the tap
        // has no target.
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= 26) {
            RelativeLayout wrapViewLayout = convertView.findViewById(R.id.wrapViewID);
            wrapViewLayout.setBackgroundResource(R.drawable.listview_item_bg);
            wrapViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainFragment.callBackItem(position);
                }
            });
        }

        holder.ll_detail = (LinearLayout) convertView
                .findViewById(R.id.ll_listview_mainfragment_detail);
        holder.rl_detail = (RelativeLayout) convertView
                .findViewById(R.id.rl_listview_mainfragment_detail);
        holder.iv_closeorexpand = (ImageView) convertView
                .findViewById(R.id.iv_listview_mainfragment_closeorexpand);

        // The three promotion icons are built in code at 15dp square. They only appear once the
        // panel code adds them to ll_icons, and only for categories that have entries.
        LinearLayout.LayoutParams detailImageParams = new LinearLayout.LayoutParams(PixUtil.dip2pix(context, 15), PixUtil.dip2pix(context, 15));
        holder.iv_coupon = new ImageView(context);
        holder.iv_coupon.setLayoutParams(detailImageParams);
        holder.iv_coupon.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.iv_coupon.setImageResource(R.drawable.coupon);

        holder.iv_ticket = new ImageView(context);
        holder.iv_ticket.setLayoutParams(detailImageParams);
        holder.iv_ticket.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.iv_ticket.setImageResource(R.drawable.ticket);

        holder.iv_pay = new ImageView(context);
        holder.iv_pay.setLayoutParams(detailImageParams);
        holder.iv_pay.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.iv_pay.setImageResource(R.drawable.pay);

        holder.iv_storephoto = (ImageView) convertView
                .findViewById(R.id.iv_listview_mainfragment_storephoto);
        holder.rb_grade = (RatingBar) convertView
                .findViewById(R.id.rb_listview_mainfragment_grade);
        holder.rb_speed = (RatingBar) convertView
                .findViewById(R.id.rb_listview_mainfragment_speed);
        holder.rl_detail_coupon = (LinearLayout) convertView
                .findViewById(R.id.rl_listview_mainfragment_detail_coupon);
        holder.rl_detail_ticket = (LinearLayout) convertView
                .findViewById(R.id.rl_listview_mainfragment_detail_ticket);
        holder.rl_detail_pay = (LinearLayout) convertView
                .findViewById(R.id.rl_listview_mainfragment_detail_pay);
        holder.tv_coupon_detail = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_coupon_detail);
        holder.tv_pay_detail = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_pay_detail);
        holder.tv_ticket_detail = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_ticket_detail);
        holder.tv_deliverfee = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_diriverfee);
        holder.tv_deliverfee_text = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_diriverfee_text);
        holder.tv_deliverminrequest = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_deliverminrequest);
        holder.tv_salelevel = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_salelevel);
        holder.tv_successrate = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_successrate);
        holder.tv_storename = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_storename);
        holder.tv_distance = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_distance);
        holder.tv_announcement = (TextView) convertView
                .findViewById(R.id.tv_listview_mainfragment_announcement);
        holder.ll_announcement = (LinearLayout) convertView
                .findViewById(R.id.ll_listview_mainfragment_announcement);
        holder.rl_storestates = (RelativeLayout) convertView.findViewById(R.id.storestates);
        holder.tv_stated = (TextView) convertView.findViewById(R.id.stated);
        holder.ll_icons = (LinearLayout) convertView
                .findViewById(R.id.ll_listview_mainfragment_icons);
        holder.iv_busy = (ImageView) convertView.findViewById(R.id.iv_listview_mainfragment_busy);
        holder.tv_busy = (TextView) convertView.findViewById(R.id.tv_listview_mainfragment_busy);
        holder.tv_timeOut = (TextView) convertView.findViewById(R.id.tv_listview_mainfragment_timeout);
        convertView.setTag(holder);

        HomeStore.DiningHallData diningHallListData = mDiningHallListDatas
                .get(position);
        ImageLoader.getInstance().displayImage(diningHallListData.iconPath, holder.iv_storephoto);
        holder.tv_storename.setText(diningHallListData.storeName);
        // Status 1 shows tv_timeOut, and 5 shows the busy icon and text. Status 0 and any other
        // value hide all three markers. Alpha is reset to 1 in every branch.
        int storeStatus = diningHallListData.storeStatus;
        if (storeStatus == 0) {//营业
            holder.iv_busy.setVisibility(View.GONE);
            holder.tv_busy.setVisibility(View.GONE);
            holder.tv_timeOut.setVisibility(View.GONE);
            convertView.setAlpha(1f);
        } else if (storeStatus == 1) {//未营业
            holder.iv_busy.setVisibility(View.GONE);
            holder.tv_busy.setVisibility(View.GONE);
            holder.tv_timeOut.setVisibility(View.VISIBLE);
            convertView.setAlpha(1f);
        } else if (storeStatus == 5) {//繁忙
            holder.iv_busy.setVisibility(View.VISIBLE);
            holder.tv_busy.setVisibility(View.VISIBLE);
            holder.tv_timeOut.setVisibility(View.GONE);
            convertView.setAlpha(1f);
        } else {
            holder.iv_busy.setVisibility(View.GONE);
            holder.tv_busy.setVisibility(View.GONE);
            holder.tv_timeOut.setVisibility(View.GONE);

            convertView.setAlpha(1f);
        }

        // startDeliveryType 1 shows a minimum amount after "$", formatted by
        // NumberFormatUtil.isInt. Any other value shows startDeliveryItem followed by the fens
        // string.
        if (diningHallListData.startDeliveryType == 1) {
            holder.tv_deliverminrequest.setText("$" + NumberFormatUtil.isInt(diningHallListData.startDeliveryFee));
        } else {
            holder.tv_deliverminrequest.setText(diningHallListData.startDeliveryItem + context.getResources().getString(R.string.fens));
        }

        // A zero fee shows the deliverforfree text and hides the fee label. Any other fee is shown
        // after "$".
        if (diningHallListData.deliveryFee == 0) {
            holder.tv_deliverfee_text.setVisibility(View.GONE);
            holder.tv_deliverfee.setText(context.getResources().getString(R.string.deliverforfree));
        } else {
            holder.tv_deliverfee_text.setVisibility(View.VISIBLE);
            holder.tv_deliverfee.setText("$" + NumberFormatUtil.isInt(diningHallListData.deliveryFee));
        }

        // Only status 1 rows show the rl_storestates banner, and its text depends on
        // deliveryTypes. Both 2 and 4 give delivery_oneself_yuyue, only 2 gives delivery_oneself,
        // only 4 gives delivery_yuyue, and neither hides the banner. The containsAll check must
        // come first, or a row with both types would match the single-type branches.
        if (diningHallListData.storeStatus == 1) {
            List<Integer> deliveryTypeList = new ArrayList<>();
            deliveryTypeList.add(2);
            deliveryTypeList.add(4);
            if (diningHallListData.deliveryTypes.containsAll(deliveryTypeList)) {
                holder.tv_stated.setText(context.getString(R.string.delivery_oneself_yuyue));
                holder.rl_storestates.setVisibility(View.VISIBLE);
            } else if (diningHallListData.deliveryTypes.contains(2)) {
                holder.tv_stated.setText(context.getString(R.string.delivery_oneself));
                holder.rl_storestates.setVisibility(View.VISIBLE);
            } else if (diningHallListData.deliveryTypes.contains(4)) {
                holder.tv_stated.setText(context.getString(R.string.delivery_yuyue));
                holder.rl_storestates.setVisibility(View.VISIBLE);
            } else {
                holder.rl_storestates.setVisibility(View.GONE);
            }
        } else {
            holder.rl_storestates.setVisibility(View.GONE);
        }

        //公告
        if (!TextUtils.isEmpty(diningHallListData.appTip)) {
            // Selecting the TextView allows a marquee ellipsize to run, if the layout sets one.
            holder.ll_announcement.setVisibility(View.VISIBLE);
            holder.tv_announcement.setText(diningHallListData.appTip);
            holder.tv_announcement.setSelected(true);
        } else {
            // INVISIBLE rather than GONE keeps the announcement's space, so rows with and without
            // a tip have the same layout.
            holder.ll_announcement.setVisibility(View.INVISIBLE);
        }

        //味道
        holder.rb_grade.setRating(diningHallListData.taste);

        //销量
        int salesType = diningHallListData.salesType;
        // Sales level maps 3 to high and 2 to middle. 1, and any value outside 1 to 3, both fall
        // to low.
        int saleLevel = R.string.low;

        switch (salesType) {
            case 3:
                saleLevel = R.string.high;
                break;
            case 2:
                saleLevel = R.string.middle;
                break;
            case 1:
                saleLevel = R.string.low;
                break;
            default:
                saleLevel = R.string.low;
                break;
        }
        holder.tv_salelevel.setText(saleLevel);

        //完成率
        int successRatioType = diningHallListData.successRatioType;
        // Success ratio uses the same mapping as sales: 3 is high, 2 is middle, and everything
        // else is low.
        int successRate = R.string.low;
        switch (successRatioType) {

            case 3:
                successRate = R.string.high;
                break;

            case 2:
                successRate = R.string.middle;
                break;

            case 1:
                successRate = R.string.low;
                break;

            default:
                successRate = R.string.low;
                break;

        }

        holder.tv_successrate.setText(successRate);

        holder.rb_speed.setRating(diningHallListData.speed);

        double distance = diningHallListData.distance;
        // From 1000 m up, the value is divided by 1000 and formatted with accuracy 1, then by
        // isInt, with "km" appended. For example, 2350 passes 2.35 to the formatter. Below 1000,
        // the field is appended as is, followed by "m".
        if (distance >= 1000) {
            String str = NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(1, distance / 1000));
            holder.tv_distance.setText(str + "km");
        } else {
            holder.tv_distance.setText(diningHallListData.distance + "m");
        }

        // The panel is enabled only if at least one icon title is "惠", "券" or "付". Each title is
        // compared with equals, so every title must be non-null.
        boolean hasDetailView = false;

        List<HomeStore.DiningHallData.IconInfo> icons = diningHallListData.icons;
        for (int i = 0; i < icons.size(); i++) {
            String title = icons.get(i).title;
            if (title.equals("惠") || title.equals("券") || title.equals("付")) {
                hasDetailView = true;
                break;
            }
        }

        // Records, in the order coupon, ticket, pay, which icons had entries. The click listener
        // captures it so that toggle can bring those icons back when the panel closes.
        final boolean[] iconVisibilty = new boolean[3];

        if (hasDetailView) {
            // Entries are split by title, keeping list order. Entries with any other title are
            // dropped.
            List<HomeStore.DiningHallData.IconInfo> couponDatas = new ArrayList<>();
            List<HomeStore.DiningHallData.IconInfo> ticketDatas = new ArrayList<>();
            List<HomeStore.DiningHallData.IconInfo> payDatas = new ArrayList<>();
            for (HomeStore.DiningHallData.IconInfo iconInfo : diningHallListData.icons) {
                if (iconInfo.title.equals("惠")) {//惠
                    couponDatas.add(iconInfo);
                } else if (iconInfo.title.equals("券")) {//券
                    ticketDatas.add(iconInfo);
                } else if (iconInfo.title.equals("付")) {//付
                    payDatas.add(iconInfo);
                }
            }

            // When there are entries, the clickable strip is set to 25dp tall.
            holder.rl_detail.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams detailLayoutParams = (RelativeLayout.LayoutParams) holder.rl_detail
                    .getLayoutParams();
            detailLayoutParams.height = PixUtil.dip2pix(context, 25);
            holder.rl_detail.setLayoutParams(detailLayoutParams);
            holder.rl_detail.setClickable(true);

            // One params object is reused. Its leftMargin is changed before each icon, and the
            // object is copied into a new LayoutParams at each addView. The first icon added gets
            // margin 0 and each later one gets 5dp. For example, with only ticket and pay, ticket
            // gets 0 and pay gets 5dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PixUtil.dip2pix(context, 15), PixUtil.dip2pix(context, 15));

            // ll_icons is emptied before the icons for this row are added in coupon, ticket, pay
            // order.
            holder.ll_icons.removeAllViews();
            boolean isFirst = true;
            if (!couponDatas.isEmpty()) {
                layoutParams.leftMargin = 0;
                holder.ll_icons.addView(holder.iv_coupon, new LinearLayout.LayoutParams(layoutParams));
                isFirst = false;
            }

            if (!ticketDatas.isEmpty()) {
                if (isFirst) {
                    layoutParams.leftMargin = 0;
                    isFirst = false;
                } else {
                    layoutParams.leftMargin = PixUtil.dip2pix(context, 5);
                }
                holder.ll_icons.addView(holder.iv_ticket, new LinearLayout.LayoutParams(layoutParams));
            }

            if (!payDatas.isEmpty()) {

                if (isFirst) {
                    layoutParams.leftMargin = 0;
                } else {
                    layoutParams.leftMargin = PixUtil.dip2pix(context, 5);
                }
                holder.ll_icons.addView(holder.iv_pay, new LinearLayout.LayoutParams(layoutParams));

            }

            // A single entry shows its state on its own. Several entries each get a "." in front
            // and are joined by newlines, so states A and B give ".A\n.B", with no newline after
            // the last one.
            if (!couponDatas.isEmpty()) {
                holder.rl_detail_coupon.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < couponDatas.size(); i++) {
                    if (couponDatas.size() == 1) {
                        stringBuilder.append(couponDatas.get(i).state);
                    } else {
                        stringBuilder.append(".");
                        if (i != couponDatas.size() - 1) {
                            stringBuilder.append(couponDatas.get(i).state);
                            stringBuilder.append('\n');
                        } else {
                            stringBuilder.append(couponDatas.get(i).state);
                        }
                    }
                }
                // iconVisibilty[0] records whether coupon entries exist. toggle reads it to decide
                // whether iv_coupon comes back.
                iconVisibilty[0] = true;
                holder.iv_coupon.setVisibility(View.VISIBLE);
                holder.tv_coupon_detail.setText(stringBuilder.toString());
            } else {
                iconVisibilty[0] = false;
                holder.iv_coupon.setVisibility(View.GONE);
                holder.rl_detail_coupon.setVisibility(View.GONE);
            }

            // Built the same way as the coupon text, using ticketDatas. With a single entry,
            // get(0) is the only index.
            if (!ticketDatas.isEmpty()) {
                holder.rl_detail_ticket.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < ticketDatas.size(); i++) {
                    if (ticketDatas.size() == 1) {
                        stringBuilder.append(ticketDatas.get(0).state);
                    } else {
                        stringBuilder.append(".");
                        if (i != ticketDatas.size() - 1) {
                            stringBuilder.append(ticketDatas.get(i).state);
                            stringBuilder.append('\n');
                        } else {
                            stringBuilder.append(ticketDatas.get(i).state);
                        }
                    }
                }
                iconVisibilty[1] = true;
                holder.iv_ticket.setVisibility(View.VISIBLE);
                holder.tv_ticket_detail.setText(stringBuilder.toString());
            } else {
                iconVisibilty[1] = false;
                holder.iv_ticket.setVisibility(View.GONE);
                holder.rl_detail_ticket.setVisibility(View.GONE);
            }

            // Built the same way as the coupon text, using payDatas. iconVisibilty[2] records
            // whether pay entries exist.
            if (!payDatas.isEmpty()) {
                holder.rl_detail_pay.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder("");
                for (int i = 0; i < payDatas.size(); i++) {
                    if (payDatas.size() == 1) {
                        stringBuilder.append(payDatas.get(0).state);
                    } else {
                        stringBuilder.append(".");
                        if (i != payDatas.size() - 1) {
                            stringBuilder.append(payDatas.get(i).state);
                            stringBuilder.append('\n');
                        } else {
                            stringBuilder.append(payDatas.get(i).state);
                        }
                    }
                }
                iconVisibilty[2] = true;
                holder.iv_pay.setVisibility(View.VISIBLE);
                holder.tv_pay_detail.setText(stringBuilder.toString());
            } else {
                iconVisibilty[2] = false;
                holder.iv_pay.setVisibility(View.GONE);
                holder.rl_detail_pay.setVisibility(View.GONE);
            }

        } else {
            // With no entries, the strip stays in the layout at 1dp, hidden and not clickable.
            // iconVisibilty stays all false.
            holder.rl_detail.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams detailLayoutParams = (RelativeLayout.LayoutParams) holder.rl_detail
                    .getLayoutParams();
            detailLayoutParams.height = PixUtil.dip2pix(context, 1);
            holder.rl_detail.setLayoutParams(detailLayoutParams);
            holder.rl_detail.setClickable(false);
        }

        // Sums the declared layout heights of ll_detail's children. GONE children are skipped, and
        // this gives a pixel size only when each child has a fixed height, since WRAP_CONTENT and
        // MATCH_PARENT are negative constants.
        final int detailHeight = getDetailsHeight(holder);

        // Rows not in expands draw with ll_detail at height 0. Rows in expands are drawn open at
        // detailHeight with the row icons hidden, without animation.
        if (!expands.contains(position)) {
            closeDetailNOAmination(holder, 0);
        } else {
            toggleNOAmination(holder, detailHeight, position);
        }

        // The listener checks expands at tap time, so each tap closes an open row or opens a
        // closed one from its current state.
        holder.rl_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle(expands.contains(position), holder, detailHeight, position, iconVisibilty);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views and the three icons built in code. Each row gets its own holder,
     * stored as the row's tag.
     */
    private class ViewHolder {
        public ImageView iv_storephoto;
        public RatingBar rb_grade;
        public TextView tv_successrate;
        public TextView tv_stated;
        public RatingBar rb_speed;
        public TextView tv_storename;
        public TextView tv_distance;
        public TextView tv_announcement;
        public LinearLayout ll_announcement;
        public LinearLayout ll_detail;
        public LinearLayout ll_icons;
        public RelativeLayout rl_detail;
        public RelativeLayout rl_storestates;
        public LinearLayout rl_detail_coupon;
        public LinearLayout rl_detail_ticket;
        public LinearLayout rl_detail_pay;
        public TextView tv_pay_detail;
        public TextView tv_coupon_detail;
        public TextView tv_ticket_detail;
        public TextView tv_salelevel;
        public TextView tv_deliverminrequest;
        public TextView tv_deliverfee;
        public TextView tv_deliverfee_text;
        public ImageView iv_closeorexpand;
        public ImageView iv_busy;
        public TextView tv_busy;
        public TextView tv_timeOut;
        public ImageView iv_coupon;
        public ImageView iv_ticket;
        public ImageView iv_pay;
    }

    /**
     * The heights are read from each child's LayoutParams rather than by measuring, so the result
     * does not need a layout pass to have run.
     */
    private int getDetailsHeight(ViewHolder viewHolder) {
        int height = 0;
        int childCount = viewHolder.ll_detail.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = viewHolder.ll_detail.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            height += child.getLayoutParams().height;
        }
        return height;
    }

    /**
     * Sets ll_detail to the given height (0 when called from getView) and shows the expand arrow.
     * It leaves expands and the icon visibility unchanged.
     */
    private void closeDetailNOAmination(ViewHolder viewholder, int height) {
        ViewGroup.LayoutParams lp = viewholder.ll_detail.getLayoutParams();
        lp.height = height;
        viewholder.ll_detail.setLayoutParams(lp);
        viewholder.iv_closeorexpand.setImageResource(R.drawable.expand);
    }

    /**
     * Opens ll_detail at once to the given height, hides the three row icons, shows the close
     * arrow and adds the position to expands. Adding a position that is already there changes
     * nothing. The cast requires ll_detail's parent to be a RelativeLayout.
     */
    private void toggleNOAmination(ViewHolder viewholder, int height, int position) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewholder.ll_detail.getLayoutParams();
        lp.height = height;
        viewholder.ll_detail.setLayoutParams(lp);
        viewholder.iv_closeorexpand.setImageResource(R.drawable.close);
        viewholder.iv_coupon.setVisibility(View.GONE);
        viewholder.iv_ticket.setVisibility(View.GONE);
        viewholder.iv_pay.setVisibility(View.GONE);
        expands.add(position);
    }

    /**
     * isCollapse is true when the row is open. In that case ll_detail is measured with unspecified
     * specs (measure(0, 0)) to get its content height, and the position leaves expands. The icons
     * that had entries come back, and the height animates down to 0. Otherwise the icons hide and
     * the height animates from 0 up to the height computed in getView, after which the position is
     * added to expands.
     */
    private void toggle(boolean isCollapse, ViewHolder viewholder, int height, int position, boolean[] iconVisibilty) {
        if (isCollapse) {
            viewholder.ll_detail.measure(0, 0);
            int origHeight = viewholder.ll_detail.getMeasuredHeight();
            expands.remove(position);
            if (iconVisibilty[0]) {
                viewholder.iv_coupon.setVisibility(View.VISIBLE);
            }
            if (iconVisibilty[1]) {
                viewholder.iv_ticket.setVisibility(View.VISIBLE);
            }
            if (iconVisibilty[2]) {
                viewholder.iv_pay.setVisibility(View.VISIBLE);
            }
            doAnimation(origHeight, 0, viewholder);
        } else {
            viewholder.iv_coupon.setVisibility(View.GONE);
            viewholder.iv_ticket.setVisibility(View.GONE);
            viewholder.iv_pay.setVisibility(View.GONE);

            doAnimation(0, height, viewholder);
            expands.add(position);
        }
        // The arrow matches the new state: expand once the panel is closing, close once it is
        // opening.
        if (isCollapse) {
            viewholder.iv_closeorexpand.setImageResource(R.drawable.expand);
        } else {
            viewholder.iv_closeorexpand.setImageResource(R.drawable.close);
        }
    }

    /**
     * Animates from start to end over 100 ms. Each frame's integer value is written into
     * ll_detail's height, so opening from 0 to 120 moves through the values in between. The cast
     * requires a RelativeLayout parent.
     */
    private void doAnimation(int start, int end, final ViewHolder holder) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(100);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ll_detail.getLayoutParams();
                params.height = value;
                holder.ll_detail.setLayoutParams(params);
            }
        });
    }
}
