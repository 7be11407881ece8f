/*
 * Builds the option panel for one product in an ordering dialog. It sorts the product's
 * requirements into single-choice groups, multi-choice groups and one add-on group. The first two
 * are drawn as rows of tappable text cells; the add-on group is a RecyclerView whose plus and
 * minus taps call back into this class. Selections are written straight into the
 * SubmitListRequirement chosen by position from the caller's list, and its propertys cells are the
 * same objects indexed in subSArray, so edits reach the caller directly. Callers must run
 * refreshView(true) once so refreshData fills the lists and subSArray; every tap then redraws
 * through refreshView(false), and add-on taps also reprice the group under its discount rule.
 */
package com.bravovio.wm.client.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.AttributeViewOptionalAdapter;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitRequirementCell;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.util.PixUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.recyclerViewLayoutManager.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 【点餐弹出框】中的 商品 属性，可选要求的View
 */
public class AttributeView extends LinearLayout implements AttributeViewOptionalAdapter.onAttributeViewOptionalClickListener {
    /**
     * Minimum height, in raw pixels, of every title and option cell.
     */
    private int itemHeight = 80;
    /**
     * Set in initView to a fifth of the screen width; for example, 1080 px gives 216 px per cell.
     */
    private int itemWidth;

    private Context mContext;
    private View rootView;
    private LinearLayout ll_single;
    private LinearLayout ll_multiable;
    private LinearLayout ll_optional;
    private TextView textViewMultiTitle;
    private TextView textViewOptionalTitle;
    private LinearLayout linearLayout_single;
    private LinearLayout linearLayout_multiable;
    /**
     * One LayoutParams instance is shared by every cell added in refreshView. Its fixed width of
     * itemWidth and its 20 px left margin keep cells in aligned columns across rows.
     */
    private LinearLayout.LayoutParams btnParams;

    private List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> requirements; //原 单品的所有要求选项列表
    //单品 单选 Requirement（类型0单选，类型1单选带价格），多选 Requirement（类型0多选，类型2多选）
    private List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> singleRequirements = new ArrayList<>(); //原 单品的单选要求选项列表
    private List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> multiableRequirements = new ArrayList<>();//原 单品的多选要求选项列表
    //单品 可选 Requirement（类型3加料）
    private FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement optionalRequirement; // 数据源-原 单品的加料要求选项列表

    private List<SubmitListRequirement> submitListRequirements;  //数据源-您 选中的所有要求选项列表
    /**
     * Maps a requirement uid to its selected cell. refreshData fills it from the propertys of the
     * current submission, so the cells here are the same objects held in
     * submitListRequirement.propertys, and a change made through either is seen by the other.
     */
    private SparseArray<SubmitRequirementCell> subSArray;
    private SubmitListRequirement submitListRequirement; //数据源-您 选中的要求选项列表

    //加料相关-start----------------------------------------------------------实现加料
    private double optionalMoney = 0.0; //需要用优惠的钱 （选择 加料收费项 的加料产生的钱）
    private int canUseCount = 0; //可以用来优惠的额度 数量（选择 不收费项 的减产生的数量）
    private FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement optionalRequirementClone; //数据源-克隆的原requirement（类型3加料）

    private ScrollView scrollViewRoot;
    private TextView textViewOptionalTip;
    private RecyclerView recyclerViewOptional;//适配器绑定--显示 最右侧可选的条目

    /**
     * Index into submitListRequirements of the entry this view edits; it is read only in
     * refreshData.
     */
    private int position;
    private SubmitRequirementCell submitOptionalRequirementAdapterData; //加料相关数据源--适配器数据源
    private SubmitRequirementCell finalSubmitOptionalRequirement; //加料相关-克隆的条目数据的原型，一个引用，当适配器数据源添加条目时，会更新到这个引用
    /**
     * Recreated on every refreshView when an add-on group exists. refreshOptionalSelectionArea
     * calls notifyDataSetChanged on it, so refreshView must have run before any add-on tap.
     */
    private AttributeViewOptionalAdapter attributeViewOptionalAdapter;
//加料相关-end----------------------------

    public void scrollViewToTop() {
        // The scroll is queued with post so it runs after the view's pending layout work rather
        // than before it.
        scrollViewRoot.post(new Runnable() {
            @Override
            public void run() {
                scrollViewRoot.scrollTo(0, 0);
            }
        });
    }

