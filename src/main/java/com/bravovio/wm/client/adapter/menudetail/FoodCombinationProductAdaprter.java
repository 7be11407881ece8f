/*
 * Lists the products chosen inside a set-meal combination and lets the user change each one's
 * quantity and requirements. Each CombinationProduct carries a selectCount and a selectRequirement
 * list that the row's actions change together: the add button raises the count and appends a blank
 * entry, the plain delete lowers it and drops the last entry, and the requirement popup replaces
 * the list and sets the count to its size. A product whose count reaches zero is marked unselected
 * and removed from the list passed in, and an optional listener hears of adds, removals and popup
 * results. Every change redraws the whole list.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitRequirementCell;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ReflectUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.AttributesPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改描述：套餐组合适配器
 */

public class FoodCombinationProductAdaprter extends RecyclerView.Adapter<FoodCombinationProductAdaprter.FoodCombinationProductViewHolder> {
    /**
     * Caller's list of chosen products; the delete paths remove entries from it directly.
     */
    private List<CombinationResultData.CombinationData.CombinationProduct> selectProductList;
    private Context context;
    /**
     * Replaced by a new popup on each showRequireDialog call.
     */
    private AttributesPopWindow mAPopWindow;
    /**
     * Passed to NumberFormatUtil when formatting the price shown on each row.
     */
    private int accuracy;
    /**
     * Optional; every call on it is guarded by a null check.
     */
    private OnProductItemClickListener onProductItemClickListener;
    /**
     * When true the price line is hidden on every row.
     */
    private boolean isFromFoodMatchActivity;

    public OnProductItemClickListener getOnProductItemClickListener() {
        return onProductItemClickListener;
    }

    public void setOnProductItemClickListener(OnProductItemClickListener onProductItemClickListener) {
        this.onProductItemClickListener = onProductItemClickListener;
    }

    public FoodCombinationProductAdaprter(List<CombinationResultData.CombinationData.CombinationProduct> selectProductList, int accuracy, Context context, boolean isFromFoodMatchActivity) {
        this.selectProductList = selectProductList;
        this.context = context;
        this.accuracy = accuracy;
        this.isFromFoodMatchActivity = isFromFoodMatchActivity;
    }

