/*
 * Renders the contents of a set meal as list rows, one per main-food area. Each row shows the
 * area's chosen group A item and, when that item has associated groups, sections for groups B, C
 * and D. Selections live in curAllMainAreaSArray, which maps area id to a SparseArray of group
 * type to SubmitCombGroup, and each group's products list holds the current picks. getView reads
 * this shared structure and adds empty B, C and D groups to it on first display. Taps are passed
 * to the listener interfaces at the end of the class, except group D's plus and minus buttons,
 * which change counts in place and then ask the host to refresh.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.AssociatedGroups;
import com.bravovio.wm.client.bean.detail.Cells;
import com.bravovio.wm.client.bean.detail.GroupA;
import com.bravovio.wm.client.bean.detail.GroupB;
import com.bravovio.wm.client.bean.detail.GroupC;
import com.bravovio.wm.client.bean.detail.GroupD;
import com.bravovio.wm.client.bean.detail.GroupItemD;
import com.bravovio.wm.client.bean.detail.GroupItemsC;
import com.bravovio.wm.client.bean.detail.MainFoodAreas;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitCombGroup;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitProductCell;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.module.detail.FoodMatchActivity;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐内容
 */
public class FoodMatchListAdapter extends BaseAdapter {

    /**
     * Context used to inflate every row and section layout, to show toasts and to resolve string
     * resources.
     */
    private Context mContext;
    /**
     * Area index passed to foodActivity.updatePrice while group C is built; it starts as the
     * constructor's mainAreaPosition and can be changed with setCurAreaPosition.
     */
    private int areaPosition = 0;
    /**
     * Group A cell drawn most recently by setMainCombGroupView; it stays null until the first row
     * is built.
     */
    private SubmitProductCell groupASubmitProductCell = null;
    /**
     * Host activity, used for updatePrice when group C is drawn and for initNeedSelectRequirment
     * when group D's plus button adds a unit.
     */
    private FoodMatchActivity foodActivity;
    /**
     * Running sum that setGroupDViews increases by the count of each selected group D cell it
     * draws.
     */
    private int numX;

    /**
     * 币种符号
     */
    private String currencySign;
    /**
     * One entry per list row; getCount and getItem read it directly.
     */
    private List<MainFoodAreas> mainFoodAreas;
    /**
     * Area of the row being built, overwritten by each getView call. setMainCombGroupView reads
     * it, so that method is only valid right after getView has set it.
     */
    private MainFoodAreas mainFoodAeraData;
    /**
     * Set through setProductNumClick and called after each group D count change.
     */
    private NumEditorClickListener numEditorClickListener;
    /**
     * Both setOnAttributesClickListener and setAttributesClick write this field; the requirement
     * and combination-edit buttons call it on click.
     */
    private AttributesListener onAttributesClickListener;
    /**
     * Selections of the row being built, mapping group type to SubmitCombGroup; null when
     * curAllMainAreaSArray has no entry for the area id.
     */
    private SparseArray<SubmitCombGroup> curMainAreaSArray;
    /**
     * Selection state for all areas, keyed by areaId and then by group type. New B, C and D groups
     * are put into the same object the constructor received, so the caller sees them.
     */
    private SparseArray<SparseArray<SubmitCombGroup>> curAllMainAreaSArray;

    /**
     * Receives group C "other" taps; registered with setProductSelecterClick.
     */
    private ProductSelecterListener productSelecterListener;
    /**
     * Receives taps on the group A change button; registered with setProductASelectClick.
     */
    private ProductASelecterListener productASelecterListener;
    /**
     * Precision argument passed to NumberFormatUtil.formatPriceN with every price shown.
     */
    private int accuracy;

    public AttributesListener getOnAttributesClickListener() {
        return onAttributesClickListener;
    }

    /**
     * Stores references only and builds no views. The selection map and the area list stay owned
     * by the caller and are read again on every getView.
     */
    public FoodMatchListAdapter(FoodMatchActivity foodActivity, Context mContext, int accuracy,
                                List<MainFoodAreas> mainFoodAreas, SparseArray<SparseArray<SubmitCombGroup>> curAllMainAreaSArray, int mainAreaPosition) {
        this.mContext = mContext;
        this.foodActivity = foodActivity;
        this.accuracy = accuracy;
        this.mainFoodAreas = mainFoodAreas;
        this.curAllMainAreaSArray = curAllMainAreaSArray;
        this.areaPosition = mainAreaPosition;
        Log.e("", "mainAreaPosition=====" + mainAreaPosition);
        // Currency sign is fixed here; it prefixes every displayed price and is passed to
        // getRequirementText.
        this.currencySign = "$";
    }

    /**
     * Value changes each time a row is drawn, so it belongs to the row built last.
     */
    public SubmitProductCell getGroupASubmitProductCell() {
        return groupASubmitProductCell;
    }

    public void setOnAttributesClickListener(AttributesListener onAttributesClickListener) {
        this.onAttributesClickListener = onAttributesClickListener;
    }

    /**
     * Affects only later renders of group C, because updatePrice reads areaPosition while
     * setGroupCViews runs.
     */
    public void setCurAreaPosition(int position) {
        this.areaPosition = position;
    }