    /**
     * Stores the inputs and builds the views but reads no data. singleRequirements and
     * multiableRequirements stay empty, and subSArray stays null, until refreshView(true) calls
     * refreshData.
     */
    public AttributeView(Context context, List<FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement> rs,
                         List<SubmitListRequirement> submitListRequirementList, int position) {
        super(context);
        mContext = context;
        // Inflated without a parent, so the root's layout parameters are given explicitly when it
        // is added below.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.attributes_view, null);
        this.requirements = rs;
        this.submitListRequirements = submitListRequirementList;
        this.position = position;
        initView();
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void initView() {
        scrollViewRoot = (ScrollView) rootView.findViewById(R.id.scrollViewRoot);
        textViewMultiTitle = (TextView) rootView.findViewById(R.id.textViewMultiTitle);
        textViewOptionalTitle = (TextView) rootView.findViewById(R.id.textViewOptionalTitle);
        ll_single = (LinearLayout) rootView.findViewById(R.id.attributes_single_ll);
        ll_multiable = (LinearLayout) rootView.findViewById(R.id.attributes_multiable_ll);
        ll_optional = (LinearLayout) rootView.findViewById(R.id.attributes_optional_ll);

        linearLayout_single = (LinearLayout) rootView.findViewById(R.id.attributes_single_table);
        linearLayout_multiable = (LinearLayout) rootView.findViewById(R.id.attributes_multiable_table);

        textViewOptionalTip = (TextView) rootView.findViewById(R.id.textViewOptionalTip);
        recyclerViewOptional = (RecyclerView) rootView.findViewById(R.id.recyclerViewOptional);

        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        itemWidth = width / 5; //每个条目宽度为屏幕宽度的五分之一
        btnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        btnParams.width = itemWidth;
        btnParams.leftMargin = 20;

        recyclerViewOptional.setLayoutManager(new FullyLinearLayoutManager(mContext));
    }

    /**
     * 初始化数据，分公共处理，单品
     */
    private void refreshData() {
        // Both lists are cleared so that a repeated call does not duplicate entries.
        // optionalRequirement is only ever overwritten, never cleared, so it keeps its last value
        // if requirements holds no type 3 entry.
        singleRequirements.clear();
        multiableRequirements.clear();
        if (requirements != null) {
            //遍历原必选、可选 的要求列表，根据要求选项的信息，筛选出：单选数据列表 多选数据列表 加料数据列表 等
            for (FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement requirement : requirements) {
                // Type 0 goes to single or multi depending on isSingleRadio, type 1 to single,
                // type 2 to multi and type 3 to add-on; any other type is ignored. If several type
                // 3 entries exist, the last one wins.
                if ((requirement.type == 0 && requirement.isSingleRadio) //要求项 type == 0 && rule == 单选
                        || requirement.type == 1) { //要求项 type == 1
                    singleRequirements.add(requirement);
                } else if ((requirement.type == 0 && !requirement.isSingleRadio) //要求项 type == 0 && rule != 单选(即多选)
                        || requirement.type == 2) { //要求项 type == 2
                    multiableRequirements.add(requirement);
                } else if (requirement.type == 3) { //加料操作 的 要求项
                    optionalRequirement = requirement;
                }
            }
        }

        //介绍：即循环替换新的submitListRequirement 的 subSArray ，此submitListRequirement具有替换新的依据
        submitListRequirement = submitListRequirements.get(position);//把 一个类型成员变量 指向新的 同类型子集合的第position个值
        // The size given here is only an initial capacity; the map is filled at the end of this
        // method.
        subSArray = new SparseArray<>(submitListRequirement.propertys.size());
        //start-----------------实现加料
        if (optionalRequirement != null) {
            //克隆数据-数据源
            optionalRequirementClone = optionalRequirement.cloneRequirement();
            // The add-on items are rebuilt into a new list through cloneRequirementItem. From here
            // on, this view edits only the objects in that new list, not the list of
            // optionalRequirement.
            optionalRequirementClone.items = new ArrayList<>();
            for (RequirementItem requirementItem : optionalRequirement.items) {
                optionalRequirementClone.items.add(requirementItem.cloneRequirementItem());
            }
            //创建加料数据-适配器数据源 赋初值
            submitOptionalRequirementAdapterData = new SubmitRequirementCell();
            submitOptionalRequirementAdapterData.pid = optionalRequirementClone.uid;
            submitOptionalRequirementAdapterData.type = optionalRequirementClone.type;
            // addAll copies references, so the adapter list and optionalRequirementClone.items
            // hold the same item objects. A plus or minus tap on an adapter item therefore changes
            // the very object that calculateCanUseMoneyAndAlterPrice later prices.
            submitOptionalRequirementAdapterData.items.addAll(optionalRequirementClone.items);
            //加料数据-引用
            if (!submitListRequirement.propertys.isEmpty()) {
                // Looks for a previously submitted add-on cell by matching its pid to the group's
                // uid; if more than one matches, the last is kept. finalSubmitOptionalRequirement
                // is not reset before this search.
                for (SubmitRequirementCell submitRequirement : submitListRequirement.propertys) {
                    if (submitRequirement.pid == submitOptionalRequirementAdapterData.pid) {
                        finalSubmitOptionalRequirement = submitRequirement;
                    }
                }
            }
            // With no earlier selection, a new empty cell is prepared but not yet added to
            // propertys. setFinalSubmitOptionalRequirementData adds it once it holds an item.
            if (finalSubmitOptionalRequirement == null) {
                finalSubmitOptionalRequirement = new SubmitRequirementCell();
                finalSubmitOptionalRequirement.pid = optionalRequirementClone.uid;
                finalSubmitOptionalRequirement.type = optionalRequirementClone.type;
            } else {
                // Restores earlier add-on choices onto the cloned items by matching index. For
                // example, a saved item with index 2 and alterNum 3 gives the clone's index 2 item
                // alterNum 3 and the same alterPrice, so the adapter shows the earlier counts.
                for (RequirementItem recordRequirementItem : optionalRequirementClone.items) {
                    for (RequirementItem finalRequirementItem : finalSubmitOptionalRequirement.items) {
                        if (finalRequirementItem.index == recordRequirementItem.index) {
                            recordRequirementItem.setAlterNum(finalRequirementItem.getAlterNum());
                            recordRequirementItem.setAlterPrice(finalRequirementItem.getAlterPrice());
                        }
                    }
                }
            }
            //加料数据-赋初值适配器数据源（注意：如果引用数据集合有对应值，则不加初值）
            if (submitOptionalRequirementAdapterData.items.isEmpty()) {
                // The adapter list was just filled by addAll, so this branch runs only when the
                // group has no items. The else branch adds any clone item whose index is not
                // already present and leaves existing entries untouched.
                for (RequirementItem requirementItem : optionalRequirementClone.items) {
                    submitOptionalRequirementAdapterData.items.add(requirementItem.cloneRequirementItem());
                }
            } else {
                for (RequirementItem requirementItem : optionalRequirementClone.items) {
                    boolean isHave = false;
                    for (RequirementItem finalRequirementItem : submitOptionalRequirementAdapterData.items) {
                        if (requirementItem.index == finalRequirementItem.index) {
                            isHave = true;
                            break;
                        }
                    }
                    if (!isHave) {
                        submitOptionalRequirementAdapterData.items.add(requirementItem);
                    }
                }
            }
            // Sorting uses RequirementItem's natural order and reorders only
            // optionalRequirementClone.items; the adapter list keeps its own order.
            // calculateCanUseMoneyAndAlterPrice walks the sorted list, so this order decides which
            // items use the discount quota first.
            Collections.sort(optionalRequirementClone.items); //排序
        }
        //end-----------------实现加料

        for (SubmitRequirementCell requirement : submitListRequirement.propertys) {
            // Every submitted cell, including the add-on cell, is indexed by pid; a later cell
            // with the same pid replaces an earlier one in the map.
            subSArray.put(requirement.pid, requirement);//注意，这里subSArray中的数据，还是由 上面代码循环替换新的submitListRequirement
        }
    }

    /**
     * Rebuilds the single-choice and multi-choice cells from scratch on each call, reading
     * selection state from subSArray. With isRefreshData true it first reclassifies requirements
     * and reloads the selection; with false it only redraws, which is what every tap uses.
     */
    public void refreshView(boolean isRefreshData) {
        if (isRefreshData) {
            refreshData();
        }

        // Old rows are removed first so that a redraw does not append duplicates.
        linearLayout_single.removeAllViews();
        linearLayout_multiable.removeAllViews();

        //初始化：单选要求项
        if (singleRequirements.size() > 0) {
            ll_single.setVisibility(View.VISIBLE);
            for (int i = 0, len = singleRequirements.size(); i < len; i++) {
                final FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement requirement = singleRequirements.get(i);
                final List<RequirementItem> items = requirement.items;
                if (items != null) {
                    //计算这个数量，用于确定生成的条目布局个数
                    int lineCount = items.size() / 3;
                    // Rows hold three items each, rounded up. For example, 7 items give 7 / 3 = 2
                    // rows plus 1 for the remainder, so 3 rows, and item j = 5 lands in row 5 / 3
                    // = 1.
                    if (items.size() % 3 > 0) {
                        lineCount = lineCount + 1;
                    }
                    LinearLayout[] linearLayouts = new LinearLayout[lineCount]; //每个要求项一个linearLayouts数组，用于存放内部条目的每行布局信息
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.topMargin = PixUtil.dip2pix(mContext, 20);
                    lp.gravity = Gravity.CENTER;
                    for (int j = 0; j < linearLayouts.length; j++) {
                        linearLayouts[j] = new LinearLayout(mContext); //每一行的布局，垂直水平居中，用于放每行into中的条目
                        linearLayouts[j].setOrientation(LinearLayout.HORIZONTAL);
                        // Every row starts with a title-width cell. The first row shows the
                        // requirement title and later rows get an empty cell of the same size, so
                        // the items of all rows line up.
                        if (j == 0) {
                            TextView textViewTitle = new TextView(mContext); //每个要求 的title
                            textViewTitle.setGravity(Gravity.CENTER);
                            textViewTitle.setPadding(5, 5, 5, 5);
                            textViewTitle.setMinHeight(itemHeight);
                            textViewTitle.setMinWidth(itemWidth);
                            textViewTitle.setText(requirement.title);
                            linearLayouts[j].addView(textViewTitle, btnParams);
                        } else {
                            TextView textViewTitle = new TextView(mContext); //每个要求 的title
                            textViewTitle.setGravity(Gravity.CENTER);
                            textViewTitle.setPadding(5, 5, 5, 5);
                            textViewTitle.setMinHeight(itemHeight);
                            textViewTitle.setMinWidth(itemWidth);
                            textViewTitle.setText("");
                            linearLayouts[j].addView(textViewTitle, btnParams);
                        }
                    }

                    // 循环加载标题和内容，填入linearLayouts队列：即要求内各条目行够的每行linearLayouts队列
                    for (int j = 0; j < items.size(); j++) {
                        // Copied into a final local so that the click listener below can read it.
                        final int index = j;
                        //每个要求项，点击后显示的要求内容item（1两个类型要求的单选条目 2多选一类型的多选条目）
                        final TextView textView = addTextView(requirement, items.get(index));
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Looks up this requirement's current selection. A fresh cell is
                                // used if none exists, and it is stored only when an item gets
                                // selected.
                                SubmitRequirementCell subSRequirement = subSArray.get(requirement.uid);
                                if (subSRequirement == null) {
                                    //组装 多个要求项 成为一个 submitListRequirement
                                    subSRequirement = new SubmitRequirementCell();
                                }

                                //submitListRequirement保存的是所有 选中的要求项
                                if (isInArray(subSRequirement.items, items.get(index).index)) {
                                    // Tapping the already selected item clears it, unless the
                                    // requirement isNeedSelected, in which case the tap changes
                                    // nothing but still redraws. The emptied cell stays in
                                    // subSArray, and addTextView treats an empty cell as no
                                    // selection.
                                    if (!requirement.isNeedSelected) { //不是必选就允许反选（必选指：多选一的多选必须选择一个才能点菜）
                                        subSRequirement.items.clear();
                                        submitListRequirement.propertys.remove(subSRequirement);
                                    }
                                } else {
                                    // Any other tap replaces the selection, so at most one item is
                                    // held. The cell is cleared, then a new item with the tapped
                                    // index, name and price is added.
                                    subSRequirement.items.clear();
                                    RequirementItem ri = new RequirementItem();
                                    ri.index = items.get(index).index;
                                    ri.name = items.get(index).name;
                                    ri.price = Double.valueOf(items.get(index).price);
                                    subSRequirement.pid = requirement.uid;
                                    subSRequirement.type = requirement.type;
                                    subSRequirement.items.add(ri);

                                    subSArray.put(requirement.uid, subSRequirement); //订单中，单个点餐项添加requirement（1两个类型要求的单选条目 2多选一类型的多选条目）
                                    // The contains check keeps the cell from being added to
                                    // propertys twice.
                                    if (!submitListRequirement.propertys.contains(subSRequirement)) {
                                        submitListRequirement.propertys.add(subSRequirement);
                                    }
                                }

                                // Redraws every group so the tapped cell and its siblings get
                                // their new look. Data is not reloaded, which keeps subSArray and
                                // the edit just made.
                                refreshView(false);
                            }
                        });

                        //item是按行显示，一行最多显示3个item（不够3个就显示1个或2个），通过lineCount确定个数
                        linearLayouts[j / 3].addView(textView, btnParams); //j/3 就是计算该条目放第几行-从0开始
                    }

                    //将上面linearLayouts队列中的每行内容（条目），再垂直循环放置为1个
                    for (int j = 0; j < linearLayouts.length; j++) {
                        linearLayout_single.addView(linearLayouts[j], lp); //用linearLayout_single容器放置即可，放置到父容器中
                        // After the last row of each requirement except the final one, a 1 dp grey
                        // line separates it from the next requirement.
                        if (j == linearLayouts.length - 1) {
                            if (i != singleRequirements.size() - 1) {
                                //add line
                                View view = new View(mContext);
                                LayoutParams lp_line = new LayoutParams(LayoutParams.MATCH_PARENT, PixUtil.dip2pix(mContext, 1));
                                lp_line.leftMargin = PixUtil.dip2pix(mContext, 20);
                                lp_line.topMargin = PixUtil.dip2pix(mContext, 12);
                                view.setBackgroundColor(Color.rgb(230, 230, 230));
                                linearLayout_single.addView(view, lp_line);
                            }
                        }
                    }
                }
            }
        } else {
            ll_single.setVisibility(View.GONE);
        }


        if (multiableRequirements.size() > 0) {
            ll_multiable.setVisibility(View.VISIBLE);
            //多选-展示 title
            for (final FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement requirement : multiableRequirements) {
                // The single textViewMultiTitle is set for every multi-choice requirement, so the
                // label shown is the title of the last one in the list.
                textViewMultiTitle.setText(requirement.title);
                //多选-展示 content
                final List<RequirementItem> items = requirement.items;
                if (items != null) {
                    // Four items per row, with no title cell. For example, 9 items give 2 full
                    // rows plus 1, so 3 rows, and item j = 8 goes in row 2.
                    int lineCount = items.size() / 4;
                    if (items.size() % 4 > 0) {
                        lineCount = lineCount + 1;
                    }
                    LinearLayout[] linearLayouts = new LinearLayout[lineCount];
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // This top margin is in raw pixels, unlike the dip-converted margin of the
                    // single-choice rows.
                    lp.topMargin = 20;
                    lp.gravity = Gravity.CENTER;
                    for (int j = 0; j < linearLayouts.length; j++) {
                        linearLayouts[j] = new LinearLayout(mContext);
                        linearLayouts[j].setOrientation(LinearLayout.HORIZONTAL);
                    }

                    // 循环加载标题和内容
                    for (int j = 0; j < items.size(); j++) {
                        final int index = j;
                        final TextView textView = addTextView(requirement, items.get(index));
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                SubmitRequirementCell subSRequirement = subSArray.get(requirement.uid);
                                if (subSRequirement == null) {
                                    subSRequirement = new SubmitRequirementCell();
                                }

                                // Tapping a selected item removes it. For a required requirement
                                // with only one item left, every loop pass hits continue, so its
                                // last selection is kept.
                                if (isInArray(subSRequirement.items, items.get(index).index)) {
                                    for (RequirementItem ri : subSRequirement.items) {
                                        if (requirement.isNeedSelected && subSRequirement.items.size() <= 1) {
                                            continue;
                                        }
                                        // The remove inside the for-each is followed at once by
                                        // break, so the iterator is not advanced after the list
                                        // changed, which would throw
                                        // ConcurrentModificationException. A cell that becomes
                                        // empty is dropped from propertys but stays in subSArray.
                                        if (ri.index == items.get(index).index) {
                                            //把包含index的物体删除
                                            subSRequirement.items.remove(ri);
                                            if (subSRequirement.items.size() == 0) {
                                                submitListRequirement.propertys.remove(subSRequirement);
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    // Tapping an unselected item appends it; this code sets no
                                    // upper limit on how many items a multi-choice requirement
                                    // holds.
                                    RequirementItem ri = new RequirementItem();
                                    ri.index = items.get(index).index;
                                    ri.name = items.get(index).name;
                                    ri.price = Double.valueOf(items.get(index).price);

                                    subSRequirement.items.add(ri);
                                    subSRequirement.pid = requirement.uid;
                                    subSRequirement.type = requirement.type;
                                    subSArray.put(requirement.uid, subSRequirement);
                                    if (!submitListRequirement.propertys.contains(subSRequirement)) {
                                        submitListRequirement.propertys.add(subSRequirement);
                                    }
                                }

                                refreshView(false);
                            }
                        });

                        linearLayouts[j / 4].addView(textView, btnParams);
                    }

                    // 你可以选择添加多个 LinearLayouts 到父容器
                    for (int j = 0; j < linearLayouts.length; j++) {
                        linearLayout_multiable.addView(linearLayouts[j], lp);
                    }


                }
            }
        } else {
            ll_multiable.setVisibility(View.GONE);
        }

        // The add-on group shows only when refreshData found a type 3 requirement. A new adapter
        // over the shared item list is built on each redraw, with this view as its plus and minus
        // listener.
        if (optionalRequirementClone != null) {
            ll_optional.setVisibility(View.VISIBLE);
            textViewOptionalTitle.setText(optionalRequirementClone.title);
            attributeViewOptionalAdapter = new AttributeViewOptionalAdapter(mContext, submitOptionalRequirementAdapterData.items, this);
            recyclerViewOptional.setAdapter(attributeViewOptionalAdapter);
        }else {
            ll_optional.setVisibility(View.GONE);
        }

    }


    /**
     * 点餐，要求项内容-条目布局 走此方法
     * //每个要求项，点击后显示的要求内容item（1两个类型要求的单选条目 2多选一类型的多选条目）
     */
    private TextView addTextView(FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement requirement, RequirementItem requirementItem) {
        // Makes one option cell. When the price is above zero, the label appends " $" and the
        // price; for example, name Milk and price 0.5 give "Milk $0.5".
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(5, 5, 5, 5);
        textView.setMinHeight(itemHeight);
        textView.setMinimumWidth(itemWidth);
        if (requirementItem.price > 0) {
            textView.setText(requirementItem.name + " $" + requirementItem.price);
        } else {
            textView.setText(requirementItem.name);
        }
        textView.setTextSize(12);

        // Needs subSArray to exist, so refreshData must have run. A cell looks selected only when
        // this requirement has a non-empty cell containing the item's index.
        if (subSArray.get(requirement.uid) == null || subSArray.get(requirement.uid).items.size() <= 0) {
            textView.setTextColor(getResources().getColor(R.color.text_attributes));
            textView.setBackgroundResource(R.drawable.bg_text_un_selected);
        } else {
            //判断此要求选项条目 是否在集合中，确定显示内容-条目外观
            if (isInArray(subSArray.get(requirement.uid).items, requirementItem.index)) {
                //选中
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.bg_text_selected);
            } else {
                //不选中
                textView.setTextColor(getResources().getColor(R.color.text_attributes));
                textView.setBackgroundResource(R.drawable.bg_text_un_selected);
            }
        }
        return textView;
    }

    private boolean isInArray(List<RequirementItem> requirementArray, int index) {
        // Matches on the index field only; a null or empty list gives false.
        if (requirementArray != null && requirementArray.size() > 0) {
            for (RequirementItem ri : requirementArray) {
                if (ri.index == index) {
                    return true;
                }
            }
        }
        return false;
    }


    /************************************************************************若有加料，则在此方法后面修改************************************************************************/
    @Override
    public void onRequirementAddClick(RequirementItem adapterRequirementItem) { //点击+号
        // alterNum null means no change from the default count, and a maxNum of 0 means no upper
        // limit. Example: with defaultNum 1 and maxNum 3, taps set alterNum to 1 (total 2), then 2
        // (total 3), and the next tap shows the limit toast.
        if (adapterRequirementItem.getMaxNum() != 0) { //加限制判断
            if (adapterRequirementItem.getAlterNum() == null) {
                if (adapterRequirementItem.getDefaultNum() == adapterRequirementItem.getMaxNum()) {
                    ToastUtil.showLT(mContext, R.string.reached_select_count_max);
                    return;
                }
                adapterRequirementItem.setAlterNum(1);
            } else {
                if ((adapterRequirementItem.getAlterNum() + adapterRequirementItem.getDefaultNum()) == adapterRequirementItem.getMaxNum()) {
                    ToastUtil.showLT(mContext, R.string.reached_select_count_max);
                    return;
                }
                adapterRequirementItem.setAlterNum(adapterRequirementItem.getAlterNum() + 1);
            }
        } else {
            if (adapterRequirementItem.getAlterNum() == null) {
                adapterRequirementItem.setAlterNum(1);
            } else {
                adapterRequirementItem.setAlterNum(adapterRequirementItem.getAlterNum() + 1);
            }
        }

        refreshOptionalSelectionArea(adapterRequirementItem);
    }

    /**
     * Lowers the change by one, and alterNum may go negative, meaning part of a default add-on is
     * removed. Example: with defaultNum 2 and minNum 0, taps give -1, then -2, and the next tap
     * shows the minimum toast. There is no "no limit" value on this side.
     */
    @Override
    public void onRequirementDeleteClick(RequirementItem adapterRequirementItem) { //点击-号
        // 加限制判断
        if (adapterRequirementItem.getAlterNum() == null) { //第一次点击-号：0-1=-1
            if (adapterRequirementItem.getDefaultNum() == adapterRequirementItem.getMinNum()) {
                ToastUtil.showLT(mContext, R.string.reached_select_count_min);
                return;
            }
            adapterRequirementItem.setAlterNum(-1);
        } else {
            if ((adapterRequirementItem.getAlterNum() + adapterRequirementItem.getDefaultNum()) == adapterRequirementItem.getMinNum()) {
                ToastUtil.showLT(mContext, R.string.reached_select_count_min);
                return;
            }
            adapterRequirementItem.setAlterNum(adapterRequirementItem.getAlterNum() - 1);
        }

        refreshOptionalSelectionArea(adapterRequirementItem);
    }

    /**
     * The order matters. A zero change is first turned back to null, then the whole group is
     * repriced, then the result is copied into the submitted cell, and only then is the list
     * redrawn, so both the adapter and the submission see fresh prices.
     */
    private void refreshOptionalSelectionArea(RequirementItem adapterRequirementItem) {
        resetRequirementNumber(adapterRequirementItem);
        calculateCanUseMoneyAndAlterPrice();
        setFinalSubmitOptionalRequirementData();
        attributeViewOptionalAdapter.notifyDataSetChanged();

        //显示 右侧 可选项的补充信息
        if (optionalRequirementClone != null && optionalRequirementClone.rule != null) {
            // For rule type 1 the tip shows the credit and quota left unused after pricing, and
            // for rule type 2 the free count left; otherwise it is hidden.
            if (optionalRequirementClone.rule.getType() == 1 && optionalMoney > 0 && canUseCount > 0) {
                textViewOptionalTip.setVisibility(View.VISIBLE);
                textViewOptionalTip.setText(mContext.getString(R.string.rule_tip_type_1, optionalMoney, canUseCount));
            } else if (optionalRequirementClone.rule.getType() == 2 && canUseCount > 0) {
                textViewOptionalTip.setVisibility(View.VISIBLE);
                textViewOptionalTip.setText(mContext.getString(R.string.rule_tip_type_2, canUseCount));
            } else {
                textViewOptionalTip.setVisibility(View.GONE);
            }
        } else {
            textViewOptionalTip.setVisibility(View.GONE);
        }

    }

    /**
     * Syncs the adapter items into finalSubmitOptionalRequirement. Changed items are inserted or
     * updated, items back at their default (alterNum null) are removed, and the cell joins or
     * leaves propertys depending on whether it is empty. Membership is tested with
     * RequirementItem.equals.
     */
    private void setFinalSubmitOptionalRequirementData() {
        if (optionalRequirementClone != null) {
            for (RequirementItem adapterRequirementItem : submitOptionalRequirementAdapterData.items) {
                if (adapterRequirementItem.getAlterNum() != null && !finalSubmitOptionalRequirement.items.contains(adapterRequirementItem)) {
                    // New items go to position index - 1 to follow index order, or are appended
                    // when that position lies past the end. With 1 item present, index 4 gives 3 >
                    // 1 and is appended, while index 2 gives 1 and is inserted at position 1.
                    if (adapterRequirementItem.index - 1 > finalSubmitOptionalRequirement.items.size()) {
                        finalSubmitOptionalRequirement.items.add(adapterRequirementItem);
                    } else {
                        finalSubmitOptionalRequirement.items.add(adapterRequirementItem.index - 1, adapterRequirementItem);
                    }
                }
                if (adapterRequirementItem.getAlterNum() != null && finalSubmitOptionalRequirement.items.contains(adapterRequirementItem)) {
                    for (RequirementItem finalRequirementItem : finalSubmitOptionalRequirement.items) {
                        if (finalRequirementItem.equals(adapterRequirementItem)) {
                            // The copy matters only when the list holds a different object that is
                            // equal to the adapter item; the same object already carries these
                            // values.
                            finalRequirementItem.setAlterNum(adapterRequirementItem.getAlterNum());
                            finalRequirementItem.setAlterPrice(adapterRequirementItem.getAlterPrice());
                        }
                    }
                }
                if (adapterRequirementItem.getAlterNum() == null && finalSubmitOptionalRequirement.items.contains(adapterRequirementItem)) {
                    finalSubmitOptionalRequirement.items.remove(adapterRequirementItem);
                }
            }
            // An empty cell is dropped so the order carries no empty add-on entry; the contains
            // check prevents adding the cell twice.
            if (finalSubmitOptionalRequirement.items.isEmpty()) {
                submitListRequirement.propertys.remove(finalSubmitOptionalRequirement);
            } else {
                if (!submitListRequirement.propertys.contains(finalSubmitOptionalRequirement)) {
                    submitListRequirement.propertys.add(finalSubmitOptionalRequirement);
                }
            }
        }
    }

    /**
     * A count back at zero means the same as no change, so both fields become null; that is what
     * lets setFinalSubmitOptionalRequirementData drop the item.
     */
    private void resetRequirementNumber(RequirementItem adapterRequirementItem) {
        if (adapterRequirementItem.getAlterNum() == null || 0 == adapterRequirementItem.getAlterNum()) {
            adapterRequirementItem.setAlterNum(null);
            adapterRequirementItem.setAlterPrice(null);
        }
    }


    /**
     * 将 optionalRequirementClone 当前的 优惠相关 计算一遍
     */
    private void calculateCanUseMoneyAndAlterPrice() {
        // Both totals restart from zero, and prices come only from counts, prices and the rule, so
        // repeated calls give the same result.
        optionalMoney = 0;
        canUseCount = 0;

        if (optionalRequirementClone == null) return;

        FoodListDataBean.FoodListDatas.BigMenu.Product.Requirement requirement = optionalRequirementClone;
        // Without a rule, added items cost count times price, so 2 extra at 1.5 give 3.0. Removed
        // items cost 0.0, and unchanged ones get null.
        if (optionalRequirementClone.rule == null) { //无优惠规则
            for (RequirementItem adapterRequirementItem : requirement.items) {
                if (adapterRequirementItem.getAlterNum() != null && adapterRequirementItem.getAlterNum() > 0) {
                    adapterRequirementItem.setAlterPrice(adapterRequirementItem.getAlterNum() * adapterRequirementItem.getPrice());
                } else if (adapterRequirementItem.getAlterNum() != null && adapterRequirementItem.getAlterNum() < 0) {
                    adapterRequirementItem.setAlterPrice(0.0);
                } else {
                    adapterRequirementItem.setAlterPrice(null);
                }
            }
        } else {
            // Under rule type 1, the value of removed items becomes credit, and rule.getNum() caps
            // how many added units may use it. Example: removing one item priced 2.0 gives credit
            // 2.0; with quota 2, adding one unit priced 3.0 leaves credit -1.0, so that unit costs
            // 1.0 and the quota drops to 1.
            if (optionalRequirementClone.rule.getType() == 1) { //加料收费 规则1
                for (RequirementItem adapterRequirementItem : requirement.items) {
                    if (adapterRequirementItem.getAlterNum() != null && adapterRequirementItem.getAlterNum() < 0) {
                        optionalMoney += Math.abs(adapterRequirementItem.getAlterNum()) * adapterRequirementItem.getPrice();
                        adapterRequirementItem.setAlterPrice(0.0);
                    }
                }

                canUseCount = optionalRequirementClone.rule.getNum();
                for (RequirementItem adapterRequirementItem : requirement.items) {
                    if (adapterRequirementItem.getAlterNum() != null && adapterRequirementItem.getAlterNum() > 0) {
                        int currentCount = adapterRequirementItem.getAlterNum();
                        //计算
                        if ((canUseCount <= 0) || (optionalMoney <= 0)) { //没有可用额度 或 没钱优惠 则直接计算
                            adapterRequirementItem.setAlterPrice(adapterRequirementItem.getAlterNum() * adapterRequirementItem.getPrice());
                            continue;
                        }
                        int canUseCountTemp = canUseCount - currentCount;
                        if (canUseCountTemp >= 0) { //剩余可用额度 >= 当前需优惠的杯数
                            optionalMoney -= adapterRequirementItem.getAlterNum() * adapterRequirementItem.getPrice(); //减值（可使用额度还有，可优惠抵消钱）

                            if (optionalMoney >= 0) { //可使用钱还有，可以全优惠（可优惠额度有，钱也被优惠）
                                adapterRequirementItem.setAlterPrice(0.0);
                            } else { //可使用钱不足，需付差额（可优惠额度有，钱不足以优惠）
                                adapterRequirementItem.setAlterPrice(-optionalMoney);
                            }
                            canUseCount = canUseCountTemp;
                        } else { //剩余可用额度 < 当前需优惠的杯数
                            // Added units exceed the quota, so all remaining credit and quota are
                            // used here. With quota 1, credit 5.0 and 3 units at 2.0, 5.0 >= 2.0,
                            // so 2 units are paid, giving 4.0. With quota 2, credit 1.0 and 3
                            // units at 2.0, 1.0 < 4.0, so the price is 6.0 - 1.0 = 5.0.
                            if (optionalMoney >= adapterRequirementItem.getPrice() * canUseCount) { //可使用钱还有，可以部分优惠 （可优惠额度不足，但钱足被优惠）
                                adapterRequirementItem.setAlterPrice(0.0 + adapterRequirementItem.getPrice() * (currentCount - canUseCount)); //需算差额
                            } else { //（可优惠额度不足，钱也不足以优惠）
                                adapterRequirementItem.setAlterPrice((adapterRequirementItem.getPrice() * currentCount) - optionalMoney);
                            }
                            // Both are reset so that items later in sorted order pay full price.
                            optionalMoney = 0;
                            canUseCount = 0;
                        }
                    }
                }
            } else if (optionalRequirementClone.rule.getType() == 2) { //加料收费 规则2

                // Under rule type 2, each removed unit frees one added unit, regardless of price.
                // Example: removing 2 of one item and adding 3 of another priced 1.5 leaves 1 unit
                // to pay, so 1.5, with no free count left.
                for (RequirementItem adapterRequirementItem : requirement.items) {
                    if (adapterRequirementItem.getAlterNum() != null && adapterRequirementItem.getAlterNum() < 0) {
                        canUseCount += Math.abs(adapterRequirementItem.getAlterNum());
                        adapterRequirementItem.setAlterPrice(0.0);
                    }
                }
                for (RequirementItem adapterRequirementItem : requirement.items) {
                    if (adapterRequirementItem.getAlterNum() != null && adapterRequirementItem.getAlterNum() > 0) {
                        int currentCount = adapterRequirementItem.getAlterNum();
                        //计算
                        if (!(canUseCount > 0)) { //（可选项内，当前条目0个） 或 （可选项内，下标靠前的条目中数量加起来，无免费的数量） 则直接计算
                            adapterRequirementItem.setAlterPrice(adapterRequirementItem.getAlterNum() * adapterRequirementItem.getPrice());
                            continue;
                        }
                        if ((adapterRequirementItem.getAlterNum() != null && adapterRequirementItem.getAlterNum() > 0)) {
                            int canUseCountTemp = canUseCount - currentCount;
                            // The quota covers this item fully, so it is free and the remainder
                            // passes on to the next item in sorted order.
                            if (canUseCountTemp >= 0) {
                                canUseCount = canUseCountTemp;
                                adapterRequirementItem.setAlterPrice(0.0);
                            } else {
                                adapterRequirementItem.setAlterPrice(adapterRequirementItem.getPrice() * (-canUseCountTemp));
                                canUseCount = 0;
                            }
                        }
                    }
                }
            }
        }
    }
}
