/*
 * Adapter for the right-hand product list of one top-level menu tab: it binds each product's name,
 * photo, price, discount, stock and option text, and handles add, remove, edit and detail taps.
 * The constructor reads the tab's products from the hosting FoodListActivity and FoodListFragment.
 * When the fragment has second-level menus, it listens to the left adapter so that picking a
 * sub-menu rebuilds the product list. Cart state is the fragment's shared click-info list of
 * FoodInfoBean entries. Taps change counts and option choices there, then tell the activity
 * through the option-popup callback or the add/delete listener. Every list ends with a blank
 * spacer row.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitRequirementCell;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.module.detail.FoodCombinationActivity;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.detail.FoodListFragment;
import com.bravovio.wm.client.module.detail.FoodMatchActivity;
import com.bravovio.wm.client.module.detail.StoreMenuService;
import com.bravovio.wm.client.util.GsonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.PixUtil;
import com.bravovio.wm.client.util.PreferentialUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.AttributesPopWindow;
import com.bravovio.wm.client.view.PopProductDesc;
import com.bravovio.wm.client.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

// 美食列表
public class FoodListDetaliRightRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Products of the selected sub-menu, rebuilt by initProductsList; only used when the fragment
     * reports second-level menus, otherwise bigMenu.products is read directly.
     */
    private List<FoodListDataBean.FoodListDatas.BigMenu.Product> products=new ArrayList<>();
    private PopProductDesc mDesPopWindow;
    private AttributesPopWindow mAPopWindow;
    private FoodListDataBean.FoodListDatas.BigMenu bigMenu;
    /**
     * Cart entry whose options are being edited in the attributes popup; set by
     * processRequirementClick and read by the popup's callback.
     */
    private FoodInfoBean curInfoBean;
    /**
     * Index into secondList of the selected sub-menu; it is part of every FoodInfoBean key, so the
     * same product under another sub-menu forms a separate cart entry.
     */
    private int curPositionOfSecondMenu;
    /**
     * Index of this adapter's top-level tab in the fragment's first-menu list; also part of each
     * FoodInfoBean key and passed to the activity's UI refresh.
     */
    private int firstMenuPosition;
    private TextView mTv_num;
    /**
     * Target adapter position for moveToPosition and for the finishing adjustment in onScrolled.
     */
    private int mIndex;// 滚动到指定位置
    /**
     * Set when moveToPosition had to scroll a target into view from below, so the next onScrolled
     * pass can pin it to the top.
     */
    private boolean move;// 判断应该向上滚动还是向下滚动
    private TranslateAnimation mTaIn;
    private TranslateAnimation mTaOut;
    private FoodListActivity context;
    private FoodListFragment fFragment;
    private List<FoodListDataBean.FoodListDatas.SmallMenu> secondList;
    private FoodListDataBean.FoodListDatas.SmallMenu mCurSmallMenu;
    /**
     * Decimal places used when formatting every price shown in a row, read once from the activity.
     */
    private int accuracy;
    /**
     * The context must be a FoodListActivity because of the cast. bigMenu and secondList have to
     * be read before initProductsList, which indexes secondList.
     */
    public FoodListDetaliRightRecyclerViewAdapter(Context context, FoodListFragment fFragment,int position){
        this.context= (FoodListActivity) context;
        accuracy=this.context.getAccuracy();
        this.fFragment=fFragment;
        firstMenuPosition=position;
        bigMenu=fFragment.getFirstMenuLists().get(firstMenuPosition);
        secondList=this.context.getSecondMenuLists().get(bigMenu.uid);
        initAnimation();
        initAttributesPopWindow();
        initProductPopWindow();
        // Both blocks apply only with second-level menus: the first fills products for the default
        // sub-menu 0, and the second wires scrolling and sub-menu switching.
        if (fFragment.isHashSecondMenu()){
            initProductsList();
        }
        if (fFragment.isHashSecondMenu()){
            fFragment.getRv_right().addOnScrollListener(new RecyclerViewListener());
            // Picking a sub-menu on the left highlights it, records its index, refills products,
            // redraws every row and scrolls back to the first product.
            fFragment.getFLAdapter().setOnItemClickListener(new FoodListDetaliLeftRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    changSelectState(view,position);
                    curPositionOfSecondMenu=position;
                    initProductsList();
                    notifyDataSetChanged();
                    fFragment.getLlManagerRight().scrollToPosition(0);
                }
            });
        }
    }

    /**
     * Optional callback that takes a position; stored through setUpdateCartListener.
     */
    public UpdateCartListener updateListener;

    public void setUpdateCartListener(UpdateCartListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface UpdateCartListener{
        void update(int position);
    }

    /**
     * Popup showing a product's description, anchored to the activity's root layout.
     */
    private void initProductPopWindow() {
        mDesPopWindow = new PopProductDesc(context, context.getRl_root());
    }

    /**
     * The option popup returns its choices in msg.obj as a list of SubmitListRequirement. They
     * replace curInfoBean's choices in place, and an empty result drops the entry from the cart
     * before the tab refreshes.
     */
    private void initAttributesPopWindow() {
        mAPopWindow = new AttributesPopWindow(context, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                @SuppressWarnings("unchecked")
                List<SubmitListRequirement> requirements= (List<SubmitListRequirement>) msg.obj;
                curInfoBean.getSubmitListRequirements().clear();
                curInfoBean.getSubmitListRequirements().addAll(requirements);
                if (requirements.isEmpty()){
                    fFragment.getClickInfos().remove(curInfoBean);
                }
                context.updateUI(firstMenuPosition);
                return false;
            }
        });
    }


    /**
     * On message code 10000, the handler stops any fling of the right list and then scrolls to
     * mIndex.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                fFragment.getRv_right().stopScroll();
                moveToPosition(mIndex);
            }
        }
    };

    /**
     * There are three cases, shown with first visible item 3 and last visible item 8. A target of
     * 2 is above the screen, so scrollToPosition puts it at the top. A target of 5 is on screen at
     * child index 2, and scrolling by that child's top moves it up. A target of 12 is below:
     * scrollToPosition with stackFromEnd only brings it to the bottom, so move is set and
     * onScrolled finishes the job.
     */
    private void moveToPosition(int n) {
        int firstItem = fFragment.getLlManagerRight().findFirstVisibleItemPosition();
        int lastItem = fFragment.getLlManagerRight().findLastVisibleItemPosition();
        if (n <= firstItem) {
            fFragment.getLlManagerRight().setStackFromEnd(false);
            fFragment.getRv_right().scrollToPosition(n);
        } else if (n <= lastItem){
            fFragment.getLlManagerRight().setStackFromEnd(false);
            int top = fFragment.getRv_right().getChildAt(n - firstItem).getTop();
            fFragment.getRv_right().scrollBy(0, top);
        } else{
            fFragment.getLlManagerRight().setStackFromEnd(true);
            fFragment.getRv_right().scrollToPosition(n);
            move = true;
        }
    }

    /**
     * Selects the tapped left-menu row, records its position in the left adapter, and clears the
     * previous selection only when it was a different view. The stored select view is read before
     * it is replaced, so the old row can still be deselected.
     */
    private void changSelectState(View view,int position){
        View selectView = fFragment.getFLAdapter().getSelectView();
        view.setSelected(true);
        fFragment.getFLAdapter().setSelectPosition(position);
        if (selectView!=view){
            selectView.setSelected(false);
        }
        fFragment.getFLAdapter().setSelectView(view);
    }



    /**
     * Scroll listener that completes the second step of a moveToPosition jump from below.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // move is cleared first, so the adjustment runs once per jump. If the target row is
            // now a child, scrolling by its top pins it. Otherwise the list jumps straight to
            // mIndex.
            if (move) {
                move = false;
                //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                int n = mIndex - fFragment.getLlManagerRight().findFirstVisibleItemPosition();
                if (0 <= n && n < recyclerView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = recyclerView.getChildAt(n).getTop();
                    //最后的移动
                    recyclerView.scrollBy(0,top);
                } else {
                    recyclerView.stopScroll();
                    recyclerView.scrollToPosition(mIndex);
                }
            }
        }
    }

    /**
     * Clearing first means a null or empty secondList leaves products empty, and getItemCount then
     * reports only the spacer row. mCurSmallMenu is kept for the add button, which uses its uid as
     * the cart type id.
     */
    private void initProductsList(){
        products.clear();
        if (secondList == null || secondList.isEmpty()) {
            return;
        }
        mCurSmallMenu = secondList.get(curPositionOfSecondMenu);
        if (secondList.get(curPositionOfSecondMenu).products!=null&&!secondList.get(curPositionOfSecondMenu).products.isEmpty()){
            products.addAll(secondList.get(curPositionOfSecondMenu).products);
        }
    }

    /**
     * mTaIn slides the add/remove bar in from one full width to the right. mTaOut slides it back
     * out. Each takes 150 ms.
     */
    private void initAnimation() {
        this.mTaIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mTaIn.setDuration(150);
        this.mTaOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mTaOut.setDuration(150);
    }

    /**
     * Hides the add/remove bar and plays the slide-out animation on it.
     */
    private void closeMenuWithAnimation(RightViewHolder holder) {
        holder.ll_buttonBar.setVisibility(View.GONE);
        holder.ll_buttonBar.startAnimation(mTaOut);
    }

    private void openMenuWithAnimation(RightViewHolder holder) {
        holder.ll_buttonBar.setVisibility(View.VISIBLE);
        holder.ll_buttonBar.startAnimation(mTaIn);
    }

    /**
     * True when the store data lists this product id among the discounted products, and false when
     * there is no discount block at all.
     */
    private boolean ifPreferencPrice(int pid) {
        FoodListDataBean.FoodListDatas datas = context.getfDataBean().data;
        if (datas.preferentialForProduct == null) {
            return false;
        }
        return datas.preferentialForProduct.pids.contains(pid);
    }

    /**
     * Called only after ifPreferencPrice is true, so the discount block exists here. Type 0 is a
     * percentage: with rate 80 and price 10.0, the result is 10.0 × 0.8 = 8.0. Any other type adds
     * pd.price to the price: 10.0 plus 1.5 gives 11.5. A product missing from productDisList keeps
     * its price.
     */
    private double preferentialPrice(int pid, double price) {
        FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis pd = PreferentialUtil.getPreferentialObj(context.getfDataBean().data.preferentialForProduct.productDisList, pid);
        if (pd == null) {
            return price;
        } else {
            if (pd.type == 0) {
                double rate = pd.rate / 100.0f;
                return price * rate;
            } else {
                return price + pd.price;
            }
        }
    }

    /**
     * Returns how many units can still get the discount. With no discount block, or no entry for
     * the product, it returns Integer.MAX_VALUE, so the over-limit notice in initData never shows.
     */
    private int preferentialLimit(int pid) {
        FoodListDataBean.FoodListDatas datas = context.getfDataBean().data;
        if (datas.preferentialForProduct == null) {
            return Integer.MAX_VALUE;
        }
        FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis pd = PreferentialUtil.getPreferentialObj(datas.preferentialForProduct.productDisList, pid);
        if (pd == null) {
            return Integer.MAX_VALUE;
        } else {
            return pd.remainingCount;
        }
    }

    /**
     * View type 1 is the trailing spacer: a plain View 60 dp high. Its holder's view lookups find
     * nothing, which is why onBindViewHolder returns before using the holder for the last
     * position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_foodlistfragment_right,parent,false);
        } else {
            view = new View(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, PixUtil.dip2pix(context, 60)));
        }
        return new RightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        // The tab's count badge view is looked up once from the activity's tab strip and cached,
        // as soon as that tab's child exists.
        if (mTv_num == null && context.getMstb().getContainer().getChildAt(firstMenuPosition) != null) {
            mTv_num = (TextView) context.getMstb().getContainer().getChildAt(firstMenuPosition).findViewById(R.id.tv_tab_viewpager_num);
        }
        // The last position is the spacer row and has nothing to bind.
        if (position == getItemCount() - 1) {
            return;
        }
        final RightViewHolder rHolder= (RightViewHolder) holder;
        // The position is stored on the holder because the click handlers read it later to find
        // the product again.
        rHolder.position=position;

        FoodListDataBean.FoodListDatas.BigMenu.Product product=null;
        if (fFragment.isHashSecondMenu()&&!products.isEmpty()){
            product= products.get(rHolder.position);
        }else if (!fFragment.isHashSecondMenu()){
            product=bigMenu.products.get(rHolder.position);
        }
        // A fresh key bean is built from the two menu positions and the product id. If the cart
        // already holds a matching entry, that stored instance replaces it, so the row shows real
        // counts and choices.
        FoodInfoBean bean = new FoodInfoBean(curPositionOfSecondMenu, firstMenuPosition, product.uid);

        // Outside service time with send type 1, or when the store or the current send type is
        // marked busy, the whole operator area is hidden; the visibility is reset either way
        // because holders are recycled. The busy map value is checked for null before it is
        // compared.
        boolean isSystemTimeAndCanNotBooking = !StoreMenuService.instance.isServiceTime && context.getCurSendType() ==1;
        boolean isBusy = StoreMenuService.instance.isBusy || (context.getfDataBean().data.mapDeliveryTypeBusy.get(context.getCurSendType())!=null && context.getfDataBean().data.mapDeliveryTypeBusy.get(context.getCurSendType())==true);
        if (isSystemTimeAndCanNotBooking || isBusy){
            rHolder.rl_operator.setVisibility(View.INVISIBLE);
        }else{
            rHolder.rl_operator.setVisibility(View.VISIBLE);
        }
        if (fFragment.getClickInfos().contains(bean)) {
            bean=fFragment.getClickInfos().get(fFragment.getClickInfos().indexOf(bean));
            // Group and combination items show a count and an edit button instead of the
            // add/remove bar once at least one is in the cart. Plain items show the bar with their
            // count.
            if (bean.isGroup()||bean.isCombination()){
                if ((bean.isGroup()||bean.isCombination())&&bean.getCount()>0){
                    rHolder.ll_buttonBar.setVisibility(View.GONE);
                    rHolder.ll_group.setVisibility(View.VISIBLE);
                    rHolder.tv_group_num.setText(bean.getCount() + "");
                    rHolder.tv_group_num.setVisibility(View.VISIBLE);
                    rHolder.ib_add.setVisibility(View.GONE);
                }else{
                    rHolder.ll_group.setVisibility(View.GONE);
                    rHolder.ib_add.setVisibility(View.VISIBLE);
                }

            }else{
                rHolder.ll_buttonBar.setVisibility(View.VISIBLE);
                rHolder.ll_group.setVisibility(View.GONE);
                rHolder.tv_addordeletenum.setText(bean.getCount() + "");
            }
        } else {
            rHolder.ll_buttonBar.setVisibility(View.GONE);
        }
        // The product's requirement definitions are attached to the bean, whether it is the fresh
        // key or the stored cart entry, so the option popup can offer them.
        bean.setRequirements(product.requirements);
        initData(rHolder, product.uid, product,bean);
        initEvent(rHolder,product.uid,product,bean);
    }

    /**
     * Sets every toggled view in both branches, because a recycled holder keeps the previous
     * product's visibility. Later steps override earlier ones: stock and service time decide the
     * add button, then group or combination status hides option text, and the option container is
     * decided last from its two text views.
     */
    private void initData(RightViewHolder holder,int id,final FoodListDataBean.FoodListDatas.BigMenu.Product product, FoodInfoBean bean){
        holder.tv_foodName.setText(product.getName());
        bean.setCombination(product.isCombination);
        bean.setGroup(product.isGroup);
        ImageLoader.getInstance().displayImage(product.logo, holder.iv_foodphoto);
        if (ifPreferencPrice(product.uid)) {     // 有优惠
            holder.iv_coupon.setVisibility(View.VISIBLE);
            holder.pref_price.setVisibility(View.VISIBLE);
            String orginal = context.getString(R.string.original_price);
            holder.pref_price.setText(String.format(orginal,
                    NumberFormatUtil.formatDoubleNumberByAccuracy(product.price,accuracy)));
            holder.tv_price.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy
                    (preferentialPrice(product.uid, product.price),accuracy));
        } else {// 没有优惠
            holder.iv_coupon.setVisibility(View.GONE);
            holder.pref_price.setVisibility(View.GONE);
            holder.tv_price.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(product.price, accuracy));
        }

        // With a discount limit of 3 and 4 in the cart, the limit notice shows the number 3.
        // Without a discount the limit is Integer.MAX_VALUE and the notice stays hidden.
        int limitcount = preferentialLimit(product.uid);//优惠菜品限制的数量
        if (bean.getCount() > limitcount) {
            holder.tv_couponlimit.setVisibility(View.VISIBLE);
            String  couponLimitString = context.getString(R.string.coupon_limit);
            holder.tv_couponlimit.setText(String.format(couponLimitString, limitcount));
        } else {
            holder.tv_couponlimit.setVisibility(View.GONE);
        }

        if (product.isSoldOut) {//是否售罄
            holder.ib_add.setVisibility(View.GONE);
            holder.ll_group.setVisibility(View.GONE);
            holder.tv_surplusNum.setVisibility(View.VISIBLE);
            holder.tv_surplusNum.setText(R.string.sold_out);
        } else {
            // 库存
            if (product.hasInventory && !product.isCombination) {
                holder.tv_surplusNum.setVisibility(View.VISIBLE);//设置售罄（剩余数量0）
                // Remaining stock subtracts what is already in the cart and never goes below 0.
                // With inventoryNum 5, a count of 2 shows 3 and a count of 7 shows 0. A stock of 0
                // or less shows the sold-out text instead.
                int leftNum = product.inventoryNum;
                if (bean != null) {
                    leftNum = leftNum - bean.getCount();
                    leftNum = leftNum > 0 ? leftNum : 0;
                }
                String str = String.format(context.getString(R.string.left_num), leftNum);
                holder.tv_surplusNum.setText(product.inventoryNum <= 0 ? context.getString(R.string.sold_out) : str);
            } else {
                holder.tv_surplusNum.setVisibility(View.GONE);
            }
            // The add button is offered only when the product is not sold out, is in service time,
            // is not a stocked item with nothing left, and the store dispatches or the send type
            // is 2. A group or combination already in the cart keeps it hidden, because its edit
            // button is used instead.
            if (!product.isSoldOut && product.isInServiceTime && !(product.hasInventory && product.inventoryNum <= 0) && (context.getfDataBean().data.isDispatch || context.curSendType == 2)) {//非售罄 &&在营业时间内
                if ((product.isGroup || product.isCombination) && bean.getCount() > 0) {
                    holder.ib_add.setVisibility(View.GONE);
                } else {
                    holder.ib_add.setVisibility(View.VISIBLE);//中间+加减响应
                    holder.ll_group.setVisibility(View.GONE);
                }
            } else {
                holder.ib_add.setVisibility(View.GONE);
            }
        }

        // Being outside service time overrides the choices above and also hides the group bar.
        if (!product.isInServiceTime) {
            holder.tv_selectFoodTime.setVisibility(View.VISIBLE);
            holder.ib_add.setVisibility(View.GONE);
            holder.ll_group.setVisibility(View.GONE);
        } else {
            holder.tv_selectFoodTime.setVisibility(View.GONE);
        }

        // A product with options gets the options button. The normal and optional choice summaries
        // show only for non-group items that have such content. The optional summary is also
        // hidden when the built text is empty.
        if (product.isRequirement) {
            holder.ib_innerpager.setVisibility(View.VISIBLE);
            if (!bean.isGroup() && bean.hasNormalRequimentContent()) {
                holder.tv_requiment.setVisibility(View.VISIBLE);
                holder.tv_requiment.setText(getNormalRequireMent(bean));
            } else {
                holder.tv_requiment.setVisibility(View.GONE);
            }

            if (!bean.isGroup() && bean.hasOptionalRequimentContent() && getOptionalRequireMent(bean).length() > 0) {
                holder.tv_requirementType3.setVisibility(View.VISIBLE);
                holder.tv_requirementType3.setText(getOptionalRequireMent(bean));
            } else {
                holder.tv_requirementType3.setVisibility(View.GONE);
            }
        } else {
            holder.ib_innerpager.setVisibility(View.GONE);
            holder.tv_requiment.setVisibility(View.GONE);
            holder.tv_requirementType3.setVisibility(View.GONE);
        }

        if (bean.isGroup() || bean.isCombination()) {
            holder.tv_requiment.setVisibility(View.GONE);
            holder.tv_requirementType3.setVisibility(View.GONE);
        }

        // Combination items already in the cart list their chosen sub-products under the row.
        if (bean.isCombination() && bean.getCombinationProductList() != null && bean.getCombinationProductList().size() > 0) {
            addCombinationProduct(holder, bean);
        } else {
            holder.linearLayoutCombinationProduct.setVisibility(View.GONE);
        }

        // The option container is shown only if one of its two text lines ended up visible after
        // all the steps above.
        if (holder.tv_requiment.getVisibility() == View.VISIBLE || holder.tv_requirementType3.getVisibility() == View.VISIBLE) {
            holder.linearLayoutRequirement.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutRequirement.setVisibility(View.GONE);
        }

    }

    /**
     * removeAllViews runs first because holders are reused: without it, sub-product lines from
     * earlier binds would pile up. Each chosen sub-product becomes one inflated line with its name
     * and selected count, and a margin of 5 px above and below.
     */
    private void addCombinationProduct(RightViewHolder holder, FoodInfoBean bean) {
        holder.linearLayoutCombinationProduct.removeAllViews();
        if (!bean.isCombination() || bean.getCombinationProductList() == null) {
            holder.linearLayoutCombinationProduct.setVisibility(View.GONE);
            return;
        }
        if (bean.getCombinationProductList().size() <= 0) {
            holder.linearLayoutCombinationProduct.setVisibility(View.GONE);
            return;
        }
        for (CombinationResultData.CombinationData.CombinationProduct item : bean.getCombinationProductList()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_foodlistfragment_right_combination, null, false);
            TextView textViewProductName = (TextView) itemView.findViewById(R.id.textViewProductName);
            TextView textViewProductCount = (TextView) itemView.findViewById(R.id.textViewProductCount);
            textViewProductName.setText(item.getProduct().getName());
            textViewProductCount.setText(context.getString(R.string.combination_count, item.getSelectCount()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 0, 5);
            itemView.setLayoutParams(layoutParams);
            holder.linearLayoutCombinationProduct.addView(itemView);
        }
        holder.linearLayoutCombinationProduct.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the row's taps for one product and its cart bean. Group and combination items open
     * their own editor activities. Plain items change the cart count here and keep one
     * SubmitListRequirement per unit.
     */
    private void initEvent(final RightViewHolder rHolder, final int id, final FoodListDataBean.FoodListDatas.BigMenu.Product product,final FoodInfoBean info){

        // The edit button is wired only for groups or combinations already in the cart. It opens
        // the group or combination editor with request code 1 and passes the stored entry as JSON
        // when the cart holds it.
        if ((product.isGroup || product.isCombination)&& info.getCount() >0) {
            rHolder.ib_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (product.isGroup){
                        intent= new Intent(context, FoodMatchActivity.class);
                    }else{
                        intent = new Intent(context, FoodCombinationActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("pid", product.uid);
                    bundle.putInt("accuracy", context.getAccuracy());
                    bundle.putDouble("price", product.price);
                    bundle.putString("photo", product.logo);
                    bundle.putInt("inventoryNum", product.inventoryNum);
                    bundle.putBoolean("hasInventory", context.getfDataBean().data.hasInventory);
                    bundle.putBoolean("itemHasInventory", product.hasInventory);
                    bundle.putInt("curPositionOfSecondMenu", curPositionOfSecondMenu);
                    bundle.putInt("firstMenuPosition",firstMenuPosition);
                    bundle.putString("foodName", product.getName());
                    bundle.putInt("typeId", info.getTypeId());
                    if (fFragment.getClickInfos().contains(info)) {
                        bundle.putString("infoBean", GsonUtil.getGson().toJson(info));
                    }
                    bundle.putDouble("mealFee", product.mealFee);
                    intent.putExtras(bundle);
                    context.startActivityForResult(intent, 1);
                }
            });
        }

        // Tapping anywhere on the row opens the product description popup, with no default
        // description text.
        rHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte serviceTimeType = (byte) product.serviceTimeType;
                List<String> serviceTimeContent = product.serviceTimeContent;
                List<FoodListDataBean.FoodListDatas.BigMenu.Product.ServiceTime> serviceTime = product.serviceTimes;
                String productName = product.getName();
                String desc = product.desc;
                String product_photo = product.image2;
                showProductDesc(product,serviceTimeType, serviceTimeContent,serviceTime, productName, desc,product_photo,null);
            }
        });
        //如果需要选择属性菜品
        if (product.isRequirement) {
            rHolder.ib_innerpager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processRequirementClick(info);
                }
            });
        }
        // The product is looked up again by the holder's stored position, and the cart type id
        // comes from the selected sub-menu's uid or the top-level menu's uid. Groups open
        // FoodMatchActivity and return without touching the cart here.
        rHolder.ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("dididi","加号点击事件，餐品名称" +product.getName()+"  是否soldout"+product.isSoldOut+"是否group"+product.isGroup);
                if (product.isSoldOut) {
                    return;
                }
                int typeId=0;
                FoodListDataBean.FoodListDatas.BigMenu.Product pro=null;
                if (fFragment.isHashSecondMenu()&&!products.isEmpty()){
                    pro= products.get(rHolder.position);
                    typeId=mCurSmallMenu.uid;
                }else if (!fFragment.isHashSecondMenu()){
                    pro=bigMenu.products.get(rHolder.position);
                    typeId=bigMenu.uid;
                }
                FoodInfoBean bean = new FoodInfoBean(curPositionOfSecondMenu, firstMenuPosition, id);
                if (pro.isGroup) {
                    Intent intent = new Intent(context, FoodMatchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("pid", pro.uid);
                    bundle.putInt("accuracy", context.getAccuracy());
                    bundle.putString("photo", pro.logo);
                    bundle.putDouble("price", pro.price);
                    bundle.putInt("inventoryNum", pro.inventoryNum);
                    bundle.putBoolean("hasInventory", context.getfDataBean().data.hasInventory);
                    bundle.putBoolean("itemHasInventory", pro.hasInventory);
                    bundle.putString("foodName", pro.getName());
                    bundle.putInt("typeId", typeId);
                    bundle.putInt("curPositionOfSecondMenu", curPositionOfSecondMenu);
                    bundle.putInt("firstMenuPosition",firstMenuPosition);
                    if (fFragment.getClickInfos().contains(bean)) {
                        bundle.putString("infoBean", GsonUtil.getGson().toJson(bean));
                    }
                    bundle.putDouble("mealFee", pro.mealFee);
                    intent.putExtras(bundle);
                    context.startActivityForResult(intent, 1);
                    return;
                }
                // Combination products use REQUEST_COMBINATION and, unlike groups, send no inventory
                // values.
                if (pro.isCombination) {
                    Intent intent = new Intent(context, FoodCombinationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("pid", pro.uid);
                    bundle.putInt("accuracy", context.getAccuracy());
                    bundle.putString("photo", pro.logo);
                    bundle.putDouble("price", pro.price);
                    bundle.putString("foodName", pro.getName());
                    bundle.putInt("typeId", typeId);
                    bundle.putInt("curPositionOfSecondMenu", curPositionOfSecondMenu);
                    bundle.putInt("firstMenuPosition", firstMenuPosition);
                    if (fFragment.getClickInfos().contains(bean)) {
                        bundle.putString("infoBean", GsonUtil.getGson().toJson(bean));
                    }
                    bundle.putDouble("mealFee", pro.mealFee);
                    intent.putExtras(bundle);
                    context.startActivityForResult(intent, FoodCombinationActivity.REQUEST_COMBINATION);
                    return;
                }
                // The first tap creates the cart entry with count 1 and slides in the add/remove
                // bar. Later taps add one unless stock runs out: with inventoryNum 3 and count 3,
                // the next count of 4 is over the limit, so a toast shows and nothing changes.
                if (!fFragment.getClickInfos().contains(bean)) {
                    bean.setCount(1);
                    bean.setFoodName(rHolder.tv_foodName.getText().toString());
                    bean.setPrice(pro.price);
                    bean.setPosition(rHolder.position);
                    bean.setFirstMenuPosition(firstMenuPosition);
                    bean.setId(id);
                    bean.setPhotoPath(pro.logo);
                    bean.setTypeId(typeId);
                    bean.inventoryNum = pro.inventoryNum;
                    bean.itemHasInventory = pro.hasInventory;
                    bean.setRequirements(pro.requirements);
                    bean.setHashRequirement(pro.isRequirement);
                    bean.setMealFee(pro.mealFee);
                    fFragment.getClickInfos().add(bean);
                    rHolder.tv_addordeletenum.setText("1");
                    openMenuWithAnimation(rHolder);
                } else {
                    bean=fFragment.getClickInfos().get(fFragment.getClickInfos().indexOf(bean));
                    int n = bean.getCount();
                    n = n + 1;

                    if (pro.hasInventory && n > pro.inventoryNum) {//如果当前营业时间内超过库存
                        ToastUtil.showST(context, R.string.understock_tips);
                        return;
                    }
                    rHolder.tv_addordeletenum.setText(n + "");
                    bean.setCount(n);
                }
                // One SubmitListRequirement is appended per unit added, so the list length follows
                // the count. For each required option, the first item is preselected. index is the
                // list size after appending, so the third unit gets index 3. The popup then opens
                // on the last unit, at count − 1.
                SubmitListRequirement sLR=new SubmitListRequirement();
                bean.getSubmitListRequirements().add(sLR);
                if (pro.isRequirement) {
                    boolean isHaveRequire = false;
                    for (FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement r : pro.requirements) {
                        if (r.isNeedSelected) {
                            isHaveRequire = true;
                            sLR.index=bean.getSubmitListRequirements().size();
                            if (!r.items.isEmpty()){
                                RequirementItem requirementItem=new RequirementItem();
                                requirementItem.index=r.items.get(0).index;
                                requirementItem.name=r.items.get(0).name;
                                requirementItem.price=Double.valueOf(r.items.get(0).price);
                                SubmitRequirementCell srq=new SubmitRequirementCell();
                                srq.pid = r.uid;
                                srq.type = r.type;
                                srq.items.add(requirementItem);
                                sLR.propertys.add(srq);
                            }
                        }
                    }
                    if (isHaveRequire) {
                        processRequirementClick(bean, bean.getCount() - 1);//要取数量内最后一个的index才行
                    }
                }

                // Tells the host that this tab's cart changed, after both a new entry and an
                // increment.
                if (listener != null) {
                    listener.onClick(v, firstMenuPosition);
                }
            }
        });

        // Finds the stored cart entry for this row; the handler does nothing when the product is
        // not in the cart. A count already at 0 only folds the bar away.
        rHolder.ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoodInfoBean fBean = new FoodInfoBean(curPositionOfSecondMenu, firstMenuPosition, id);
                int selectionIndex = fFragment.getClickInfos().indexOf(fBean);
                if (selectionIndex < 0) {
                    return;
                }
                FoodInfoBean clickInfo = fFragment.getClickInfos().get(fFragment.getClickInfos().indexOf(fBean));
                int n = clickInfo.getCount();

                if (n <= 0) { //如果数量为0，就是回收跳出，避免数字变成负数
                    if (rHolder.tv_addordeletenum.getVisibility() == View.VISIBLE) {
                        closeMenuWithAnimation(rHolder);
                    }
                    return;
                }

                // When option choices are shown, removing opens the option popup on the first unit
                // instead of decrementing, so the user picks which choices to drop.
                if (product.isRequirement && (rHolder.tv_requiment.getVisibility() == View.VISIBLE || rHolder.tv_requirementType3.getVisibility() == View.VISIBLE)) {
                    processRequirementClick(clickInfo);
                    return;
                }

                // Dropping to 0 removes the entry from the cart and hides the option text. Either
                // way, the first per-unit requirement entry is removed so the list stays as long
                // as the count.
                n = n - 1;
                if (n <= 0) {
                    closeMenuWithAnimation(rHolder);
                    rHolder.tv_requiment.setVisibility(View.GONE);
                    rHolder.tv_requirementType3.setVisibility(View.GONE);
                    fFragment.getClickInfos().remove(clickInfo);
                } else {
                    clickInfo.setCount(n);
                    rHolder.tv_addordeletenum.setText(n + "");
                }
                clickInfo.getSubmitListRequirements().remove(0);
                if (listener != null) {
                    listener.onClick(v, firstMenuPosition);
                }
            }
        });
    }

    /**
     * Joins every chosen item of non-type-3 options as name$price, separated by "、". Items "Spicy"
     * at 0.5 and "Large" at 2.0 give "Spicy$0.5、Large$2.0". The last character is deleted to drop
     * the trailing one-character separator, and no choices gives "".
     */
    private String getNormalRequireMent(FoodInfoBean bean) {
        StringBuilder sb = new StringBuilder("");
        for (SubmitListRequirement requirement : bean.getSubmitListRequirements()) {
            if (requirement.propertys.isEmpty()) {
                continue;
            }
            for (SubmitRequirementCell p : requirement.propertys) {
                if (p.items.isEmpty() || p.type == 3) {
                    continue;
                }
                for (RequirementItem i : p.items) {
                    sb.append(i.name + "$" + i.price);
                    sb.append("、");
                }

            }
        }
        if (sb.length() >= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Builds a summary of type-3 options only, skipping items with no alter number. A positive
     * number gets a plus sign, zero or negative numbers are shown as they are, and a price is
     * added only when it is above 0. Items are separated by ";", giving for example "Egg +2
     * $1.0;Onion -1".
     */
    private String getOptionalRequireMent(FoodInfoBean bean) {
        StringBuilder sb = new StringBuilder("");
        for (SubmitListRequirement requirement : bean.getSubmitListRequirements()) {
            if (requirement.propertys.isEmpty()) {
                continue;
            }
            for (SubmitRequirementCell p : requirement.propertys) {
                if (p.items.isEmpty() || p.type != 3) {
                    continue;
                }
                for (RequirementItem i : p.items) {
                    if (i.getAlterNum()==null){
                        continue;
                    }
                    String alterPrice = "";
                    if (i.getAlterPrice() != null && !(i.getAlterPrice()<=0.0)) {
                        alterPrice = " $" + i.getAlterPrice();
                    }

                    String num = "";
                    int con = i.getAlterNum();

                    if (con > 0) {
                        num = "+" + con;
                    } else {
                        num = "" + con;
                    }
                    sb.append(i.name + " " + num + alterPrice);
                    sb.append(";");
                }
            }
        }
        if (sb.length() >= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Opens the option popup on the first unit of the entry.
     */
    private void processRequirementClick(FoodInfoBean bean) {
        processRequirementClick(bean, 0);
    }
    //index 指的是数量内的任意一个
    private void processRequirementClick(FoodInfoBean bean, int index) {
        if (fFragment.getClickInfos().indexOf(bean) < 0) {
            return;
        }
        bean = fFragment.getClickInfos().get(fFragment.getClickInfos().indexOf(bean));
        curInfoBean = bean;
        mAPopWindow.show(context.getRl_root(), bean.getRequirements(),
                bean.getFoodName(), bean.getCount(), bean.getSubmitListRequirements(),true,
                bean,index);
    }

    /**
     * With a product discount, the text below the description states the discount. Otherwise the
     * caller's default string is used, which the row tap passes as null. Which popup variant is
     * shown depends on three things: whether the product has a photo, a list of service times, and
     * service-time description text, giving eight combinations.
     */
    private void showProductDesc(FoodListDataBean.FoodListDatas.BigMenu.Product product,byte serviceTimeType, List<String> serviceTimeContent,
                                 List<FoodListDataBean.FoodListDatas.BigMenu.Product.ServiceTime> serviceTime,
                                 String productName, String desc,
                                 String product_photo,String defaultDesListString){
        String desStrings="";
        FoodListDataBean.FoodListDatas dataBean=context.getfDataBean().data;
        boolean isPreff= dataBean.preferentialForProduct != null && dataBean.preferentialForProduct.pids.contains(product.uid);
        if (isPreff){
            FoodListDataBean.FoodListDatas.PreferentialForProduct.ProductDis pd = PreferentialUtil.getPreferentialObj(dataBean.preferentialForProduct.productDisList, product.uid);
            if (pd.type == 0) {
                desStrings="该餐品打"+pd.rate/10+"折，最多可以"+pd.remainingCount+"份享受这个优惠";
            }else {
                desStrings="该餐品每份优惠$"+pd.price+"，最多可以"+pd.remainingCount+"份享受这个优惠";
            }
        }else{
            desStrings=defaultDesListString;
        }
        if (serviceTimeContent.isEmpty()) {      //营业时间描述为空
            if (!TextUtils.isEmpty(product_photo) && !serviceTime.isEmpty()) {
                mDesPopWindow.showOtherOne(productName, product_photo,desc,
                        serviceTime, desStrings);//显示描述
            } else if (TextUtils.isEmpty(product_photo) && !serviceTime.isEmpty()) {
                mDesPopWindow.show(productName, desc, serviceTime, desStrings);//显示描述
            } else if (!TextUtils.isEmpty(product_photo) && serviceTime.isEmpty()) {
                mDesPopWindow.showOtherOneNoTime(productName, product_photo, desc, desStrings);
            } else if (TextUtils.isEmpty(product_photo) && serviceTime.isEmpty()) {
                mDesPopWindow.showNotime(productName, desc, desStrings);
            }
        } else {      //有营业时间描述
            if (!TextUtils.isEmpty(product_photo) && !serviceTime.isEmpty()) {
                mDesPopWindow.showOtherOneContent(productName, product_photo, desc,
                        serviceTime, serviceTimeContent,serviceTimeType, desStrings);
            } else if (TextUtils.isEmpty(product_photo) && !serviceTime.isEmpty()) {
                mDesPopWindow.showContent(productName, desc, serviceTime,
                        serviceTimeContent,serviceTimeType, desStrings);
            } else if (!TextUtils.isEmpty(product_photo) && serviceTime.isEmpty()) {
                mDesPopWindow.showOtherOneNoTimeContent(productName, product_photo,
                        desc, serviceTimeContent,serviceTimeType, desStrings);
            } else if (TextUtils.isEmpty(product_photo) && serviceTime.isEmpty()) {
                mDesPopWindow.showNotimeContent(productName, desc, serviceTimeContent,serviceTimeType, desStrings);
            }
        }
    }

    /**
     * Only the final position is the spacer type 1, and every product row is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // One extra slot is always counted for the trailing spacer row.
        if (!fFragment.isHashSecondMenu()) {
            return bigMenu.products.size()+1;
        }else{
            return products.size()+1;

        }

    }

    /**
     * Holds the views of one product row. position is the adapter position from the last bind,
     * which the click handlers use.
     */
    public static class RightViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout linearLayoutRequirement; //属性
        private LinearLayout linearLayoutCombinationProduct;
        private TextView tv_requiment;
        private TextView tv_requirementType3;
        private RoundedImageView iv_foodphoto;
        private TextView tv_foodName;
        private TextView tv_selectFoodTime;
        private ImageButton ib_innerpager;
        private ImageButton ib_delete;
        private ImageButton ib_add;
        private ImageButton ib_edit;
        private TextView tv_addordeletenum;
        private LinearLayout ll_buttonBar;//底部加减布局
        private LinearLayout ll_group;//底部加编辑布局
        private TextView tv_surplusNum;
        private TextView tv_price;
        private TextView pref_price;
        private TextView tv_group_num;
        private TextView tv_couponlimit;
        private ImageView iv_coupon;
        private int position;
        private View rl_operator;
        public RightViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemview) {
            // The row itself is marked not clickable here, although initEvent later sets a click
            // listener on it.
            itemview.setClickable(false);
            linearLayoutRequirement = (LinearLayout) itemview.findViewById(R.id.linearLayoutRequirement);
            tv_requiment = (TextView) itemview.findViewById(R.id.tv_item_recyclerview_foodlistfragment_requiment);
            tv_requirementType3 = (TextView) itemview.findViewById(R.id.tv_item_recyclerview_foodlistfragment_requiment_type3);
            iv_foodphoto = (RoundedImageView) itemview.findViewById(R.id.iv_item_recyclerview_foodlistfragment_foodphoto);
            tv_foodName = (TextView) itemview.findViewById(R.id.tv_item_recyclerview_foodlistfragment_foodname);
            tv_price = (TextView) itemview.findViewById(R.id.tv_price);
            pref_price = (TextView) itemview.findViewById(R.id.pref_price);
            tv_couponlimit = (TextView) itemview.findViewById(R.id.tv_couponlimit);
            iv_coupon = (ImageView) itemview.findViewById(R.id.iv_coupon);
            tv_surplusNum = (TextView) itemview.findViewById(R.id.tv_surplusNum);
            tv_selectFoodTime = itemview.findViewById(R.id.tv_item_recyclerview_foodlistfragment_selectfoodtime);
            ib_innerpager = itemview.findViewById(R.id.ib_item_recyclerview_foodlistfragment_innerpage);
            ib_add = itemview.findViewById(R.id.ib_add);
            ib_delete = itemview.findViewById(R.id.ib_item_recyclerview_foodlistfragment_delete);
            tv_addordeletenum = itemview.findViewById(R.id.tv_item_recyclerview_foodlistfragment_addordeletenum);
            ll_buttonBar = itemview.findViewById(R.id.ll_buttonBar);
            ll_group = itemview.findViewById(R.id.ll_group);
            ib_edit = itemview.findViewById(R.id.ib_edit);
            tv_group_num = itemview.findViewById(R.id.tv_group_num);
            linearLayoutCombinationProduct = (LinearLayout)itemview.findViewById(R.id.linearLayoutCombinationProduct);
            rl_operator = itemview.findViewById(R.id.rl_operator);
        }


    }

    /**
     * Host callback run after every add or remove that changes the cart, given this tab's
     * first-menu position.
     */
    private OnAddOrDeleteButtonClick listener;

    public void setOnAddOrDeleteButtonClick(OnAddOrDeleteButtonClick listener) {
        this.listener = listener;
    }

    public interface OnAddOrDeleteButtonClick {
        void onClick(View v, int position);
    }
}