    @Override
    public int getCount() {
        // One list row per main-food area.
        return this.mainFoodAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mainFoodAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever mainFoodAreas is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ViewHolder pattern: a new row is inflated once and its title and content views are
        // cached in the tag; recycled rows reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the root's layout_* attributes in the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_food_match_item, null);

            holder.tv_mainGroup_title = (TextView) convertView.findViewById(R.id.food_match_adapter_title);
            holder.ll_mainGroup_content = (LinearLayout) convertView.findViewById(R.id.food_match_adapter_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 列表上的每一项
        mainFoodAeraData = mainFoodAreas.get(position);
        holder.tv_mainGroup_title.setText(mainFoodAeraData.title);

        // Selections for this area, looked up by areaId rather than by row position.
        curMainAreaSArray = curAllMainAreaSArray.get(mainFoodAeraData.areaId);

        // 动态加载款式
        if (holder.ll_mainGroup_content != null && holder.ll_mainGroup_content.getChildCount() > 0) {
            holder.ll_mainGroup_content.removeAllViews();
        }

        // Stays null when the area has no group A or no selections, and setMainCombGroupView then
        // receives a null group.
        SubmitCombGroup submitCombGroup = null;
        if (mainFoodAeraData.groupA != null) {
            if (curMainAreaSArray != null && curMainAreaSArray.size() > 0) {
                // Group A's selection is keyed by groupA.type, and the explicit null default
                // returns null when that type is absent.
                submitCombGroup = curMainAreaSArray.get(mainFoodAeraData.groupA.type, null);
            }
        }

        SubmitProductCell finalSubmitProductCell = null;
        // Only the first product of group A's selection is shown; the main area holds a single
        // main item.
        if (submitCombGroup != null && submitCombGroup.products.size() > 0) {
            finalSubmitProductCell = submitCombGroup.products.get(0);
        }

        // 主食区只取第一个已选商品
        if (finalSubmitProductCell == null) {
            // Fallback so the row can still be drawn: an empty cell and a toast replace the
            // missing preselected main item.
            finalSubmitProductCell = new SubmitProductCell();
            ToastUtil.showST(mContext, "TEST ERROR 主食区没有默认选中");
        }

        // Added first, so the main item always sits above any B, C and D sections.
        holder.ll_mainGroup_content.addView(setMainCombGroupView(position, finalSubmitProductCell, submitCombGroup));

        // The extra groups depend on which main item is chosen. Example: if the selected main
        // product has pid 12, associatedGroups.get(12) supplies the B, C and D groups, and
        // choosing another main item shows a different set.
        if (mainFoodAeraData.hasMap() && mainFoodAeraData.associatedGroups.get(finalSubmitProductCell.pid) != null) {
            AssociatedGroups associatedGroups = mainFoodAeraData.associatedGroups.get(finalSubmitProductCell.pid);

            if (associatedGroups.groupB != null && associatedGroups.groupB.cells != null && associatedGroups.groupB.cells.size() > 0) {

                // Reuses a selection group stored by an earlier render, so picks survive scrolling
                // and re-rendering.
                SubmitCombGroup bSubmitCombGroup = curMainAreaSArray.get(associatedGroups.groupB.type);

                // On first display an empty group is created and put into the shared map before it
                // is filled, so the host and later renders work on the same object; gid and type
                // both take the group's type value.
                if (bSubmitCombGroup == null) {
                    bSubmitCombGroup = new SubmitCombGroup();
                    curMainAreaSArray.put(associatedGroups.groupB.type, bSubmitCombGroup);

                    bSubmitCombGroup.gid = associatedGroups.groupB.type;
                    bSubmitCombGroup.name = associatedGroups.groupB.title;
                    bSubmitCombGroup.type = associatedGroups.groupB.type;
                    bSubmitCombGroup.products = new ArrayList<>();
                }

                // Group B cells are matched to this group's products by pid inside setGroupBViews.
                LinearLayout groupbViews = setGroupBViews(associatedGroups.groupB, bSubmitCombGroup);
                holder.ll_mainGroup_content.addView(groupbViews);
            }

            if (associatedGroups.groupC != null && associatedGroups.groupC.items != null && associatedGroups.groupC.items.size() > 0) {

                // Same lazy creation as group B, keyed by groupC.type; setGroupCViews also writes
                // isNeedSelected on this object.
                SubmitCombGroup cSubmitCombGroup = curMainAreaSArray.get(associatedGroups.groupC.type);

                if (cSubmitCombGroup == null) {
                    cSubmitCombGroup = new SubmitCombGroup();
                    curMainAreaSArray.put(associatedGroups.groupC.type, cSubmitCombGroup);

                    cSubmitCombGroup.gid = associatedGroups.groupC.type;
                    cSubmitCombGroup.name = associatedGroups.groupC.title;
                    cSubmitCombGroup.type = associatedGroups.groupC.type;
                    cSubmitCombGroup.products = new ArrayList<>();
                }

                // Group C items are matched to products by item index, not pid.
                LinearLayout groupCviews = setGroupCViews(associatedGroups.groupC, cSubmitCombGroup);
                holder.ll_mainGroup_content.addView(groupCviews);
            }

            if (associatedGroups.groupD != null && associatedGroups.groupD.items != null && associatedGroups.groupD.items.size() > 0) {

                // Same lazy creation, keyed by groupD.type; group D's plus button adds products to
                // this group's list.
                SubmitCombGroup dSubmitCombGroup = curMainAreaSArray.get(associatedGroups.groupD.type);

                if (dSubmitCombGroup == null) {
                    dSubmitCombGroup = new SubmitCombGroup();
                    curMainAreaSArray.put(associatedGroups.groupD.type, dSubmitCombGroup);

                    dSubmitCombGroup.gid = associatedGroups.groupD.type;
                    dSubmitCombGroup.name = associatedGroups.groupD.title;
                    dSubmitCombGroup.type = associatedGroups.groupD.type;
                    dSubmitCombGroup.products = new ArrayList<>();
                }

                // Group D cells are matched by item index, cell index and pid together.
                LinearLayout groupDviews = setGroupDViews(associatedGroups.groupD, dSubmitCombGroup);
                holder.ll_mainGroup_content.addView(groupDviews);
            }
        }
        return convertView;
    }

    private LinearLayout setMainCombGroupView(int position, final SubmitProductCell finalSubmitProductCell,
                                              final SubmitCombGroup submitCombGroup) {
        // Reads the mainFoodAeraData field, so it must run inside getView after that field is set
        // for the current row.
        final GroupA groupA = mainFoodAeraData.groupA;
        //set 组A views
        LinearLayout ll_main = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_comb_group, null);

        ll_main.findViewById(R.id.comb_group_title).setVisibility(View.GONE);// 主食区只有一组商品，不需要标题

        LinearLayout ll_sub = (LinearLayout) ll_main.findViewById(R.id.comb_group_content_ll);
        // A single cell row: group A only ever shows the one selected main item.
        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_groupitem_cell, null);

        final TextView tv_name = (TextView) ll.findViewById(R.id.groupitem_cell_name);
        ll.findViewById(R.id.groupitem_cell_right_ll).setVisibility(View.VISIBLE);

        TextView tv_number = (TextView) ll.findViewById(R.id.groupitem_cell_number);
        final Button btn_require = (Button) ll.findViewById(R.id.groupitem_cell_btn_require);
        final TextView tv_other = (TextView) ll.findViewById(R.id.groupitem_cell_tv_other);
        final List<Cells> cellsList = groupA.cells;

