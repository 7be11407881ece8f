/*
 * Shows one row per combination type, each with its title and a nested four-column grid of item
 * checkboxes run by FoodCombinationTypeItemAdapter. When a checkbox in a row changes, that row's
 * slot in combinationTypeKeyArray is set to "typeUid_itemUid" or cleared. initIsSelectAndKey then
 * rebuilds the joined key and the all-types-chosen flag from the whole array, and both are passed
 * to the listener. The array has one slot per type, indexed by adapter position, and is sized once
 * from the list given to the constructor.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.util.ReflectUtil;
import com.bravovio.wm.client.view.recyclerViewLayoutManager.ExStaggeredGridLayoutManager;

import java.util.List;

public class FoodCombinationTypeAdapter extends RecyclerView.Adapter<FoodCombinationTypeAdapter.FoodCombinationTypeViewHolder> {

    private List<CombinationResultData.CombinationData.CombinationType> combinationTypeList;
    private Context context;

    private FoodCombinationTypeSelectListener listener;
    /**
     * One slot per combination type, by adapter position; null means no item is chosen in that
     * type yet.
     */
    private String[] combinationTypeKeyArray;
    /**
     * Recomputed by initIsSelectAndKey after every checkbox change, together with
     * selectCombinationKey.
     */
    private boolean isFullTypeSelect;
    private String selectCombinationKey;

    public FoodCombinationTypeSelectListener getListener() {
        return listener;
    }

    public void setListener(FoodCombinationTypeSelectListener listener) {
        this.listener = listener;
    }

    public FoodCombinationTypeAdapter(List<CombinationResultData.CombinationData.CombinationType> combinationTypeList, Context context) {
        this.combinationTypeList = combinationTypeList;
        this.context = context;
        // Sized from the list given here, so the number of slots is fixed at construction.
        combinationTypeKeyArray = new String[combinationTypeList.size()];

    }

    @Override
    public FoodCombinationTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FoodCombinationTypeViewHolder viewHolder = new FoodCombinationTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_combination_type_recycler_view, null));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final FoodCombinationTypeViewHolder holder, final int position) {
        // The title is read from the type object with ReflectUtil using the key "name".
        holder.textViewTypeTitle.setText(ReflectUtil.ReflectToGetValue(combinationTypeList.get(position), "name"));
        // A holder whose nested grid has no layout manager is new, so its nested adapter and
        // listener are created once here; a recycled holder keeps them and only gets the new row's
        // items.
        if (holder.recyclerViewTypeItem.getLayoutManager() == null) {
            holder.recyclerViewTypeItem.setLayoutManager(new ExStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
            FoodCombinationTypeItemAdapter adapter = new FoodCombinationTypeItemAdapter(combinationTypeList.get(position).getItems(), context);
            adapter.setListener(new FoodCombinationTypeItemAdapter.FoodCombinationTypeItemCheckChangeListener() {
                @Override
                public void onFoodCombinationTypeItemCheckChange(boolean isChecked, String uid) {
                    // The position is read at click time, not the bound position, because a
                    // recycled holder's listener outlives the row it was created for; NO_POSITION
                    // means the holder is not tied to a row, so the change is dropped.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (isChecked) {
                        // For example, type uid 3 and item uid 7 give "3_7".
                        combinationTypeKeyArray[pos] = combinationTypeList.get(pos).getUid() + "_" + uid;
                        Log.e("点击事件", combinationTypeKeyArray[pos]);
                    } else {
                        combinationTypeKeyArray[pos] = null;
                    }

                    initIsSelectAndKey();
                    if (listener != null) {
                        listener.onFoodCombinationTypeSelect(isFullTypeSelect, selectCombinationKey);
                    }
                }
            });
            holder.recyclerViewTypeItem.setAdapter(adapter);
        } else {
            ((FoodCombinationTypeItemAdapter) holder.recyclerViewTypeItem.getAdapter()).setCombinationTypeItemList(combinationTypeList.get(position).getItems());
            holder.recyclerViewTypeItem.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Walks the array in position order: non-null slots are joined with commas, and any null slot
     * makes isFullTypeSelect false. With ["3_7", null, "5_2"] the key is "3_7,5_2" and the flag is
     * false; with an empty array the key is "" and the flag is true.
     */
    private void initIsSelectAndKey() {
        selectCombinationKey = "";
        isFullTypeSelect = true;
        for (int i = 0; i < combinationTypeKeyArray.length; i++) {
            if (combinationTypeKeyArray[i] != null) {
                if (selectCombinationKey.isEmpty()) {
                    selectCombinationKey = new String(combinationTypeKeyArray[i]);
                    continue;
                } else {
                    selectCombinationKey += "," + combinationTypeKeyArray[i];
                }
            } else {
                isFullTypeSelect = false;
            }

        }
    }

    @Override
    public int getItemCount() {
        return combinationTypeList.size();
    }

    public class FoodCombinationTypeViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTypeTitle;
        RecyclerView recyclerViewTypeItem;

        public FoodCombinationTypeViewHolder(View view) {
            super(view);
            textViewTypeTitle = (TextView) view.findViewById(R.id.textViewTypeTitle);
            recyclerViewTypeItem = (RecyclerView) view.findViewById(R.id.recyclerViewCombinationTypeItem);
        }
    }


    public interface FoodCombinationTypeSelectListener {
        void onFoodCombinationTypeSelect(boolean isFullTypeSelect, String selectCombinationKey);
    }
}
