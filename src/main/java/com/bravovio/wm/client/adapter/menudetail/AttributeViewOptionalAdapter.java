/*
 * Shows a RecyclerView row for each optional RequirementItem with its name, unit price, amount to
 * pay and current count, and forwards presses of each row's add and delete buttons to the listener
 * given to the constructor. The adapter changes no item itself; the listener's owner has to update
 * the items and refresh the list for a press to show.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.util.ReflectUtil;

import java.util.List;

public class AttributeViewOptionalAdapter extends RecyclerView.Adapter<AttributeViewOptionalAdapter.ViewHolder> {
    private Context context;
    /**
     * Rows are read from this list at bind time, so changes to it appear only after the owner
     * notifies the adapter.
     */
    private List<RequirementItem> optionalRequirements;

    private onAttributeViewOptionalClickListener onAttributeViewOptionalClickListener;

    public AttributeViewOptionalAdapter(Context context, List<RequirementItem> optionalRequirements, onAttributeViewOptionalClickListener onAttributeViewOptionalClickListener) {
        this.context = context;
        this.optionalRequirements = optionalRequirements;
        this.onAttributeViewOptionalClickListener = onAttributeViewOptionalClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout parameters on the item layout's root element are not
        // applied.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_attributes_view_optional_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RequirementItem requirementItem = optionalRequirements.get(position);
        // The name is read through ReflectUtil by the field name "name" rather than from the field
        // directly.
        holder.textViewItemName.setText(ReflectUtil.ReflectToGetValue(requirementItem, "name"));
        holder.textViewItemPrice.setText(context.getString(R.string.requirement_per_money, requirementItem.price));
        // With no alterPrice the amount to pay shows as 0.
        if (requirementItem.getAlterPrice() != null) {
            holder.textViewNeetPayPrice.setText(context.getString(R.string.real_pay, requirementItem.getAlterPrice()));
        } else {
            holder.textViewNeetPayPrice.setText(context.getString(R.string.real_pay, 0f));
        }

        // The shown count is defaultNum plus alterNum, e.g. default 1 and alter 2 shows 3; with no
        // alterNum only defaultNum is shown.
        if (requirementItem.getAlterNum() != null) {
            holder.textViewItemCount.setText("" + (requirementItem.getAlterNum() + requirementItem.getDefaultNum()));
        } else {
            holder.textViewItemCount.setText("" + requirementItem.getDefaultNum());
        }

        // The item is captured per bind and each bind replaces the click listeners, so a recycled
        // holder's buttons report the item bound last.
        holder.imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttributeViewOptionalClickListener.onRequirementAddClick(requirementItem);
            }
        });
        holder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttributeViewOptionalClickListener.onRequirementDeleteClick(requirementItem);
            }
        });

    }

    @Override
    public int getItemCount() {
        return optionalRequirements.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewItemName;
        TextView textViewItemPrice;
        TextView textViewItemCount;
        TextView textViewNeetPayPrice;

        ImageButton imageButtonAdd;
        ImageButton imageButtonDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewItemName = (TextView) itemView.findViewById(R.id.textViewItemName);
            textViewItemPrice = (TextView) itemView.findViewById(R.id.textViewItemPrice);
            textViewItemCount = (TextView) itemView.findViewById(R.id.textViewItemCount);
            textViewNeetPayPrice = (TextView) itemView.findViewById(R.id.textViewNeetPayPrice);

            imageButtonAdd = (ImageButton) itemView.findViewById(R.id.imageButtonAdd);
            imageButtonDelete = (ImageButton) itemView.findViewById(R.id.imageButtonDelete);
        }
    }

    /**
     * Receives the add and delete presses of a row together with that row's RequirementItem.
     */
    public interface onAttributeViewOptionalClickListener {
        void onRequirementAddClick(RequirementItem requirementItem);

        void onRequirementDeleteClick(RequirementItem requirementItem);
    }
}