        // When groupA.cells is empty no name or buttons are set, but the sold-out and combination
        // handling below still runs.
        if (groupA.cells.size() > 0) {
            tv_name.setText(finalSubmitProductCell.name);
            // Index is -1 when the selected pid is not among the cells, for example with the blank
            // fallback cell; the requirement button is then skipped.
            final int index = getPositionInCells(cellsList, finalSubmitProductCell.pid);
            // With several main choices the row gets a change button and no quantity; with exactly
            // one choice it shows the fixed quantity instead.
            if (cellsList.size() > 1) {
                //有属性
                if (index >= 0 && cellsList.get(index).hasRequirement() && cellsList.get(index).isRequirement) {
                    btn_require.setVisibility(View.VISIBLE);
                    btn_require.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the index and cell captured when the row was built, and passes
                            // false as isCanEdit for group A.
                            onAttributesClickListener.onAttributesClick(cellsList.get(index).requirements, submitCombGroup, finalSubmitProductCell, false);
                        }
                    });
                    // Requirement text is shown only when at least one property set has been
                    // chosen. The two getRequirementText calls (false, then true) fill two
                    // separate lines, and their container shows if either line is non-empty.
                    if (finalSubmitProductCell.listPropertys.size() > 0) {
                        LinearLayout linearLayoutRequirement = ll.findViewById(R.id.linearLayoutRequirement);

                        TextView tv3 = (TextView) ll.findViewById(R.id.groupitem_cell_requirement_type3_info);
                        String type3Info = finalSubmitProductCell.getRequirementText(currencySign, false);
                        if (type3Info != null && type3Info.length() > 0) {
                            tv3.setVisibility(View.VISIBLE);
                            tv3.setText(type3Info);
                        } else {
                            tv3.setVisibility(View.GONE);
                        }

                        TextView tv = (TextView) ll.findViewById(R.id.groupitem_cell_requirement_info);
                        String requrireMentInfo = finalSubmitProductCell.getRequirementText(currencySign, true);
                        if (requrireMentInfo != null && requrireMentInfo.length() > 0) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(requrireMentInfo);
                        } else {
                            tv.setVisibility(View.GONE);
                        }

