/*
 * Feeds a list with favorite stores grouped into categories, mapping each flat position onto the
 * groups by summing their item counts; the first position of each group renders as a category
 * header and the rest as store rows. Store rows show status, delivery minimum and fee, ratings,
 * distance and an optional strip of up to three promotion icons, whose detail panel below can be
 * expanded or collapsed. Expanded rows are remembered by position in a set that getView reads on
 * every bind to restore the panel height without animation, while taps on the strip animate it
 * with a ValueAnimator. clearOpenHistory empties that set, and taps on a row go to the listener
 * given at construction.
 */
package com.bravovio.wm.client.adapter.favorites;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.FavoritesAdapterBean;
import com.bravovio.wm.client.bean.result.FavoritesBean;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.PixUtil;
import com.bravovio.wm.client.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {

    /**
     * View type values must stay between 0 and getViewTypeCount() minus one, the range BaseAdapter
     * view recycling expects; a recycled view is only handed back to rows of the same type.
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    public static final int TYPE_ITEM = 1;

    private Context mContext;
    /**
     * Called without a null check on every store row tap, so it must be set before such a row can
     * be clicked.
     */
    public OnItemClickListener onItemClickListener;
    /**
     * Stored as passed, not copied, so the adapter reads whatever the caller's list holds at the
     * time of each call.
     */
    List<FavoritesAdapterBean> dataSources;

    public FavoriteListAdapter(Context context, List<FavoritesAdapterBean> dataSources, OnItemClickListener onItemClickListener) {
        mContext = context;
        this.dataSources = dataSources;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped store row's adapter position plus one, not the position itself.
     */
    public interface OnItemClickListener {
        public void onItemClick(int location);
    }

    /**
     * Forgets every expanded position; rows already on screen keep their height until getView
     * binds them again.
     */
    public void clearOpenHistory() {
        expands.clear();
    }

    // 记录已经展开的子项
    private HashSet<Integer> expands = new HashSet<>();

    @Override
    public int getCount() {
        // A null or empty list gives 0. With groups whose counts are 3 and 4 the total is 7.
        int count = 0;
        if (dataSources != null && dataSources.size() > 0) {
            // 项总数 = 各组(组内项总数+ 1 个 header)之和
            for (FavoritesAdapterBean group : dataSources) {
                count += group.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (dataSources == null) return null;
        // Out-of-range positions give null; a position equal to getCount passes this check and
        // ends at the final null after the loop.
        if (position < 0 || position > getCount()) return null;
        int count = 0;
        // 遍历各组, 确定 position 所指项
        for (FavoritesAdapterBean group : dataSources) {
            int itemCount = group.getItemCount();
            // section is the position relative to the current group's start. With counts 3 and 4,
            // position 5 gives section 5 in the first group, which is not below 3, so count
            // becomes 3 and the second group returns its item 2.
            int section = position - count;
            if (section < itemCount) {
                return group.getItem(section);
            }
            count += itemCount;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        //item实际的类型有两种 header && child item
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to a store row when there is no data or the position is out of range.
        if (dataSources == null) return TYPE_ITEM;
        if (position < 0 || position > getCount()) return TYPE_ITEM;
        int count = 0;
        // 遍历各组, 确定 position 所指项
        for (FavoritesAdapterBean group : dataSources) {
            int itemCount = group.getItemCount();
            int section = position - count;
            // A group starts at the running total of earlier counts, so with counts 3 and 4
            // positions 0 and 3 are headers. Position 2 gives section 2, then -1, and ends as a
            // store row. A group with count 0 starts at the same position as the next group.
            if (section == 0) return TYPE_CATEGORY_ITEM;
            count += itemCount;
        }
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when groups or items before a row change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_CATEGORY_ITEM:
                if (convertView == null) {
                    // Inflated with no parent, so the layout root's own layout_ attributes are not
                    // applied.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_favorites_item_header, null);
                }
                // The casts require getItem at a header position to return the group itself. A
                // group with an empty list still gets a view, but it is GONE.
                if (((FavoritesAdapterBean) getItem(position)).list.size() != 0) {
                    ((TextView) convertView.findViewById(R.id.tv_area)).setText(((FavoritesAdapterBean) getItem(position)).mCategoryName);
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }
                break;
            case TYPE_ITEM:
                final ViewHolder holder;
                // A holder is built only when a new row is inflated; recycled rows reuse the one
                // stored in the view's tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.store_item_favorites, null);
                    holder.relativeLayoutBackground =(RelativeLayout) convertView.findViewById(R.id.relativeLayoutBackground);
                    holder.ll_detail = (LinearLayout)convertView.findViewById(R.id.ll_listview_favorites_detail);
                    holder.rl_detail = (RelativeLayout)convertView.findViewById(R.id.rl_listview_favorites_detail);
                    holder.iv_closeorexpand = (ImageView) convertView.findViewById(R.id.iv_listview_favorites_closeorexpand);
                    // One params object is shared by the three icons here; when they are added to
                    // ll_icons below, each receives its own copy.
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(PixUtil.dip2pix(mContext, 15), PixUtil.dip2pix(mContext, 15));
                    holder.iv_coupon = new ImageView(mContext);
                    holder.iv_coupon.setLayoutParams(layoutParams1);
                    holder.iv_coupon.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.iv_coupon.setImageResource(R.drawable.coupon);
                    holder.iv_ticket = new ImageView(mContext);
                    holder.iv_ticket.setLayoutParams(layoutParams1);
                    holder.iv_ticket.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.iv_ticket.setImageResource(R.drawable.ticket);
                    holder.iv_pay = new ImageView(mContext);
                    holder.iv_pay.setLayoutParams(layoutParams1);
                    holder.iv_pay.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.iv_pay.setImageResource(R.drawable.pay);
                    holder.iv_storephoto = (ImageView)convertView.findViewById(R.id.iv_listview_favorites_storephoto);
                    holder.rb_grade = (RatingBar)convertView.findViewById(R.id.rb_listview_favorites_grade);
                    holder.rb_speed = (RatingBar)convertView.findViewById(R.id.rb_listview_favorites_speed);
                    holder.rl_detail_coupon = (LinearLayout)convertView.findViewById(R.id.rl_listview_favorites_detail_coupon);
                    holder.rl_detail_ticket = (LinearLayout)convertView.findViewById(R.id.rl_listview_favorites_detail_ticket);
                    holder.rl_detail_pay = (LinearLayout)convertView.findViewById(R.id.rl_listview_favorites_detail_pay);
                    holder.tv_coupon_detail  = (TextView)convertView.findViewById(R.id.tv_listview_favorites_coupon_detail);
                    holder.tv_pay_detail = (TextView)convertView.findViewById(R.id.tv_listview_favorites_pay_detail);
                    holder.tv_ticket_detail = (TextView)convertView.findViewById(R.id.tv_listview_favorites_ticket_detail);
                    holder.tv_deliverfee = (TextView)convertView.findViewById(R.id.tv_listview_favorites_diriverfee);
                    holder.tv_deliverfee_text = (TextView)convertView.findViewById(R.id.tv_listview_favorites_diriverfee_text);
                    holder.tv_deliverminrequest = (TextView)convertView.findViewById(R.id.tv_listview_favorites_deliverminrequest);
                    holder.tv_salelevel = (TextView)convertView.findViewById(R.id.tv_listview_favorites_salelevel);
                    holder.tv_successrate = (TextView)convertView.findViewById(R.id.tv_listview_favorites_successrate);
                    holder.tv_storename = (TextView)convertView.findViewById(R.id.tv_listview_favorites_storename);
                    holder.tv_distance = (TextView)convertView.findViewById(R.id.tv_listview_favorites_distance);
                    holder.tv_announcement =  convertView.findViewById(R.id.tv_listview_favorites_announcement);
                    holder.ll_announcement = convertView.findViewById(R.id.ll_listview_favorites_announcement);
                    holder.rl_storestates = convertView.findViewById(R.id.storestates);
                    holder.tv_stated = convertView.findViewById(R.id.stated);
                    holder.ll_icons = (LinearLayout)convertView.findViewById(R.id.ll_listview_favorites_icons);
                    holder.iv_busy = (ImageView)convertView.findViewById(R.id.iv_listview_favorites_busy);
                    holder.tv_busy = (TextView)convertView.findViewById(R.id.tv_listview_favorites_busy);
                    holder.tv_timeOut = (TextView)convertView.findViewById(R.id.tv_listview_favorites_timeout);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Any position that is not a header is cast to a store entry.
                final FavoritesBean.Favorite favorite = (FavoritesBean.Favorite) getItem(position);
                ImageLoader.getInstance().displayImage(favorite.iconPath, holder.iv_storephoto);
                holder.tv_storename.setText(favorite.storeName);
                // Each branch sets the busy icon, busy text, closed text and alpha, so a recycled
                // row never keeps the previous store's state.
                if (favorite.storeStatus == 0) {//打烊不接单
                    holder.iv_busy.setVisibility(View.GONE);
                    holder.tv_busy.setVisibility(View.GONE);
                    holder.tv_timeOut.setVisibility(View.GONE);
                    convertView.setAlpha(1.0f);
                } else if (favorite.storeStatus == 1) {//打烊预约
                    holder.iv_busy.setVisibility(View.GONE);
                    holder.tv_busy.setVisibility(View.GONE);
                    holder.tv_timeOut.setVisibility(View.VISIBLE);
                    convertView.setAlpha(1.0f);
                } else if (favorite.storeStatus == 5) {//繁忙
                    holder.iv_busy.setVisibility(View.VISIBLE);
                    holder.tv_busy.setVisibility(View.VISIBLE);
                    holder.tv_timeOut.setVisibility(View.GONE);
                    convertView.setAlpha(1.0f);
                } else {//正常
                    holder.iv_busy.setVisibility(View.GONE);
                    holder.tv_busy.setVisibility(View.GONE);
                    holder.tv_timeOut.setVisibility(View.GONE);
                    convertView.setAlpha(1.0f);
                }

                // Type 1 shows a dollar amount; any other value shows an item count followed by
                // the unit string.
                if (favorite.startDeliveryType == 1) {//配送起点以钱付钱
                    holder.tv_deliverminrequest.setText("$" + NumberFormatUtil.isInt(favorite.startDeliveryFee));
                } else {//配送起点以份付钱
                    holder.tv_deliverminrequest.setText(favorite.startDeliveryItem + mContext.getResources().getString(R.string.fens));
                }

                // A fee of exactly 0 shows the free-delivery text and hides the fee label; any
                // other value shows the amount.
                if (favorite.deliveryFee == 0) {
                    holder.tv_deliverfee_text.setVisibility(View.GONE);
                    holder.tv_deliverfee.setText(mContext.getResources().getString(R.string.deliverforfree));
                } else {
                    holder.tv_deliverfee_text.setVisibility(View.VISIBLE);
                    holder.tv_deliverfee.setText("$" + NumberFormatUtil.isInt(favorite.deliveryFee));
                }

                // Only status 1 shows the banner. Delivery codes 2 and 4 together are tested
                // first, so that case wins over either one alone; a list with neither hides the
                // banner.
                if (favorite.storeStatus == 1) {
                    List<Integer> deliveryTypeList = new ArrayList<>();
                    deliveryTypeList.add(2);
                    deliveryTypeList.add(4);
                    if (favorite.deliveryTypes.containsAll(deliveryTypeList)) {
                        holder.tv_stated.setText(mContext.getString(R.string.delivery_oneself_yuyue));
                        holder.rl_storestates.setVisibility(View.VISIBLE);
                    } else if (favorite.deliveryTypes.contains(2)) {
                        holder.tv_stated.setText(mContext.getString(R.string.delivery_oneself));
                        holder.rl_storestates.setVisibility(View.VISIBLE);
                    } else if (favorite.deliveryTypes.contains(4)) {
                        holder.tv_stated.setText(mContext.getString(R.string.delivery_yuyue));
                        holder.rl_storestates.setVisibility(View.VISIBLE);
                    } else {
                        holder.rl_storestates.setVisibility(View.GONE);
                    }
                } else {
                    holder.rl_storestates.setVisibility(View.GONE);
                }


                if (!TextUtils.isEmpty(favorite.appTip)){
                    holder.ll_announcement.setVisibility(View.VISIBLE);
                    holder.tv_announcement.setText(favorite.appTip);
                    // A TextView set to marquee ellipsizing only scrolls while it is selected.
                    holder.tv_announcement.setSelected(true);
                }else {
                    // INVISIBLE rather than GONE keeps the announcement's space in the layout.
                    holder.ll_announcement.setVisibility(View.INVISIBLE);
                }

                holder.rb_grade.setRating(favorite.taste);
                // Values 1, 2 and 3 map to low, middle and high; any other value also shows low.
                switch (favorite.salesType) {
                    case 1:
                        holder.tv_salelevel.setText(R.string.low);
                        break;
                    case 2:
                        holder.tv_salelevel.setText(R.string.middle);
                        break;
                    case 3:
                        holder.tv_salelevel.setText(R.string.high);
                        break;
                    default:
                        holder.tv_salelevel.setText(R.string.low);
                }
                // Same mapping as the sales level above.
                switch (favorite.successRatioType) {
                    case 1:
                        holder.tv_successrate.setText(R.string.low);
                        break;
                    case 2:
                        holder.tv_successrate.setText(R.string.middle);
                        break;
                    case 3:
                        holder.tv_successrate.setText(R.string.high);
                        break;
                    default:
                        holder.tv_successrate.setText(R.string.low);
                }
                holder.rb_speed.setRating(favorite.speed);

                // Distances below 1000 show as meters, e.g. 999 gives "999m". From 1000 up the
                // value is divided by 1000 and formatted to one decimal, so 1500 passes 1.5 to the
                // formatter and gets the "km" suffix.
                int distance = favorite.distance;
                if (distance >= 1000) {
                    String dis = NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(1, distance / 1000d));
                    holder.tv_distance.setText(dis + "km");
                } else {
                    holder.tv_distance.setText(distance + "m");
                }

                // True as soon as any icon title matches one of the three titles sorted below;
                // icons with other titles are ignored here and below.
                boolean hasIcon = false;
                for (FavoritesBean.Favorite.IconInfo iconInfo : favorite.icons) {
                    String tag = iconInfo.title;
                    if (tag.equals("惠") || tag.equals("券") || tag.equals("付")) {
                        hasIcon = true;
                        break;
                    }
                }


                //展开详情
                final boolean iconVisible[] = new boolean[3];
                // iconVisible records, per bind, which of the three promotion kinds this store
                // has; the strip's click listener captures it so collapsing can show those icons
                // again.
                if(hasIcon){
                    final List<FavoritesBean.Favorite.IconInfo> coupon = new ArrayList<>();
                    final List<FavoritesBean.Favorite.IconInfo> ticket = new ArrayList<>();
                    final List<FavoritesBean.Favorite.IconInfo> pay = new ArrayList<>();
                    for (FavoritesBean.Favorite.IconInfo iconInfo : favorite.icons) {
                        if(iconInfo.title.equals("惠")){
                            coupon.add(iconInfo);
                        }else if(iconInfo.title.equals("券")){
                            ticket.add(iconInfo);
                        }else if(iconInfo.title.equals("付")){
                            pay.add(iconInfo);
                        }
                    }
                    // The strip is made 25dp tall and clickable because the else branch below
                    // shrinks it and disables clicks for rows without promotions.
                    holder.rl_detail.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_detail.getLayoutParams();
                    lp.height = PixUtil.dip2pix(mContext,25);
                    holder.rl_detail.setLayoutParams(lp);
                    holder.rl_detail.setClickable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PixUtil.dip2pix(mContext, 15), PixUtil.dip2pix(mContext, 15));
                    // Required on recycled rows: the holder's icon views are still children from
                    // the previous bind, and adding a view that already has a parent throws
                    // IllegalStateException.
                    holder.ll_icons.removeAllViews();

                    // isOneAdd tracks whether an icon is already in the strip: the first gets left
                    // margin 0, each later one 5dp. With only ticket and pay, ticket gets 0 and
                    // pay 5dp.
                    boolean isOneAdd = false;
                    if(!coupon.isEmpty()){
                        layoutParams.leftMargin = 0;
                        // A copy is passed so later margin changes to layoutParams do not alter an
                        // icon already added.
                        holder.ll_icons.addView(holder.iv_coupon, new LinearLayout.LayoutParams(layoutParams));
                        isOneAdd = true;
                    }
                    if(!ticket.isEmpty()){
                        if (!isOneAdd) {
                            layoutParams.leftMargin = 0;
                            isOneAdd = true;
                        } else
                            layoutParams.leftMargin = PixUtil.dip2pix(mContext, 5);
                        holder.ll_icons.addView(holder.iv_ticket, new LinearLayout.LayoutParams(layoutParams));
                    }
                    if(!pay.isEmpty()){
                        if (!isOneAdd) {
                            layoutParams.leftMargin = 0;
                        } else
                            layoutParams.leftMargin = PixUtil.dip2pix(mContext, 5);
                        holder.ll_icons.addView(holder.iv_pay, new LinearLayout.LayoutParams(layoutParams));
                    }
                    if(!coupon.isEmpty()){
                        holder.rl_detail_coupon.setVisibility(View.VISIBLE);
                        // One entry gives its state alone. Several entries each get a leading "."
                        // and are joined by newlines with none after the last, so states A and B
                        // give ".A\n.B".
                        StringBuilder couponStr = new StringBuilder("");
                        for (int i = 0; i < coupon.size(); i++) {
                            if(coupon.size() == 1){
                                couponStr.append(coupon.get(i).state);
                            }else {
                                couponStr.append(".");
                                if(i != coupon.size() - 1){
                                    couponStr.append(coupon.get(i).state);
                                    couponStr.append('\n');
                                }else {
                                    couponStr.append(coupon.get(i).state);
                                }
                            }
                        }
                        // Kept true so collapsing the panel shows the coupon icon again.
                        iconVisible[0] = true;
                        holder.iv_coupon.setVisibility(View.VISIBLE);
                        holder.tv_coupon_detail.setText(couponStr.toString());
                    }else {
                        iconVisible[0] = false;
                        holder.iv_coupon.setVisibility(View.GONE);
                        holder.rl_detail_coupon.setVisibility(View.GONE);
                    }
                    // Ticket text follows the same format as the coupon text above.
                    if(!ticket.isEmpty()){
                        holder.rl_detail_ticket.setVisibility(View.VISIBLE);
                        StringBuilder ticketStr = new StringBuilder("");
                        for (int i = 0; i < ticket.size(); i++) {
                            if(ticket.size() == 1){
                                ticketStr.append(ticket.get(0).state);
                            }else {
                                ticketStr.append(".");
                                if(i != ticket.size() - 1){
                                    ticketStr.append(ticket.get(i).state);
                                    ticketStr.append('\n');
                                }else {
                                    ticketStr.append(ticket.get(i).state);
                                }
                            }
                        }
                        iconVisible[1] = true;
                        holder.iv_ticket.setVisibility(View.VISIBLE);
                        holder.tv_ticket_detail.setText(ticketStr.toString());
                    }else {
                        iconVisible[1] = false;
                        holder.iv_ticket.setVisibility(View.GONE);
                        holder.rl_detail_ticket.setVisibility(View.GONE);
                    }
                    // Pay text follows the same format as well.
                    if(!pay.isEmpty()){
                        holder.rl_detail_pay.setVisibility(View.VISIBLE);
                        StringBuilder payStr = new StringBuilder("");
                        for (int i = 0; i < pay.size(); i++) {
                            if(pay.size() == 1){
                                payStr.append(pay.get(0).state);
                            }else {
                                payStr.append(".");
                                if(i != pay.size() - 1){
                                    payStr.append(pay.get(i).state);
                                    payStr.append('\n');
                                }else {
                                    payStr.append(pay.get(i).state);
                                }
                            }
                        }
                        iconVisible[2] = true;
                        holder.iv_pay.setVisibility(View.VISIBLE);
                        holder.tv_pay_detail.setText(payStr.toString());
                    }else {
                        iconVisible[2] = false;
                        holder.iv_pay.setVisibility(View.GONE);
                        holder.rl_detail_pay.setVisibility(View.GONE);
                    }
                }
                else {
                    // Without any of the three kinds, the strip shrinks to 1dp, hidden but still
                    // taking space, and cannot be clicked, so the panel cannot be toggled.
                    holder.rl_detail.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_detail.getLayoutParams();
                    lp.height = PixUtil.dip2pix(mContext,1);
                    holder.rl_detail.setLayoutParams(lp);
                    holder.rl_detail.setClickable(false);
                }


                // Must run after the section visibilities above are set, because getDetailsHeight
                // skips GONE children; computed earlier it would count sections left from the
                // previous bind.
                final int detailHeight = getDetailsHeight(holder);
                // Rebinding restores saved state without animation: collapsed rows get height 0,
                // expanded rows get the full height with the strip icons hidden.
                if(!expands.contains(position)){
                    closeDetailNOAmination(holder,0);
                }else {
                    toggleNOAmination(holder,detailHeight,position);
                }
                final ViewHolder fHolder = holder;
                // A new listener is set on each bind, so a recycled view toggles its current
                // position. It checks the set when tapped, but uses the height and iconVisible
                // captured in this bind.
                holder.rl_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(expands.contains(position),fHolder,detailHeight,position,iconVisible);
                    }
                });

                holder.relativeLayoutBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is given the position plus one.
                        onItemClickListener.onItemClick(position+1);
                    }
                });


                break;
        }
        return convertView;
    }

    //获取下拉菜单的高度
    private int getDetailsHeight(ViewHolder holder){
        // The sum is used as the expanded height both when rebinding an expanded row and as the
        // end value of the expand animation.
        int height = 0;
        // Sums the declared heights of the children rather than measuring them, so every child
        // needs a fixed pixel height. MATCH_PARENT and WRAP_CONTENT are negative constants and
        // would shrink the total. Children hidden with GONE are skipped.
        int detailsCount = holder.ll_detail.getChildCount();
        for (int i = 0; i < detailsCount; i++) {
            View v = holder.ll_detail.getChildAt(i);
            if (v.getVisibility() == View.GONE) {
                continue;
            }
            height += v.getLayoutParams().height;
        }
        return height;
    }

    //收起时不需要动画
    private void closeDetailNOAmination(final ViewHolder holder, int height){
        // The only caller passes 0. Neither the expanded set nor the strip icons are changed here.
        ViewGroup.LayoutParams layoutParams = holder.ll_detail.getLayoutParams();
        layoutParams.height = height;
        holder.ll_detail.setLayoutParams(layoutParams);
        holder.iv_closeorexpand.setImageResource(R.drawable.expand);
    }
    //展开时不需要动画
    private void toggleNOAmination(final ViewHolder holder, int detailHeight,int position){
        // The cast requires ll_detail's parent to be a RelativeLayout, or it throws
        // ClassCastException. The add below changes nothing when the position is already in the
        // set.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.ll_detail.getLayoutParams();
        lp.height = detailHeight;
        holder.ll_detail.setLayoutParams(lp);
        holder.iv_closeorexpand.setImageResource(R.drawable.close);
        holder.iv_coupon.setVisibility(View.GONE);
        holder.iv_ticket.setVisibility(View.GONE);
        holder.iv_pay.setVisibility(View.GONE);
        expands.add(position);
    }

    //点击时调用的展开、收起函数
    private void toggle(boolean isExpand, final ViewHolder holder, int detailHeight, int position,boolean iconVisible[]) {
        // Collapse: remove the position, show again the icons this store has, then shrink the
        // panel to 0.
        if (isExpand) { // 已展开 -> 折叠
            // Both specs 0 mean UNSPECIFIED with size 0, so the start height is the panel's
            // natural content height rather than detailHeight.
            holder.ll_detail.measure(0, 0);// 计算DetailsView的高度
            int startHeight = holder.ll_detail.getMeasuredHeight();
            // The set is updated at once, before the 100 ms animation ends, so a rebind during the
            // animation already treats the row as collapsed.
            expands.remove(position);
            if(iconVisible[0]) holder.iv_coupon.setVisibility(View.VISIBLE);
            if(iconVisible[1]) holder.iv_ticket.setVisibility(View.VISIBLE);
            if(iconVisible[2]) holder.iv_pay.setVisibility(View.VISIBLE);
            doAnimation(startHeight, 0,holder);
        } else { // 未展开 -> 展开
            // Expand: hide the strip icons while the panel is open, then grow it from 0 to the
            // summed height.
            holder.iv_coupon.setVisibility(View.GONE);
            holder.iv_ticket.setVisibility(View.GONE);
            holder.iv_pay.setVisibility(View.GONE);
            doAnimation(0, detailHeight,holder);
            expands.add(position);
        }
        // The arrow is chosen from the state before this toggle: collapsing shows expand,
        // expanding shows close.
        if(isExpand){
            holder.iv_closeorexpand.setImageResource(R.drawable.expand);
        }else {
            holder.iv_closeorexpand.setImageResource(R.drawable.close);
        }
    }
    //动画方法
    private void doAnimation(int start, int end, final ViewHolder holder) {
        // Animates the panel height from start to end over 100 ms; each frame writes the current
        // integer into the layout params and reapplies them so the row lays out again.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(100);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Update Height
                int value = (Integer) animation.getAnimatedValue();
                // Same RelativeLayout parent requirement as in toggleNOAmination.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) holder.ll_detail.getLayoutParams();
                layoutParams.height = value;
                holder.ll_detail.setLayoutParams(layoutParams);
            }
        });
    }


    /**
     * Caches a store row's child views in the row's tag so recycled rows skip findViewById; the
     * coupon, ticket and pay icons are built in code rather than found in the layout.
     */
    private class ViewHolder {
        private ImageView iv_storephoto;
        private ImageView iv_closeorexpand;
        /**
         * Owned by the holder and re-added to ll_icons on each bind that has a matching promotion.
         */
        private ImageView iv_coupon;
        private ImageView iv_ticket;
        private ImageView iv_pay;
        public ImageView iv_busy;
        private RatingBar rb_grade;
        private RatingBar rb_speedaBar;
        private TextView tv_storename;
        private TextView tv_deliverminrequest;
        private TextView tv_deliverfee;
        private TextView tv_deliverfee_text;
        public TextView tv_busy;
        public TextView tv_timeOut;
        private TextView tv_announcement;
        private TextView tv_coupon_detail;
        private TextView tv_ticket_detail;
        private TextView tv_pay_detail;
        private LinearLayout rl_detail_coupon;
        private LinearLayout rl_detail_ticket;
        private LinearLayout rl_detail_pay;
        private LinearLayout ll_detail;
        private LinearLayout ll_icons;
        private LinearLayout ll_announcement;
        private RelativeLayout rl_detail;
        private RelativeLayout rl_storestates;
        private TextView tv_successrate;
        private TextView tv_salelevel;
        private TextView tv_distance;
        private TextView tv_stated;
        private RoundedImageView mRound;
        private RatingBar rb_speed;
        public RelativeLayout relativeLayoutBackground;
    }
}
