/*
 * Shows the items of one combination type as checkboxes that act as a single choice: checking one
 * clears every other item in the same list, and unchecking leaves none selected. Each change
 * updates the items' select flags, redraws the list, and reports the checked state and the item's
 * uid to the listener. The isOnBind flag keeps checkbox changes made while binding from being
 * treated as user input.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.util.ReflectUtil;

import java.util.List;

public class FoodCombinationTypeItemAdapter extends RecyclerView.Adapter<FoodCombinationTypeItemAdapter.FoodCombinationTypeItemViewHolder> {
    private List<CombinationResultData.CombinationData.CombinationType> combinationTypeItemList;
    private Context context;
    private FoodCombinationTypeItemCheckChangeListener listener;
    /**
     * True only while onBindViewHolder runs; the check listener returns early whenever it is set.
     */
    private boolean isOnBind = false;

    public List<CombinationResultData.CombinationData.CombinationType> getCombinationTypeItemList() {
        return combinationTypeItemList;
    }

    public FoodCombinationTypeItemCheckChangeListener getListener() {
        return listener;
    }

    public void setListener(FoodCombinationTypeItemCheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify; FoodCombinationTypeAdapter calls notifyDataSetChanged right after setting
     * the list.
     */
    public void setCombinationTypeItemList(List<CombinationResultData.CombinationData.CombinationType> combinationTypeItemList) {
        this.combinationTypeItemList = combinationTypeItemList;
    }

    public FoodCombinationTypeItemAdapter(List<CombinationResultData.CombinationData.CombinationType> combinationTypeItemList, Context context) {
        this.combinationTypeItemList = combinationTypeItemList;
        this.context = context;
    }

    @Override
    public FoodCombinationTypeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FoodCombinationTypeItemViewHolder viewHolder = new FoodCombinationTypeItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_combination_type_item_recycler_view, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FoodCombinationTypeItemViewHolder holder, final int position) {
        // setChecked below runs while a recycled checkbox still holds the listener from its
        // previous binding; this flag makes that listener ignore the change instead of editing the
        // wrong item and reporting it.
        isOnBind = true;
        holder.checkBoxCombinationTypeItem.setText(ReflectUtil.ReflectToGetValue(combinationTypeItemList.get(position), "name"));
        holder.checkBoxCombinationTypeItem.setChecked(combinationTypeItemList.get(position).isSelect());
        holder.checkBoxCombinationTypeItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isOnBind) {
                    return;
                }
                // Only the item at the bound position can stay selected, set to isChecked, so
                // unchecking the selected item leaves the whole list unselected.
                for (int i = 0; i < combinationTypeItemList.size(); i++) {
                    if (i == position) {
                        combinationTypeItemList.get(position).setSelect(isChecked);
                    } else {
                        combinationTypeItemList.get(i).setSelect(false);
                    }
                }
                // Redraws every row so the other checkboxes show as unchecked; those rebinds run
                // under isOnBind and so do not call back into this listener.
                notifyDataSetChanged();
                if (listener != null) {
                    // The uid is appended to "" to give the String the listener takes.
                    listener.onFoodCombinationTypeItemCheckChange(isChecked, combinationTypeItemList.get(position).getUid()+"");
                }
            }
        });
        isOnBind = false;
    }

    @Override
    public int getItemCount() {
        return combinationTypeItemList.size();
    }

    public class FoodCombinationTypeItemViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBoxCombinationTypeItem;

        public FoodCombinationTypeItemViewHolder(View view) {
            super(view);
            checkBoxCombinationTypeItem = (CheckBox) view.findViewById(R.id.checkBoxCombinationTypeItem);
        }
    }


    public interface FoodCombinationTypeItemCheckChangeListener {
        void onFoodCombinationTypeItemCheckChange(boolean isChecked, String uid);
    }
}