                        // Hides the whole requirement block when both lines are empty, so no blank
                        // gap is left.
                        if (tv3.getVisibility() == View.VISIBLE || tv.getVisibility() == View.VISIBLE) {
                            linearLayoutRequirement.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutRequirement.setVisibility(View.GONE);
                        }
                    }
                }

                // 更换按钮
                tv_other.setVisibility(View.VISIBLE);
                tv_other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Lets the host swap the main item for this row; the fixed last argument
                        // is 0.
                        productASelecterListener.onProductASelecterListener(position, groupA, submitCombGroup, 0);
                    }
                });
            } else {
                // Single-choice case: the only cell supplies the requirement flags, and the
                // quantity comes from the selected cell.
                Cells cells = cellsList.get(0);
                tv_number.setVisibility(View.VISIBLE);
                tv_number.setText(String.valueOf(finalSubmitProductCell.num));
                if (cells.isRequirement) {
                    btn_require.setVisibility(View.VISIBLE);
                    btn_require.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the requirements of cell 0 at click time, matching the
                            // single-choice case.
                            onAttributesClickListener.onAttributesClick(cellsList.get(0).requirements, submitCombGroup, finalSubmitProductCell, false);
                        }
                    });
                    // Same requirement-text block as the multi-choice branch above.
                    if (finalSubmitProductCell.listPropertys.size() > 0) {
                        LinearLayout linearLayoutRequirement = ll.findViewById(R.id.linearLayoutRequirement);

                        TextView tv3 = (TextView) ll.findViewById(R.id.groupitem_cell_requirement_type3_info);
                        String type3Info = finalSubmitProductCell.getRequirementText(currencySign, false);
                        if (type3Info != null && type3Info.length() > 0) {
                            tv3.setVisibility(View.VISIBLE);
                            tv3.setText(type3Info);
                        } else {
                            tv3.setVisibility(View.GONE);
                        }

                        TextView tv = (TextView) ll.findViewById(R.id.groupitem_cell_requirement_info);
                        String requrireMentInfo = finalSubmitProductCell.getRequirementText(currencySign, true);
                        if (requrireMentInfo != null && requrireMentInfo.length() > 0) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(requrireMentInfo);
                        } else {
                            tv.setVisibility(View.GONE);
                        }

                        if (tv3.getVisibility() == View.VISIBLE || tv.getVisibility() == View.VISIBLE) {
                            linearLayoutRequirement.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutRequirement.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Runs after the buttons may have been made visible above, so a sold-out main item always
        // ends up with no require, change or quantity controls; moving this earlier would let them
        // reappear.
        if (finalSubmitProductCell.isSoldOut) {
            ll.findViewById(R.id.textViewSoldOut).setVisibility(View.VISIBLE);
            btn_require.setVisibility(View.GONE);
            tv_other.setVisibility(View.GONE);
            tv_number.setVisibility(View.GONE);
        }

        // Passing false keeps the combination edit button available for the main item.
        showSubmitProductCellAsCombination(ll, finalSubmitProductCell, false);

        ll_sub.addView(ll);

        // Records the drawn cell for getGroupASubmitProductCell.
        groupASubmitProductCell = finalSubmitProductCell;

        return ll_main;
    }


    /**
     * Builds one row per group B cell and matches each to a selected product by pid only; rows
     * with no match show the cell's name and maxNum.
     */
    public LinearLayout setGroupBViews(final GroupB groupB, final SubmitCombGroup submitCombGroup) {
        final LinearLayout ll_main = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_comb_group, null);

        TextView tv_name = (TextView) ll_main.findViewById(R.id.comb_group_title);
        tv_name.setText(groupB.title);

        LinearLayout ll_sub = (LinearLayout) ll_main.findViewById(R.id.comb_group_content_ll);
        if (groupB != null && groupB.cells != null) {
            for (int i = 0; i < groupB.cells.size(); i++) {
                // Captured so the click handler looks up this cell's requirements when it fires.
                final int groupPos = i;
                final Cells cells = groupB.cells.get(i);

                Log.d("cells", "cellsB区" + cells.toString());
                LinearLayout ll_cells = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_groupitem_cell, null);

                TextView tv_cname = (TextView) ll_cells.findViewById(R.id.groupitem_cell_name);
                ll_cells.findViewById(R.id.groupitem_cell_right_ll).setVisibility(View.VISIBLE);
                // Stays null when submitCombGroup is null or no product has this pid; the cell is
                // then shown as unselected.
                SubmitProductCell finalSubmitProductCell = null;
                if (submitCombGroup != null) {
                    // The first product with the same pid wins, so duplicate pids in the selection
                    // list are not told apart.
                    finalSubmitProductCell = getBSubProductCell(submitCombGroup.products, cells.pid);
                }
                tv_cname.setText(cells.name);
                // Sold-out state comes from the selected product here, not from the cell, so an
                // unselected cell is never marked sold out.
                if (finalSubmitProductCell != null && finalSubmitProductCell.isSoldOut) {
                    ll_cells.findViewById(R.id.textViewSoldOut).setVisibility(View.VISIBLE);
                } else {
                    if (finalSubmitProductCell != null) {
                        showSubmitProductCellAsCombination(ll_cells, finalSubmitProductCell, false);
                    }
                    // The require button needs an existing selection, because the dialog edits
                    // that product's chosen properties.
                    if (cells.hasRequirement() && cells.isRequirement) {
                        if (finalSubmitProductCell != null) {
                            final Button btn_require = (Button) ll_cells.findViewById(R.id.groupitem_cell_btn_require);
                            btn_require.setVisibility(View.VISIBLE);
                            final SubmitProductCell ttsSubmitProductCell = finalSubmitProductCell;
                            btn_require.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes false as isCanEdit, as group A does.
                                    onAttributesClickListener.onAttributesClick(groupB.cells.get(groupPos).requirements, submitCombGroup, ttsSubmitProductCell, false);
                                }
                            });
                            // Requirement text block shown only when properties have been chosen,
                            // as in group A.
                            if (ttsSubmitProductCell.listPropertys.size() > 0) {
                                LinearLayout linearLayoutRequirement = ll_cells.findViewById(R.id.linearLayoutRequirement);

                                TextView tv3 = (TextView) ll_cells.findViewById(R.id.groupitem_cell_requirement_type3_info);
                                String type3Info = ttsSubmitProductCell.getRequirementText(currencySign, false);
                                if (type3Info != null && type3Info.length() > 0) {
                                    tv3.setVisibility(View.VISIBLE);
                                    tv3.setText(type3Info);
                                } else {
                                    tv3.setVisibility(View.GONE);
                                }

                                TextView tv = (TextView) ll_cells.findViewById(R.id.groupitem_cell_requirement_info);
                                String requrireMentInfo = ttsSubmitProductCell.getRequirementText(currencySign, true);
                                if (requrireMentInfo != null && requrireMentInfo.length() > 0) {
                                    tv.setVisibility(View.VISIBLE);
                                    tv.setText(requrireMentInfo);
                                } else {
                                    tv.setVisibility(View.GONE);
                                }

                                if (tv3.getVisibility() == View.VISIBLE || tv.getVisibility() == View.VISIBLE) {
                                    linearLayoutRequirement.setVisibility(View.VISIBLE);
                                } else {
                                    linearLayoutRequirement.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    //限量
                    TextView tv_number = (TextView) ll_cells.findViewById(R.id.groupitem_cell_number);
                    // Defaults to the cell's maxNum and is replaced by the chosen count when the
                    // product is selected. Example: maxNum 2 with a selected product of num 1
                    // shows "1".
                    tv_number.setText(String.valueOf(cells.maxNum));
                    if (finalSubmitProductCell != null && finalSubmitProductCell.isSelect) {
                        tv_number.setText(finalSubmitProductCell.num + "");
                    }
                    tv_number.setVisibility(View.VISIBLE);
                }
                ll_sub.addView(ll_cells);
            }
        }
        return ll_main;
    }

    /**
     * Builds one row per group C item. Each item is a slot filled by one product that the host
     * picks, and the selection is matched by the product's index field equal to the slot position.
     */
    public LinearLayout setGroupCViews(final GroupC groupC, final SubmitCombGroup submitCombGroup) {
        LinearLayout ll_main = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_comb_group, null);

        TextView tv_name = (TextView) ll_main.findViewById(R.id.comb_group_title);
        tv_name.setText(groupC.title);

        LinearLayout ll_sub = (LinearLayout) ll_main.findViewById(R.id.comb_group_content_ll);
        // Rebuilt on every render with one flag per item, so submitCombGroup must be non-null when
        // this method is called.
        submitCombGroup.isNeedSelected = new boolean[groupC.items.size()];
        if (groupC != null && groupC.items != null && groupC.items.size() > 0) {
            for (int i = 0; i < groupC.items.size(); i++) {
                // Both captured indices hold the same value i and are passed as index1 and index2.
                final int groupPos2 = i;
                final int groupPos = i;
                final GroupItemsC gItemsC = groupC.items.get(i);

                LinearLayout ll_groupC_items = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_groupitem_cell, null);
                TextView otherView = (TextView) ll_groupC_items.findViewById(R.id.groupitem_cell_tv_other);

                SubmitProductCell finalSubmitProductCell = null;
                if (submitCombGroup != null) {
                    // Matches by slot index only, so the first product whose index equals this
                    // position fills the slot, whatever its pid.
                    finalSubmitProductCell = getSelectSubProductCell(submitCombGroup.products, groupPos);
                }

                otherView.setVisibility(View.VISIBLE);
                final SubmitProductCell ttsSubmitProductCell = finalSubmitProductCell;
                otherView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host opens the product picker for this slot and writes the result
                        // into submitCombGroup.
                        productSelecterListener.onProductSelecterListener(groupC, submitCombGroup, groupPos, groupPos2);
                    }
                });
                TextView tv_title = (TextView) ll_groupC_items.findViewById(R.id.groupitem_cell_name);
                TextView tv_price = (TextView) ll_groupC_items.findViewById(R.id.groupitem_cell_price);
                // Copies each item's isNeedSelect flag into the selection group.
                submitCombGroup.isNeedSelected[groupPos] = groupC.items.get(groupPos).isNeedSelect;
                tv_title.setText(gItemsC.title);
                // Runs once per item on each render, so the host's price display is refreshed as
                // group C is drawn.
                foodActivity.updatePrice(areaPosition);
                // Details are drawn only for a selected product that is not sold out; other slots
                // show just the item title and the other button.
                if (ttsSubmitProductCell != null && ttsSubmitProductCell.isSelect && !ttsSubmitProductCell.isSoldOut) {
                    // Index of the chosen product within this item's cells; -1 hides the require
                    // button.
                    int index = getPositionInCells(gItemsC.cells, ttsSubmitProductCell.pid);
                    TextView tv_cName = (TextView) ll_groupC_items.findViewById(R.id.groupitem_cell_name);
                    tv_cName.setVisibility(View.VISIBLE);
                    tv_cName.setText(ttsSubmitProductCell.name);
                    // Unlike groups A and B, isRequirement is not checked here; hasRequirement()
                    // alone shows the button.
                    if (index >= 0 && gItemsC.cells.get(index).hasRequirement()) {
                        Button btn_require = (Button) ll_groupC_items.findViewById(R.id.groupitem_cell_btn_require);
                        btn_require.setVisibility(View.VISIBLE);
                        btn_require.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the requirements at click time through the captured index,
                                // with isCanEdit false.
                                onAttributesClickListener.onAttributesClick(gItemsC.cells.get(index).requirements,
                                        submitCombGroup, ttsSubmitProductCell, false);
                            }
                        });
                    }

                    // Zero or negative prices are hidden; a positive price is formatted with
                    // accuracy and prefixed with the currency sign.
                    if (ttsSubmitProductCell.price > 0) {
                        tv_price.setVisibility(View.VISIBLE);
                        tv_price.setText(currencySign + NumberFormatUtil.formatPriceN(ttsSubmitProductCell.price, accuracy));
                    } else {
                        tv_price.setVisibility(View.GONE);
                    }

                    // Unlike the other groups, this block is not gated on listPropertys being
                    // non-empty; visibility depends only on the two texts.
                    LinearLayout linearLayoutRequirement = ll_groupC_items.findViewById(R.id.linearLayoutRequirement);

                    TextView tv3 = (TextView) ll_groupC_items.findViewById(R.id.groupitem_cell_requirement_type3_info);
                    String type3Info = ttsSubmitProductCell.getRequirementText(currencySign, false);
                    if (type3Info != null && type3Info.length() > 0) {
                        tv3.setVisibility(View.VISIBLE);
                        tv3.setText(type3Info);
                    } else {
                        tv3.setVisibility(View.GONE);
                    }

                    TextView tv = (TextView) ll_groupC_items.findViewById(R.id.groupitem_cell_requirement_info);
                    String requrireMentInfo = ttsSubmitProductCell.getRequirementText(currencySign, true);
                    if (requrireMentInfo != null && requrireMentInfo.length() > 0) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(requrireMentInfo);
                    } else {
                        tv.setVisibility(View.GONE);
                    }

                    if (tv3.getVisibility() == View.VISIBLE || tv.getVisibility() == View.VISIBLE) {
                        linearLayoutRequirement.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutRequirement.setVisibility(View.GONE);
                    }
                    // The combination list and edit button are shown for the slot's product when
                    // it is a combination.
                    showSubmitProductCellAsCombination(ll_groupC_items, ttsSubmitProductCell, false);
                }
                // The right-hand area is shown for every slot, selected or not.
                ll_groupC_items.findViewById(R.id.groupitem_cell_right_ll).setVisibility(View.VISIBLE);
                // A sold-out selection hides the other button, so the slot cannot be changed from
                // this row.
                if (ttsSubmitProductCell != null && ttsSubmitProductCell.isSoldOut) {
                    ll_groupC_items.findViewById(R.id.textViewSoldOut).setVisibility(View.VISIBLE);
                    otherView.setVisibility(View.GONE);
                }
                ll_sub.addView(ll_groupC_items);
            }
        }
        return ll_main;
    }

    /**
     * Builds a sub-header for each group D item, then a row with plus and minus controls for each
     * of its cells. Counts are kept in submitCombGroup.products, one product per item index, cell
     * index and pid.
     */
    public LinearLayout setGroupDViews(final GroupD groupD, final SubmitCombGroup submitCombGroup) {
        LinearLayout ll_main = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_comb_group, null);
        TextView tv_name = (TextView) ll_main.findViewById(R.id.comb_group_title);
        tv_name.setText(groupD.title);
        LinearLayout ll_sub = (LinearLayout) ll_main.findViewById(R.id.comb_group_content_ll);
        if (groupD != null && groupD.items != null && groupD.items.size() > 0) {
            for (int i = 0; i < groupD.items.size(); i++) {
                final GroupItemD gItemD = groupD.items.get(i);
                TextView bmName = new TextView(mContext);
                bmName.setText(gItemD.title);
                bmName.setTextColor(0xff554747);
                // setTextSize with a plain float is in sp; the padding below is in pixels.
                bmName.setTextSize(15);
                bmName.setPadding(0, 5, 0, 5);
                ll_sub.addView(bmName);
                for (int j = 0; j < gItemD.cells.size(); j++) {
                    final Cells cellsD = gItemD.cells.get(j);
                    LinearLayout ll_cells = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.food_match_groupitem_cell, null);
                    SubmitProductCell finalSubmitProductCell = null;
                    if (submitCombGroup != null) {
                        // Matching on item index i, cell index j and pid keeps the same product
                        // listed under two items as two separate selections.
                        finalSubmitProductCell = getDSubProduct(submitCombGroup.products, j, cellsD.pid, i);
                    }
                    // Count shown in the editor; stays 0 when the cell has no selected product.
                    int sel = 0;
                    if (finalSubmitProductCell != null && finalSubmitProductCell.isSelect) {
                        sel = finalSubmitProductCell.num;
                        numX += finalSubmitProductCell.num;

                        LinearLayout linearLayoutRequirement = ll_cells.findViewById(R.id.linearLayoutRequirement);

                        TextView tv3 = (TextView) ll_cells.findViewById(R.id.groupitem_cell_requirement_type3_info);
                        String type3Info = finalSubmitProductCell.getRequirementText(currencySign, false);
                        if (type3Info != null && type3Info.length() > 0) {
                            tv3.setVisibility(View.VISIBLE);
                            tv3.setText(type3Info);
                        } else {
                            tv3.setVisibility(View.GONE);
                        }

                        TextView tv = (TextView) ll_cells.findViewById(R.id.groupitem_cell_requirement_info);
                        String requrireMentInfo = finalSubmitProductCell.getRequirementText(currencySign, true);
                        if (requrireMentInfo != null && requrireMentInfo.length() > 0) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(requrireMentInfo);
                        } else {
                            tv.setVisibility(View.GONE);
                        }

                        if (tv3.getVisibility() == View.VISIBLE || tv.getVisibility() == View.VISIBLE) {
                            linearLayoutRequirement.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutRequirement.setVisibility(View.GONE);
                        }
                    }

                    TextView tv_cname = (TextView) ll_cells.findViewById(R.id.groupitem_cell_name);
                    tv_cname.setText(cellsD.name);
                    // Sold-out state comes from the cell itself, and a sold-out row gets no price,
                    // editor or buttons.
                    if (cellsD.isSoldOut) {
                        ll_cells.findViewById(R.id.textViewSoldOut).setVisibility(View.VISIBLE);
                    } else {
                        if (cellsD.price > 0) {
                            TextView tv_price = (TextView) ll_cells.findViewById(R.id.groupitem_cell_price);
                            tv_price.setVisibility(View.VISIBLE);
                            tv_price.setText(currencySign + NumberFormatUtil.formatPriceN(cellsD.price, accuracy));
                        }
                        (ll_cells.findViewById(R.id.groupitem_cell_editor_ll)).setVisibility(View.VISIBLE);
                        final TextView groupitem_cell_editor_num = (TextView) ll_cells.findViewById(R.id.groupitem_cell_editor_num);
                        ImageView groupitem_cell_iv_plus = (ImageView) ll_cells.findViewById(R.id.groupitem_cell_iv_plus);
                        final ImageView groupitem_cell_iv_minus = (ImageView) ll_cells.findViewById(R.id.groupitem_cell_iv_minus);
                        // The listener is attached whenever a selection exists, but the button is
                        // shown only when the count is above zero.
                        if (finalSubmitProductCell != null && cellsD.hasRequirement()) {
                            Button btn_require = (Button) ll_cells.findViewById(R.id.groupitem_cell_btn_require);
                            if (sel > 0) {
                                btn_require.setVisibility(View.VISIBLE);
                            }
                            final SubmitProductCell ttSubmitProductCell = finalSubmitProductCell;
                            btn_require.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes true as isCanEdit, unlike the other groups.
                                    onAttributesClickListener.onAttributesClick(cellsD.requirements, submitCombGroup, ttSubmitProductCell, true);
                                }
                            });
                        }
                        // With a zero count the number and minus button are hidden, leaving only
                        // plus.
                        if (sel == 0) {
                            groupitem_cell_editor_num.setVisibility(View.GONE);
                            groupitem_cell_iv_minus.setVisibility(View.GONE);
                        }
                        if (sel > 0) {
                            groupitem_cell_editor_num.setText(String.valueOf(sel));
                        }

                        if (finalSubmitProductCell != null) {
                            // true hides the combination edit button; group D changes combination
                            // counts through the plus and minus buttons instead.
                            showSubmitProductCellAsCombination(ll_cells, finalSubmitProductCell, true);
                        }

                        final int groupPos = i;
                        final int groupItemPos = j;
                        groupitem_cell_iv_plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looked up again at click time because the product may have been
                                // added or removed since the row was built; the build-time value
                                // can be stale.
                                SubmitProductCell fSprP = getDSubProduct(submitCombGroup.products, groupItemPos, cellsD.pid, groupPos);
                                Log.d("", "D区选中总===" + groupPos);
                                // 如果选择总数已达最大，或者选择数量达到库存限制, 直接返回
                                if ((gItemD.maxNum > 0 && submitCombGroup.getCombSelectedNum(groupPos) >= gItemD.maxNum)
                                        || (fSprP != null && cellsD.hasInventory && cellsD.inventoryNum <= fSprP.num)) {
                                    return;
                                }

                                // A new product is built from the cell's data; it is added to the
                                // list only by the num == 0 branch below.
                                if (fSprP == null) {
                                    fSprP = new SubmitProductCell();

                                    fSprP.groupIndex = groupPos;
                                    fSprP.index = groupItemPos;
                                    fSprP.pid = cellsD.pid;
                                    fSprP.price = cellsD.price;
                                    fSprP.name = cellsD.name;
                                    fSprP.isCombination = cellsD.isCombination;
                                    fSprP.combinationId = cellsD.combinationId;
                                }

                                if (!fSprP.isCombination) {
                                    // maxNum of zero or less means no per-cell limit. Example:
                                    // maxNum 2 and num 2 ignores the tap.
                                    if (cellsD.maxNum <= 0 || fSprP.num != cellsD.maxNum) {
                                        if (fSprP.num == 0) {
                                            fSprP.num = 1;
                                            submitCombGroup.products.add(fSprP);
                                        } else {
                                            fSprP.num++;
                                        }

                                        // 添加必选属性值列表
                                        SubmitListRequirement tt = foodActivity.initNeedSelectRequirment(cellsD);
                                        if (tt != null) {
                                            fSprP.listPropertys.add(tt);
                                        }

                                        // The host refreshes after the count changes; this adapter
                                        // does not redraw itself.
                                        numEditorClickListener.onNumEditorClick();
                                    }
                                } else {
                                    // Combination products are not counted here; the host gets the
                                    // selection group, the product and the limit (-1 for none) and
                                    // handles the change.
                                    int canSelectCount = getCellDCanSelectCount(cellsD, gItemD, fSprP, submitCombGroup, groupPos);
                                    numEditorClickListener.onCombinationNumEditorClick(submitCombGroup, fSprP, canSelectCount);
                                }
                            }
                        });

                        final int groupItemPosForMinus = j;
                        groupitem_cell_iv_minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looked up again at click time for the same reason as the plus
                                // button; nothing happens when this cell has no selection.
                                SubmitProductCell td = getDSubProduct(submitCombGroup.products, groupItemPosForMinus, cellsD.pid, groupPos);
                                if (td == null) {
                                    return;
                                }

                                if (!td.isCombination) {
                                    if (td != null) {
                                        // 商品含有属性，并且选择数量大于1，打开属性选择界面。
                                        if (td.listPropertys.size() > 0 && td.num > 1) {
                                            onAttributesClickListener.onAttributesClick(cellsD.requirements, submitCombGroup, td, true);
                                        } else {
                                            if (td.num > 0) {
                                                // Guarded so the count never goes below zero.
                                                td.num--;
                                            }

                                            if (td.num == 0) {
                                                // A product whose count reaches zero is removed, so
                                                // it no longer matches on lookup or counts toward
                                                // the item total.
                                                submitCombGroup.products.remove(td);
                                            }

                                            numEditorClickListener.onNumEditorClick();
                                        }
                                    }
                                } else {
                                    // Combination products get the same limit calculation as the
                                    // plus button.
                                    numEditorClickListener.onCombinationNumEditorClick(submitCombGroup, td, getCellDCanSelectCount(cellsD, gItemD, td, submitCombGroup, groupPos));
                                }
                            }
                        });

                        (ll_cells.findViewById(R.id.groupitem_cell_right_ll)).setVisibility(View.VISIBLE);

                    }
                    ll_sub.addView(ll_cells);
                }
            }
        }
        return ll_main;
    }

    /**
     * Returns the highest count this cell may reach, or -1 when neither the cell nor its item has
     * a positive maxNum. The item's remaining room has td.num added back, since the cell's own
     * current units are part of its allowance. Example: cell maxNum 2, item maxNum 5, 4 selected
     * under the item, td.num 1 gives min(2, 5 - 4 + 1) = 2.
     */
    private int getCellDCanSelectCount(Cells cellsD, GroupItemD gItemD, SubmitProductCell td, SubmitCombGroup submitCombGroup, int groupPos) {
        int canSelectCount = -1;

        if (cellsD.maxNum > 0 || gItemD.maxNum > 0) {
            int cellDCanSelectCount = cellsD.maxNum;
            int dlCanSelectCount = gItemD.maxNum - submitCombGroup.getCombSelectedNum(groupPos);
            int totalCanSelectCount = dlCanSelectCount + td.num;

            // With both limits set, the smaller one wins.
            if (cellsD.maxNum > 0 && gItemD.maxNum > 0) {
                if (cellDCanSelectCount < totalCanSelectCount) {
                    canSelectCount = cellDCanSelectCount;
                } else {
                    canSelectCount = totalCanSelectCount;
                }
            } else if (cellsD.maxNum > 0) {
                // Only the cell limit applies; the item's remaining room is ignored.
                canSelectCount = cellDCanSelectCount;
            } else if (gItemD.maxNum > 0) {
                // Only the item limit applies. Example: item maxNum 5, 3 selected, td.num 1 gives
                // 3.
                canSelectCount = totalCanSelectCount;
            }
        }

        return canSelectCount;
    }

    /**
     * 显示套餐商品所选的组合商品及编辑按钮
     * @param ll_cells
     */
    private void showSubmitProductCellAsCombination(LinearLayout ll_cells,
                                                    final SubmitProductCell finalSubmitProductCell,
                                                    boolean isFullViewCombination)
    {
        // Does nothing for non-combination products. The edit button is added only when
        // isFullViewCombination is false, which is how group D suppresses it.
        if (finalSubmitProductCell.isCombination) {
            LinearLayout linearLayoutCombinationProduct = (LinearLayout) ll_cells.findViewById(R.id.linearLayoutCombinationProduct);

            if (finalSubmitProductCell.combinationProductList != null && finalSubmitProductCell.combinationProductList.size() > 0) {
                // The chosen sub-products are listed only when there are any; otherwise the
                // layout's existing visibility stays unchanged.
                addCombinationProduct(linearLayoutCombinationProduct, finalSubmitProductCell);
            }

            if (!isFullViewCombination) {
                Button buttonCombinationProductEdit = (Button) ll_cells.findViewById(R.id.buttonCombinationProductEdit);
                buttonCombinationProductEdit.setVisibility(View.VISIBLE);
                buttonCombinationProductEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product's current num is passed as both maxSelectCount and
                        // maxPocketToken.
                        onAttributesClickListener.onCombinationProductEditClick(finalSubmitProductCell, finalSubmitProductCell.num, finalSubmitProductCell.num);
                    }
                });
            }
        }
    }


    /**
     * 将套餐所选的组合商品加入到界面
     */
    private void addCombinationProduct(LinearLayout linearLayoutCombinationProduct, SubmitProductCell cell)
    {
        // Clears old rows first, so calling this again on a reused view does not duplicate
        // entries.
        linearLayoutCombinationProduct.removeAllViews();
        if (cell.isCombination && cell.combinationProductList != null && cell.combinationProductList.size() > 0) {
            for (CombinationResultData.CombinationData.CombinationProduct cp : cell.combinationProductList) {

                View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_foodlistfragment_right_combination, null, false);

                TextView textViewProductName = (TextView) view.findViewById(R.id.textViewProductName);
                TextView textViewProductCount = (TextView) view.findViewById(R.id.textViewProductCount);
                textViewProductName.setText(cp.getProduct().getName());
                // The count text comes from the combination_count string resource, formatted with
                // getSelectCount().
                textViewProductCount.setText(mContext.getString(R.string.combination_count, cp.getSelectCount()));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels and add 5 above and below each sub-product row.
                layoutParams.setMargins(0, 5, 0, 5);
                view.setLayoutParams(layoutParams);

                linearLayoutCombinationProduct.addView(view);
            }

            linearLayoutCombinationProduct.setVisibility(View.VISIBLE);
        } else {
            // Hidden when the product has no sub-products, so no empty block is shown.
            linearLayoutCombinationProduct.setVisibility(View.GONE);
        }
    }


    /**
     * 获取商品的属性信息
     *
     * @param requirements   商品原始所有属性列表
     * @param listPropertys  商品所选属性列表
     * @return 商品的属性信息
     */
    public String getRequrireMentInfo(List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements, List<HashMap<Integer, int[]>> listPropertys) {
        // Joins the names of every selected property value, separated by "、 ". Each map key is a
        // requirement uid and each array holds the selected item indexes, with -1 marking an
        // unused slot. Example: key 3 with [0, -1, 2], where items 0 and 2 are named X and Y,
        // gives "X、 Y".
        StringBuffer sBtmp = new StringBuffer();

        for (HashMap<Integer, int[]> hm : listPropertys)//属性所有选中
        {
            if (hm != null) {
                // HashMap iteration order is not defined, so the order of requirement groups in
                // the text can vary.
                for (Map.Entry<Integer, int[]> entry : hm.entrySet()) {  //按键遍历
                    int key = entry.getKey();
                    int[] selectIndexArray = entry.getValue();

                    List<RequirementItem> items = new ArrayList<>();
                    // The first requirement whose uid equals the key supplies the items. If none
                    // matches, items stays empty, and each selected index then appends the text
                    // null.
                    for (FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement pp : requirements) {
                        if (pp.uid == key) {
                            items = pp.items;
                            break;
                        }
                    }

                    // Maps each item's index field to its name, so lookups use that field rather
                    // than list positions.
                    HashMap<Integer, String> mm = new HashMap<>();
                    for (RequirementItem pr : items) {
                        mm.put(pr.index, pr.name);
                    }

                    if (selectIndexArray != null && selectIndexArray.length > 0) {
                        for (int k = 0; k < selectIndexArray.length; k++) {
                            if (selectIndexArray[k] != -1) {
                                if (sBtmp.length() > 0) {
                                    sBtmp.append("、 " + mm.get(selectIndexArray[k]));
                                } else {
                                    sBtmp.append(mm.get(selectIndexArray[k]));
                                }
                            }
                        }
                    }
                }
            }
        }

        return sBtmp.toString();
    }


    /**
     * 判断某个cells在指定cells列表中的位置
     *
     * @param cellsList 存储位置列表
     * @param pid  寻找pid
     */
    public int getPositionInCells(List<Cells> cellsList, int pid) {
        // Returns the position of the first cell with this pid, or -1 for a null or empty list or
        // no match.
        int index = -1;
        if (cellsList != null && cellsList.size() > 0) {
            for (int i = 0; i < cellsList.size(); i++) {
                Cells cells = cellsList.get(i);
                if (cells.pid == pid) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }


    /**
     * 获取预设的子商品
     *
     * @param submitProductCells
     * @param iPos
     * @param groupPos
     */
    public SubmitProductCell getDSubProduct(List<SubmitProductCell> submitProductCells, int iPos, int pid, int groupPos) {
        // Returns the first product whose index, pid and groupIndex all match, or null.
        SubmitProductCell result = null;

        for (SubmitProductCell dSubProduct : submitProductCells) {
            if (dSubProduct.index == iPos && dSubProduct.pid == pid && dSubProduct.groupIndex == groupPos) {
                result = dSubProduct;
                break;
            }
        }

        return result;
    }


    /**
     * 获取预设的子商品
     *
     * @param submitProductCells
     * @param gPos
     */
    public SubmitProductCell getSelectSubProductCell(List<SubmitProductCell> submitProductCells, int gPos) {
        // Matches on the index field only and returns the first hit, or null when none matches.
        SubmitProductCell result = null;

        for (SubmitProductCell dSubProduct : submitProductCells) {
            if (dSubProduct.index == gPos) {
                result = dSubProduct;
                break;
            }
        }

        return result;
    }


    private SubmitProductCell getBSubProductCell(List<SubmitProductCell> submitProductCells, int pid) {
        // Matches on pid only and returns the first hit, or null when none matches.
        SubmitProductCell result = null;

        for (SubmitProductCell bSubProduct : submitProductCells) {
            if (bSubProduct.pid == pid) {
                result = bSubProduct;
                break;
            }
        }

        return result;
    }


    /**
     * Holds the two row views cached in the row's tag: the area title and the container that
     * receives the group sections.
     */
    public final class ViewHolder {
        public LinearLayout ll_mainGroup_content;
        public TextView tv_mainGroup_title;
    }


    /**
     * Must be called before a group D plus or minus tap, because those handlers call this listener
     * without a check.
     */
    public void setProductNumClick(NumEditorClickListener onNumEditorClickListener) {
        this.numEditorClickListener = onNumEditorClickListener;
    }


    /**
     * onNumEditorClick follows plain count changes. onCombinationNumEditorClick hands a
     * combination product to the host together with the limit from getCellDCanSelectCount, where
     * -1 means no limit.
     */
    public interface NumEditorClickListener {
        void onNumEditorClick();
        void onCombinationNumEditorClick(SubmitCombGroup submitCombGroup, SubmitProductCell cell, int otherSelectCount);
    }


    /**
     * onAttributesClick gets isCanEdit true only from group D. onCombinationProductEditClick
     * receives the product's num for both count arguments.
     */
    public interface AttributesListener {
        void onAttributesClick(List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements,
                                        SubmitCombGroup submitCombGroup, SubmitProductCell tt, boolean isCanEdit);
        void onCombinationProductEditClick(SubmitProductCell submitProductCell, int maxSelectCount, int maxPocketToken);
    }


    /**
     * Writes the same field as setOnAttributesClickListener; whichever is called last is used.
     */
    public void setAttributesClick(AttributesListener onAttributesListener) {
        this.onAttributesClickListener = onAttributesListener;
    }


    /**
     * In the shown code, index1 and index2 always both carry the group C slot position.
     */
    public interface ProductSelecterListener {

        void onProductSelecterListener(GroupC groupC, SubmitCombGroup submitCombGroup, int index1, int index2);
    }


    /**
     * Must be set before a group C other button is tapped.
     */
    public void setProductSelecterClick(ProductSelecterListener productSelecterListener) {
        this.productSelecterListener = productSelecterListener;
    }


    /**
     * Receives the row position; the shown caller always passes 0 as the last argument.
     */
    public interface ProductASelecterListener {

        void onProductASelecterListener(int position, GroupA groupA, SubmitCombGroup submitCombGroup, int i);
    }


    /**
     * Must be set before the group A change button is tapped.
     */
    public void setProductASelectClick(ProductASelecterListener productASelecterListener) {
        this.productASelecterListener = productASelecterListener;
    }
}
