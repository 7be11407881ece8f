/*
 * Builds the left-hand list of second-level menus for one first-level menu page: one row per entry
 * of mSmallMenus plus a trailing blank row 60dp tall. Each menu row shows the menu name, is drawn
 * selected when its position equals selectPosition, and shows a badge with the number of cart
 * items that belong to it. Both the menu data and the cart come from the hosting FoodListActivity,
 * so the context passed in must be that activity.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.detail.FoodListFragment;
import com.bravovio.wm.client.util.PixUtil;

import java.util.List;

public class FoodListDetaliLeftRecyclerViewAdapter extends RecyclerView.Adapter<FoodListDetaliLeftRecyclerViewAdapter.RightViewHolder> {
    private FoodListDataBean.FoodListDatas.BigMenu mBigMenu;
    private List<FoodListDataBean.FoodListDatas.SmallMenu> mSmallMenus;
    private FoodListActivity context;
    private FoodListFragment fFragment;
    private TextView mTv_num_tab;
    private int firstMenuPosition;

    public FoodListDetaliLeftRecyclerViewAdapter(Context mContext, FoodListFragment fragment, int firstMenuPosition) {
        // The cast fails for any context that is not a FoodListActivity.
        this.context = (FoodListActivity) mContext;
        fFragment = fragment;

        this.firstMenuPosition = firstMenuPosition;
        // The fragment's first-level menu at this position supplies the uid used to look up its
        // second-level menus in the activity.
        mBigMenu = fragment.getFirstMenuLists().get(this.firstMenuPosition);

        if (null != this.context) {
            // mSmallMenus is set only here, and only when the context is not null.
            mSmallMenus = this.context.getSecondMenuLists().get(mBigMenu.uid);
        }
    }

    /**
     * Changed through setSelectPosition; the adapter does not redraw by itself when it changes.
     */
    private int selectPosition;//记录user选择的position

    public View getSelectView() {
        return selectView;
    }

    public void setSelectView(View selectView) {
        this.selectView = selectView;
    }

    /**
     * The view of the row last bound as selected; it stays until another selected row is bound.
     */
    private View selectView;

    private OnItemClickListener listener;

    //暴露接口
    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    //设置监听方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View view = null;
        // Type 0 is a menu row; type 1 is the blank spacer chosen by getItemViewType.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_foodlistfragment_left, parent, false);
        } else {
            view = new View(context);
            // The spacer is full width and 60dp tall, converted to pixels with PixUtil.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.FILL_PARENT, PixUtil.dip2pix(this.context, 60));
            view.setLayoutParams(lp);
        }
        RightViewHolder holder = new RightViewHolder(view);
        return holder;
    }

    /**
     * The last position is the spacer, which gets no click listener, text or badge.
     */
    @Override
    public void onBindViewHolder(final RightViewHolder holder, final int position) {
        //绑定数据
        if (position != getItemCount() - 1) {
            //将创建的View注册点击事件
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the position captured when this row was bound.
                        listener.onItemClick(v, position);
                    }
                }
            });
            if (position == selectPosition) {
                holder.view.setSelected(true);
                // Keeps the highlighted row's view reachable through getSelectView.
                setSelectView(holder.view);
            } else {
                holder.view.setSelected(false);
            }
            holder.tv_foodType.setText(mSmallMenus.get(position).name);

            // The badge is hidden when the count is zero so a recycled row does not keep an old
            // number.
            int count = getCountOfThisSecondMenuItem(position);
            if (count > 0) {
                holder.tv_orderNum.setVisibility(View.VISIBLE);
                holder.tv_orderNum.setText("" + count);
            } else

                holder.tv_orderNum.setVisibility(View.GONE);
        }
    }

    /**
     * Sums getCount over the cart entries stored under firstMenuPosition whose second-menu
     * position matches. For example, entries (2, count 1), (0, count 1), (2, count 3) give 4 for
     * position 2 and 1 for position 0; when there are no entries the result is 0.
     */
    public int getCountOfThisSecondMenuItem(int secondMenuPosition) {
        int count = 0;
        List<FoodInfoBean> foodInfoBeanList = context.getOrderCartDatas().get(firstMenuPosition);
        if (foodInfoBeanList != null) {
            for (FoodInfoBean fb : foodInfoBeanList) {
                if (fb.getSecondMenuPosition() == secondMenuPosition) {
                    count += fb.getCount();
                }
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The extra last position is the spacer row.
        if (getItemCount() - 1 == position) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        //返回Item总条数
        return mSmallMenus.size() + 1;
    }

    //定义ViewHolder，复用View，相当于ListView的ViewHolder
    public static class RightViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView tv_foodType, tv_orderNum;

        public RightViewHolder(View view) {
            super(view);
            this.view = view;
            tv_foodType = (TextView) view.findViewById(R.id.tv_item_recyclerview_foodlistfragment_left_foodtype);
            tv_orderNum = (TextView) view.findViewById(R.id.tv_item_recyclerview_foodlistfragment_left_ordernum);
        }
    }


    //定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