    @Override
    public FoodCombinationProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item's root layout parameters
        // apply.
        return new FoodCombinationProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_food_combination_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final FoodCombinationProductViewHolder holder, int position) {
        final CombinationResultData.CombinationData.CombinationProduct selectProduct = selectProductList.get(position);
        holder.textViewProductName.setText(ReflectUtil.ReflectToGetValue(selectProduct.getProduct(), "name"));
        holder.textViewProdcutCount.setText("" + selectProduct.getSelectCount());
        if (!isFromFoodMatchActivity) {
            holder.textViewProductPrice.setVisibility(View.VISIBLE);
            holder.textViewProductPrice.setText("$" + NumberFormatUtil.formatDoubleNumberByAccuracy(accuracy, selectProduct.getProduct().getPrice()));
        } else {
            holder.textViewProductPrice.setVisibility(View.GONE);
        }

        if (selectProduct.getProduct().isHasInventory()) {
            // Remaining stock is inventoryNum minus the units already chosen here, e.g. 5 in stock
            // and 2 chosen shows 3.
            holder.textViewLeftNum.setText(context.getString(R.string.left_num, "" + (selectProduct.getProduct().getInventoryNum() - selectProduct.getSelectCount())));
            holder.textViewLeftNum.setVisibility(View.VISIBLE);
        } else {
            holder.textViewLeftNum.setVisibility(View.GONE);
        }
        // Each requirement line is shown only when its built text is non-empty; a product with no
        // requirement list hides both.
        if (selectProduct.getSelectRequirement() != null) {
            holder.textViewSelectRequirement.setText(getNormalRequirementText(selectProduct));
            if (holder.textViewSelectRequirement.getText().length() > 0) {
                holder.textViewSelectRequirement.setVisibility(View.VISIBLE);
            } else {
                holder.textViewSelectRequirement.setVisibility(View.GONE);
            }
            holder.textViewSelectRequirementType3.setText(getOptionalRequireMentText(selectProduct));
            if (holder.textViewSelectRequirementType3.getText().length() > 0) {
                holder.textViewSelectRequirementType3.setVisibility(View.VISIBLE);
            } else {
                holder.textViewSelectRequirementType3.setVisibility(View.GONE);
            }
        } else {
            holder.textViewSelectRequirementType3.setVisibility(View.GONE);
            holder.textViewSelectRequirement.setVisibility(View.GONE);
        }

        holder.imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the add once the chosen units reach stock, e.g. 3 in stock and 3 chosen
                // shows the understock toast and changes nothing.
                if (selectProduct.getProduct().isHasInventory() && selectProduct.getProduct().getInventoryNum() <= selectProduct.getSelectCount()) {
                    ToastUtil.showLT(context, R.string.understock_tips);
                    return;
                } else {
                    selectProduct.setSelectCount(selectProduct.getSelectCount() + 1);

                    if (selectProduct.getSelectRequirement() == null) {
                        selectProduct.setSelectRequirement(new ArrayList<SubmitListRequirement>());
                    }
                    // A blank SubmitListRequirement is added for the new unit, so the list grows
                    // by one along with the count.
                    selectProduct.getSelectRequirement().add(new SubmitListRequirement());
                }
                // The listener fires only when a unit was added.
                if (onProductItemClickListener != null) {
                    onProductItemClickListener.onProductAddClick(selectProduct);
                }
                // The whole list is redrawn, as this row's count and remaining stock change.
                notifyDataSetChanged();
            }
        });
        holder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the row shows any requirement text, deleting goes through the popup instead
                // of dropping a unit here; the count then comes from the list the popup returns.
                if (holder.textViewSelectRequirement.getVisibility() == View.VISIBLE || holder.textViewSelectRequirementType3.getVisibility() == View.VISIBLE) {
                    showRequireDialog(selectProduct, holder);
                } else {
                    selectProduct.setSelectCount(selectProduct.getSelectCount() - 1);
                    if (selectProduct.getSelectRequirement() != null && !selectProduct.getSelectRequirement().isEmpty()) {
                        // Drops the most recent unit's entry, matching the count just lowered.
                        selectProduct.getSelectRequirement().remove(selectProduct.getSelectRequirement().size() - 1);
                    }
                    //如果已经是最后一个就从列表中移除
                    if (selectProduct.getSelectCount() <= 0) {
                        selectProduct.setSelect(false);
                        // Removing the product shifts later positions, which the full refresh
                        // below redraws.
                        selectProductList.remove(selectProduct);
                        if (onProductItemClickListener != null) {
                            onProductItemClickListener.onProductDeleteClick(selectProduct);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });

        // The requirement button appears only for products that have requirements, and its click
        // listener is set only in that case.
        if (selectProduct.getProduct().isRequirement()) {
            holder.imageButtonPS.setVisibility(View.VISIBLE);
            holder.imageButtonPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRequireDialog(selectProduct, holder);
                }
            });
        } else {
            holder.imageButtonPS.setVisibility(View.GONE);
        }

        // Reads the visibilities set earlier in this bind, so this block has to stay after the
        // requirement texts are built.
        if (holder.textViewSelectRequirement.getVisibility() == View.VISIBLE || holder.textViewSelectRequirementType3.getVisibility() == View.VISIBLE) {
            holder.linearLayoutRequirement.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutRequirement.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return selectProductList.size();
    }

    /**
     * Opens the requirement popup for one product, anchored at the row's requirement button, and
     * applies the list it returns through the callback.
     */
    private void showRequireDialog(final CombinationResultData.CombinationData.CombinationProduct selectProduct, final FoodCombinationProductViewHolder holder) {
        mAPopWindow = new AttributesPopWindow(context, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The listener is told before the new list is applied, so at that moment the
                // product still holds its old requirements and count.
                if (onProductItemClickListener != null) {
                    onProductItemClickListener.onProductPSClick(selectProduct);
                }

                // The popup hands back its result in msg.obj as a list of SubmitListRequirement,
                // one per unit.
                List<SubmitListRequirement> submitListRequirementsTemp = (List<SubmitListRequirement>) msg.obj;
                selectProduct.setSelectRequirement(submitListRequirementsTemp);
                Log.e("handleMessage: ", "" + submitListRequirementsTemp.size());
                // The count is reset to the returned list's size, e.g. a list of 2 entries sets
                // the count to 2, and an empty list removes the product below.
                selectProduct.setSelectCount(submitListRequirementsTemp.size());
                if (selectProduct.getSelectCount() <= 0) {
                    selectProduct.setSelect(false);
                    selectProductList.remove(selectProduct);
                    if (onProductItemClickListener != null) {
                        onProductItemClickListener.onProductDeleteClick(selectProduct);
                    }
                }
                notifyDataSetChanged();
                // Returning false lets the Handler's own handleMessage run after this callback, as
                // Handler.Callback defines.
                return false;
            }
        });

        // Ensures the popup receives a list, even for a product that has never had a unit added.
        if (selectProduct.getSelectRequirement() == null) {
            selectProduct.setSelectRequirement(new ArrayList<SubmitListRequirement>());
        }
        // The cast gives the null argument a type, which fixes which show signature the call binds
        // to.
        mAPopWindow.show(holder.imageButtonPS, selectProduct.getProduct().getRequirements(), ReflectUtil.ReflectToGetValue(selectProduct.getProduct(), "name"), selectProduct.getSelectCount(), selectProduct.getSelectRequirement(), true, (FoodInfoBean) null);
    }

    /**
     * Holds each row's views, looked up once when the holder is created.
     */
    public class FoodCombinationProductViewHolder extends RecyclerView.ViewHolder {
        TextView textViewProdcutCount;
        TextView textViewProductName;
        LinearLayout linearLayoutRequirement;
        TextView textViewSelectRequirement;
        TextView textViewSelectRequirementType3;
        TextView textViewProductPrice;
        TextView textViewLeftNum;
        ImageButton imageButtonAdd;
        ImageButton imageButtonDelete;
        ImageButton imageButtonPS;

        public FoodCombinationProductViewHolder(View itemView) {
            super(itemView);
            textViewProdcutCount = (TextView) itemView.findViewById(R.id.textViewProductCount);
            textViewProductName = (TextView) itemView.findViewById(R.id.textViewProductName);
            linearLayoutRequirement = (LinearLayout) itemView.findViewById(R.id.linearLayoutRequirement);
            textViewSelectRequirement = (TextView) itemView.findViewById(R.id.textViewSelectRequirement);
            textViewSelectRequirementType3 = (TextView) itemView.findViewById(R.id.textViewSelectRequirementType3);
            textViewProductPrice = (TextView) itemView.findViewById(R.id.textViewProductPrice);
            textViewLeftNum = (TextView) itemView.findViewById(R.id.textViewLeftNum);
            imageButtonAdd = (ImageButton) itemView.findViewById(R.id.imageButtonAdd);
            imageButtonDelete = (ImageButton) itemView.findViewById(R.id.imageButtonDelete);
            imageButtonPS = (ImageButton) itemView.findViewById(R.id.imageButtonPS);

        }
    }

    /**
     * Joins every non-optional requirement item (cell type other than 3) of all units as
     * name$price, separated by 、, so the same item picked for two units appears twice.
     */
    private String getNormalRequirementText(CombinationResultData.CombinationData.CombinationProduct selectProduct) {
        StringBuilder sb = new StringBuilder("");
        for (SubmitListRequirement submitListRequirement : selectProduct.getSelectRequirement()) {
            if (!submitListRequirement.propertys.isEmpty()) {
                for (SubmitRequirementCell submitRequirementCell : submitListRequirement.propertys) {
                    if (!submitRequirementCell.items.isEmpty() && submitRequirementCell.type != 3) {
                        for (RequirementItem requirementItem : submitRequirementCell.items) {
                            sb.append(requirementItem.name + "$" + requirementItem.price);
                            sb.append("、");
                        }
                    }
                }

            }
        }
        // Drops the trailing separator; an empty builder is left as is, giving an empty string.
        if (sb.length() >= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Joins the changed optional items (cell type 3) of all units, separated by ;, with the signed
     * change and, when above zero, the changed price.
     */
    private String getOptionalRequireMentText(CombinationResultData.CombinationData.CombinationProduct selectProduct) {
        StringBuilder sb = new StringBuilder("");
        for (SubmitListRequirement submitListRequirement : selectProduct.getSelectRequirement()) {
            if (!submitListRequirement.propertys.isEmpty()) {
                for (SubmitRequirementCell submitRequirementCell : submitListRequirement.propertys) {
                    if (!submitRequirementCell.items.isEmpty() && submitRequirementCell.type == 3) {
                        for (RequirementItem requirementItem : submitRequirementCell.items) {
                            // Items with no alterNum are left out of the text.
                            if (requirementItem.getAlterNum() == null) {
                                continue;
                            }
                            // A price part appears only for an alterPrice above zero, e.g.
                            // alterNum 2 and alterPrice 1.5 give "name +2 $1.5", while alterNum -1
                            // with no price gives "name -1".
                            String price = (requirementItem.getAlterPrice() == null || requirementItem.getAlterPrice().doubleValue() <= 0) ? "" : " $" + requirementItem.getAlterPrice().doubleValue();
                            int alterNum = requirementItem.getAlterNum();
                            String numStr = alterNum > 0 ? "+" + alterNum : "" + alterNum;
                            sb.append(requirementItem.name + " " + numStr + price);
                            sb.append(";");
                        }
                    }
                }
            }
        }
        if (sb.length() >= 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Tells the owner of adds, of products removed because their count reached zero, and of
     * requirement popup results.
     */
    public interface OnProductItemClickListener {
        void onProductAddClick(CombinationResultData.CombinationData.CombinationProduct selectProduct);

        void onProductDeleteClick(CombinationResultData.CombinationData.CombinationProduct selectProduct);

        void onProductPSClick(CombinationResultData.CombinationData.CombinationProduct selectProduct);
    }
}
