/*
 * Shows the cart as a list of rows and lets the user change it in place. The cart is held in a map
 * keyed by first-menu position, and PreferentialUtil flattens it into a single row list for
 * display. Each row is drawn in one of three ways: group, combination, or single product with its
 * requirement lines. The add and delete buttons change both the displayed row and its matching
 * entry in the map, then rebuild the flat list and call the refresh listener. The requirement-edit
 * button first records where the row's requirements sit in the map entry, then removes them and
 * opens the attribute popup; the popup callback puts the edited list back at that recorded index.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.RequirementItem;
import com.bravovio.wm.client.bean.detail.SubmitCombGroup;
import com.bravovio.wm.client.bean.detail.SubmitGroupCell;
import com.bravovio.wm.client.bean.detail.SubmitListRequirement;
import com.bravovio.wm.client.bean.detail.SubmitMainArea;
import com.bravovio.wm.client.bean.detail.SubmitProductCell;
import com.bravovio.wm.client.bean.detail.SubmitRequirementCell;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.module.detail.FoodCombinationActivity;
import com.bravovio.wm.client.module.detail.FoodListActivity;
import com.bravovio.wm.client.module.detail.FoodMatchActivity;
import com.bravovio.wm.client.util.GsonUtil;
import com.bravovio.wm.client.util.NumberFormatUtil;
import com.bravovio.wm.client.util.PixUtil;
import com.bravovio.wm.client.util.PreferentialUtil;
import com.bravovio.wm.client.util.ReflectUtil;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.AttributesPopWindow;
import com.bravovio.wm.client.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each row's buttons change orderCartDatas; orderDatasList is only rebuilt from it, so every
 * change must end with refreshUi.
 */
public class OrderCartDialogAdapter extends BaseAdapter {

	private String TAG = OrderCartDialogAdapter.class.getName();
	/**
	 * The cart itself: each first-menu position maps to its list of beans. The map is the caller's
	 * own object, so removals and count changes made here reach the caller too.
	 */
	private Map<Integer, List<FoodInfoBean>> orderCartDatas;
	/**
	 * The flattened rows that are displayed. Click handlers find the matching map entry with
	 * indexOf, which uses equals, rather than treating a row as that entry.
	 */
	private List<FoodInfoBean> orderDatasList = new ArrayList<FoodInfoBean>();
	private FoodListDataBean.FoodListDatas.PreferentialForProduct preferential;
	private Map<Integer, Integer> preferentialTimes = new HashMap<Integer, Integer>();
	/**
	 * The constructor casts the Context to this activity type, so any other Context throws
	 * ClassCastException.
	 */
	private FoodListActivity context;
	private LinearLayout.LayoutParams mLp_name;
	private LinearLayout.LayoutParams mLp_money;
	private OnListViewItemRemoveListener rListener;
	private OnRefreshUiListener uListener;
	/**
	 * One popup is reused for every row; it reports its result through the callback built in
	 * initAttributesPopWindow.
	 */
	private AttributesPopWindow mAPopWindow;
	/**
	 * Set by the requirement-edit click just before the popup opens, and read in the popup
	 * callback to know which map entry to update.
	 */
	private FoodInfoBean curInfoBean;
	/**
	 * Index in curInfoBean's requirement list where the edited requirements are put back; it is
	 * set by recordPlace.
	 */
	private int curPositionOfRequirement;

	/**
	 * Sets the context first because building the layout parameters and the popup both need it;
	 * the rows are flattened once here so getCount is correct before the first bind.
	 */
	public OrderCartDialogAdapter(Map<Integer, List<FoodInfoBean>> orderCartDatas,FoodListDataBean.FoodListDatas.PreferentialForProduct preferential,Context context) {
		this.context = (FoodListActivity) context;
		this.orderCartDatas = orderCartDatas;
		this.preferential = preferential;
		transateOrderDatasToOneList();
		initLayoutParam();
		initAttributesPopWindow();
	}

	/***
	 * 转换成一个LIST
	 */
	private void transateOrderDatasToOneList(){
		// Clearing first means each refresh replaces the rows instead of adding to them.
		orderDatasList.clear();
		orderDatasList.addAll(PreferentialUtil.transateOrderDatasToOneList(preferential,orderCartDatas));
	}

	private void initAttributesPopWindow() {
		// msg.obj holds the edited requirement list. If the map entry's count has reached zero,
		// the entry is removed from its menu list; otherwise the list goes back at the recorded
		// index. Example: real requirements [A,B,B,C], and the row stands for the two B's;
		// recordPlace gives 1, removeAll leaves [A,C], and inserting [B'] yields [A,B',C].
		mAPopWindow = new AttributesPopWindow(context, new Handler.Callback() {
			@Override
			public boolean handleMessage(android.os.Message msg) {
				List<SubmitListRequirement> list = (List<SubmitListRequirement>) msg.obj;
				if(curInfoBean.getCount() <= 0){
					orderCartDatas.get(curInfoBean.getFirstMenuPosition()).remove(curInfoBean);
				}else {
					curInfoBean.getSubmitListRequirements().addAll(curPositionOfRequirement,list);
				}
				refreshUi(curInfoBean.getFirstMenuPosition());
				return false;
			}
		});
	}


	/**
	 * Rebuilds the rows from the map, redraws the list, then gives the listener the first-menu
	 * position so the host can update that menu.
	 */
	protected void refreshUi(int firstPosition) {
		transateOrderDatasToOneList();
		notifyDataSetChanged();
		if(uListener != null){
			uListener.onRefreshUi(firstPosition);
		}
	}

	/** 初始化Item布局参数 */
	private void initLayoutParam() {
		// Both parameter sets take a 5dp top margin, converted to pixels for the current screen
		// density.
		mLp_name = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLp_name.topMargin = PixUtil.dip2pix(context, 5);

		mLp_money = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLp_money.topMargin = PixUtil.dip2pix(context, 5);
	}

	@Override
	public int getCount() {
		// The row count comes from the flattened list, which can differ from the number of map
		// entries.
		return orderDatasList.size();
	}

	/**
	 * Splits one combination cell into one cell per combination product. Each new cell keeps the
	 * parent's index, pid, group index, selection flag and price, takes its name through
	 * reflection on the product and its num from the selected count, and carries that product's
	 * selected requirements. The output list is cleared first, so a null cell leaves it empty.
	 */
	private void sortByDiffrentCombinationProduct(SubmitProductCell cell,List<SubmitProductCell> productCells){
		productCells.clear();
		if(cell == null)return;
		for(CombinationResultData.CombinationData.CombinationProduct combinationProduct : cell.combinationProductList){
			SubmitProductCell cell2 = new SubmitProductCell();
			cell2.index = cell.index;
			cell2.num = combinationProduct.getSelectCount();
			cell2.groupIndex = cell.groupIndex;
			cell2.name = ReflectUtil.ReflectToGetValue(combinationProduct.getProduct(),"name");
			cell2.pid = cell.pid;
			cell2.isSelect = cell.isSelect;
			cell2.price = cell.price;
			cell2.listPropertys.addAll(combinationProduct.getSelectRequirement());
			productCells.add(cell2);
		}
	}

	/**
	 * Groups identical requirement selections into cells that each have a count. Example:
	 * requirements [X,Y,X] give a cell with num 2 holding [X,X], then a cell with num 1 holding
	 * [Y]. A cell with an empty requirement list is passed through unchanged.
	 */
	private void sortByDiffrentRequirement(SubmitProductCell cell, List<SubmitProductCell> productCells) {
		productCells.clear();
		if(cell == null)return;
		if(cell.listPropertys != null && cell.listPropertys.isEmpty()){
			productCells.add(cell);
			return;
		}
		List<SubmitListRequirement> listRequirements = cell.listPropertys;
		// Indices already merged into an earlier cell are recorded here, so the outer loop skips
		// them and each requirement is counted once.
		List<Integer> positions = new ArrayList<Integer>();
		for(int i = 0; i < listRequirements.size(); i++) {
			if (!positions.contains(i)) {
				SubmitProductCell productCell = new SubmitProductCell();
				productCell.index = cell.index;
				productCell.num = 1;
				productCell.groupIndex = cell.groupIndex;
				productCell.name = cell.name;
				productCell.pid = cell.pid;
				productCell.isSelect = cell.isSelect;
				productCell.price = cell.price;
				productCell.listPropertys.add(listRequirements.get(i));
				productCells.add(productCell);
				for (int j = i+1; j < listRequirements.size(); j++) {
					if(!positions.contains(j)){
						SubmitListRequirement anotherRequirement = listRequirements.get(j);
						// Each later entry is compared with the group's first requirement by
						// equals; a match is merged and raises the count by one.
						if(productCell.listPropertys.get(0).equals(anotherRequirement)){
							positions.add(j);
							productCell.num++;
							productCell.listPropertys.add(anotherRequirement);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the count of the first bean in that menu's list whose id matches, or 0 when none
	 * matches. Counts of later beans with the same id are not added in.
	 */
	public int getProductCount(int position,int productId)
	{
		List<FoodInfoBean> list = orderCartDatas.get(position);
		for (FoodInfoBean bean: list)
		{
			if (bean.getId()==productId)
			{
				return bean.getCount();
			}
		}

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_listview_ordercartdialog, null);
			holder.foodPhoto = (RoundedImageView) view.findViewById(R.id.iv_item_listview_ordercartdialog_foodphoto);
			holder.ib_add = (ImageButton) view.findViewById(R.id.ib_item_listview_ordercartdialog_add);
			holder.ib_delete = (ImageButton) view.findViewById(R.id.ib_item_listview_ordercartdialog_delete);
			holder.ib_innerPage = (ImageButton) view.findViewById(R.id.ib_item_listview_ordercartdialog_innerpage);
			holder.tv_foodName = (TextView) view.findViewById(R.id.tv_item_listview_ordercartdialog_foodname);
			holder.tv_addOrDeleteNum = (TextView) view.findViewById(R.id.tv_addOrDeleteNum);
			holder.tv_moneyOfOneFood = (TextView) view.findViewById(R.id.tv_item_listview_ordercartdialog_moneyofonefood);
			holder.ll_product_info = (LinearLayout) view.findViewById(R.id.ll_product_info);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		final FoodInfoBean foodInfoBean = orderDatasList.get(position);
		initData(holder, position, foodInfoBean);
		initEvent(holder, position,foodInfoBean);
		return view;
	}

	private void initEvent(final ViewHolder holder, final int position, final FoodInfoBean foodInfoBean) {
		// The listener is attached only when initData has just made the button visible, which
		// happens only for single products that have requirements.
		if (holder.ib_innerPage.getVisibility() == View.VISIBLE) {
			holder.ib_innerPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Finds the map entry for this row, records where the row's first requirement
					// sits in it, and removes the row's requirements from it. The popup then opens
					// pre-filled with the row's count and requirements; the callback puts the
					// edited ones back.
					List<FoodInfoBean> datas = orderCartDatas.get(foodInfoBean.getFirstMenuPosition());
					FoodInfoBean realFood = datas.get(datas.indexOf(foodInfoBean));
					curInfoBean = realFood;
					recordPlace(realFood,foodInfoBean);
					realFood.getSubmitListRequirements().removeAll(foodInfoBean.getSubmitListRequirements());
					mAPopWindow.show(context.getRl_root(),curInfoBean.getRequirements(), curInfoBean.getFoodName(),foodInfoBean.getCount(), foodInfoBean.getSubmitListRequirements(), true,realFood);
				}
			});
		}
		holder.ib_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Group and combination rows open their editor screen instead of adding one unit.
				if (foodInfoBean.isGroup() || foodInfoBean.isCombination()) {
					startFoodEdit(foodInfoBean);
				} else {
					// When the item tracks inventory, the count of the first matching map bean
					// must stay below inventoryNum; otherwise a toast is shown and nothing
					// changes.
					if(foodInfoBean.itemHasInventory ){
						int count = getProductCount(foodInfoBean.getFirstMenuPosition(),foodInfoBean.getId());
						if(count >= foodInfoBean.inventoryNum)
						{
							ToastUtil.showST(context, R.string.understock_tips);
							return;
						}
					}
					// The row's count and its number text change at once; the full redraw follows
					// in refreshUi.
					foodInfoBean.setCount(foodInfoBean.getCount()+1);
					holder.tv_addOrDeleteNum.setText("" + foodInfoBean.getCount());
					// A row with requirements also raises the count of its map entry, and a copy()
					// of its first requirement is added to both lists, so each unit keeps one
					// requirement entry.
					if (!foodInfoBean.getSubmitListRequirements().isEmpty()) {
						List<FoodInfoBean> datas = orderCartDatas.get(foodInfoBean.getFirstMenuPosition());
						FoodInfoBean realFood = datas.get(datas.indexOf(foodInfoBean));
						realFood.setCount(realFood.getCount()+1);
						foodInfoBean.getSubmitListRequirements().add(foodInfoBean.getSubmitListRequirements().get(0).copy());
						realFood.getSubmitListRequirements().add(foodInfoBean.getSubmitListRequirements().get(0).copy());
					}
					refreshUi(foodInfoBean.getFirstMenuPosition());
				}
			}
		});
		if (holder.ib_delete.getVisibility() == View.VISIBLE) {
			holder.ib_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Delete has two paths. If the row's count would reach zero, the row leaves
					// the flat list and the map entry is either removed or decremented. Otherwise
					// the row is decremented, and its map entry too when the row has requirements.
					// Example: the map entry has count 3 with [A,A,B] and the row has count 2 with
					// [A,A]; one delete gives a row of count 1 with [A] and a map entry of count 2
					// with [A,B].
					List<FoodInfoBean> datas = orderCartDatas.get(foodInfoBean.getFirstMenuPosition());
					FoodInfoBean realFood = datas.get(datas.indexOf(foodInfoBean));
					if ((foodInfoBean.getCount() - 1) <= 0) {
						foodInfoBean.setCount(0);
						// The position comes from bind time; refreshUi rebuilds the whole list
						// right after, so the removal does not linger.
						orderDatasList.remove(position);
						if(rListener != null)
							rListener.OnItemRemove();
						if ((realFood.getCount() - 1) <= 0) {
							datas.remove(foodInfoBean);
						} else {
							realFood.setCount(realFood.getCount()-1);
						}
					} else {
						if(!foodInfoBean.getSubmitListRequirements().isEmpty()) {
							foodInfoBean.setCount(foodInfoBean.getCount()-1);
							realFood.setCount(realFood.getCount() - 1);
						}else{
							foodInfoBean.setCount(foodInfoBean.getCount()-1);
						}

						holder.tv_addOrDeleteNum.setText("" + foodInfoBean.getCount());
					}
					// One requirement is dropped per deleted unit, from both the map entry and the
					// row, so requirement lists stay in step with the counts.
					if(!foodInfoBean.getSubmitListRequirements().isEmpty()) {
						realFood.getSubmitListRequirements().remove(foodInfoBean.getSubmitListRequirements().get(0));
						foodInfoBean.getSubmitListRequirements().remove(0);
					}
					// 两个都删除完的时候，才能删除数据源，才是真的把数据删除了
					refreshUi(foodInfoBean.getFirstMenuPosition());
				}
			});
		}
	}

	/**
	 * Chooses the editor for group or combination products and passes the product's id, price,
	 * inventory data, accuracy and menu positions. The current bean is sent as JSON only when that
	 * menu's fragment already lists it among its click infos. The activity is started for a result
	 * with request code 1, so the result goes back to the host activity.
	 */
	private void startFoodEdit(FoodInfoBean bean){
		Intent intent = null;
		if (bean.isGroup()) {
			intent = new Intent(context, FoodMatchActivity.class);
		} else if (bean.isCombination()) {
			intent = new Intent(context, FoodCombinationActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("pid", bean.getId());
		bundle.putDouble("price", bean.getPrice());
		bundle.putInt("inventoryNum", bean.inventoryNum );
		bundle.putInt("accuracy", context.getAccuracy());
		bundle.putBoolean("hasInventory", context.getfDataBean().data.hasInventory);
		bundle.putInt("typeId", bean.getTypeId());
		bundle.putBoolean("itemHasInventory", bean.itemHasInventory);
		bundle.putInt("curPositionOfSecondMenu", bean.getSecondMenuPosition());
		bundle.putInt("firstMenuPosition", bean.getFirstMenuPosition());
		bundle.putString("foodName", bean.getFoodName());
		bundle.putString("photo", bean.getPhotoPath());
		if (context.getMyPagerAdapter().getFoodListFragmentFactoryFormViewpager()
				.getFoodListFragment(bean.getFirstMenuPosition()).getClickInfos().contains(bean)) {
			bundle.putString("infoBean", GsonUtil.getGson().toJson(bean));
		}
		bundle.putDouble("mealFee", bean.getMealFee());
		intent.putExtras(bundle);
		context.startActivityForResult(intent, 1);
	}
	
	/**
	 * Finds the index of the first map-entry requirement that equals the row's first requirement.
	 * If none matches, curPositionOfRequirement keeps its earlier value.
	 */
	protected void recordPlace(FoodInfoBean curInfoBean, FoodInfoBean foodInfoBean) {
		int i = 0;
		for(SubmitListRequirement realItem : curInfoBean.getSubmitListRequirements()){
			if(foodInfoBean.getSubmitListRequirements().get(0).equals(realItem)){
				curPositionOfRequirement = i;
				break;
			}
			i++;
		}
	}

	/**
	 * Adds a line for one requirement item. With no default number, it is an extra priced at price
	 * times num and shown without a count. With both default and alter numbers, it shows the alter
	 * count and alterPrice; with a default but no alter number, nothing is added. With a rate,
	 * only preferentialNum units are discounted. Example: price 2, num 3, preferentialNum 1, rate
	 * 0.5 gives 2·1·0.5 + 2·2 = 5.
	 */
	private void addRequirementView(ViewHolder holder, RequirementItem requirementItem, boolean hasRate, float rate, int num, int preferentialNum) {
		if(!hasRate){
			if(requirementItem.getDefaultNum() == null) {
				holder.ll_product_info.addView(addView("* " +requirementItem.name,0,requirementItem.price*num,false));
			}else {
				if(requirementItem.getAlterNum() != null) {
					holder.ll_product_info.addView(addView("* " +requirementItem.name,requirementItem.getAlterNum(),requirementItem.getAlterPrice()*num,true));
				}
			}
		}else{
			if(requirementItem.getDefaultNum() == null) {
				holder.ll_product_info.addView(addView("* " +requirementItem.name,0,requirementItem.price*preferentialNum*rate+requirementItem.price*(num-preferentialNum),false));
			}else {
				if(requirementItem.getAlterNum() != null) {
					holder.ll_product_info.addView(addView("* " +requirementItem.name,requirementItem.getAlterNum(),requirementItem.getAlterPrice()*preferentialNum*rate+requirementItem.getAlterPrice()*(num-preferentialNum),true));
				}
			}
		}
	}



	/**
	 * Inflates one detail line. The count text is empty for 0; when isNumAdd is set, a positive
	 * count gets a plus sign (3 shows "+3", -1 shows "-1"). The price is shown only when above
	 * zero.
	 */
	private View addView(String name, int num, double price, boolean isNumAdd) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_cart_extra,null);
		view.setLayoutParams(layoutParams);
		((TextView)view.findViewById(R.id.tv_name)).setText(name);
		if(num != 0){
			if(isNumAdd){
				if(num < 0)
				{
					((TextView)view.findViewById(R.id.tv_num)).setText(""+num);
				}
				else
				{
					((TextView)view.findViewById(R.id.tv_num)).setText("+"+num);
				}
			}else{
				((TextView)view.findViewById(R.id.tv_num)).setText(""+num);
			}
		}else{
			((TextView)view.findViewById(R.id.tv_num)).setText("");
		}
		if(price > 0.0){
			((TextView)view.findViewById(R.id.tv_price)).setText(formatPrice(price));
		}else{
			((TextView)view.findViewById(R.id.tv_price)).setText("");
		}
		return view;
	}

	/**
	 * Inflates a full-width separator, placed between the group cells of a group row.
	 */
	private View addViewLine() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(context).inflate(R.layout.line,null);
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * Rounds to the activity's accuracy, passes the result through NumberFormatUtil.isInt, and
	 * adds a dollar sign in front.
	 */
	private String formatPrice(double price) {
		return "$"+ NumberFormatUtil.isInt(NumberFormatUtil.formatDoubleNumberByAccuracy(context.getAccuracy(), price));
	}

	/**
	 * Loads the photo, then draws one of three layouts: group, combination, or single product.
	 * Group and combination rows hide delete and requirement edit and give add the edit drawable,
	 * since their quantity is changed in the editor screen.
	 */
	private void initData(ViewHolder holder, int position, FoodInfoBean foodInfoBean) {
		ImageLoader.getInstance().displayImage(foodInfoBean.getPhotoPath(), holder.foodPhoto);
		if (foodInfoBean.isGroup()) {
			holder.ib_innerPage.setVisibility(View.INVISIBLE);
			holder.ib_innerPage.setClickable(false);
			holder.ib_delete.setVisibility(View.INVISIBLE);
			holder.ib_delete.setClickable(false);
			holder.ib_add.setVisibility(View.VISIBLE);
			holder.ib_add.setClickable(true);
			holder.ib_add.setBackgroundResource(R.drawable.selector_edit_foodlist);
			holder.tv_foodName.setText(foodInfoBean.getFoodName());
			// For a group row, the number shown is the count of group cells, not a quantity.
			holder.tv_addOrDeleteNum.setText(foodInfoBean.groups.size() + "");
			// Child 0 of the detail container stays; the others are left over from a recycled row
			// and are removed before new lines are added.
			if(holder.ll_product_info.getChildCount() > 1) {
				holder.ll_product_info.removeViews(1,holder.ll_product_info.getChildCount()-1);
			}
			// For each group cell, main areas are walked and then the extra area. Combination
			// products are first split per product, and each product is then split per distinct
			// requirement set; each resulting cell becomes one line.
			for(int i = 0; i < foodInfoBean.groups.size();i++ ){
				SubmitGroupCell groupCell = foodInfoBean.groups.get(i);
				//主区
				if(groupCell.mains != null && !groupCell.mains.isEmpty()) {
					for (SubmitMainArea mainArea : groupCell.mains) {
						if (mainArea == null || mainArea.groups == null || mainArea.groups.isEmpty()) continue;
						for (SubmitCombGroup combGroup : mainArea.groups) {
							if (combGroup == null || combGroup.products == null || combGroup.products.isEmpty())
								continue;
							for (SubmitProductCell productCell : combGroup.products) {
								if (productCell == null) continue;
								if (!productCell.isCombination) {
									List<SubmitProductCell> newProductCells = new ArrayList<SubmitProductCell>();
									sortByDiffrentRequirement(productCell, newProductCells);
									for (SubmitProductCell productCell2 : newProductCells) {
										addGroupProductSubmitProductCell(holder, productCell2, groupCell);
									}
								} else {
									List<SubmitProductCell> combinationProductCells = new ArrayList<SubmitProductCell>();
									sortByDiffrentCombinationProduct(productCell, combinationProductCells);
									for (SubmitProductCell productCell1 : combinationProductCells) {
										List<SubmitProductCell> newProductCells = new ArrayList<SubmitProductCell>();
										sortByDiffrentRequirement(productCell1, newProductCells);
										for (SubmitProductCell productCell2 : newProductCells) {
											addGroupProductSubmitProductCell(holder, productCell2, groupCell);
										}
									}
								}
							}
						}
					}
				}
				//辅区
				if(groupCell.exArea != null && !groupCell.exArea.groups.isEmpty()) {
					for (SubmitCombGroup combGroup : groupCell.exArea.groups) {
						if (combGroup == null || combGroup.products == null || combGroup.products.isEmpty())
							continue;
						for (SubmitProductCell productCell : combGroup.products) {
							if (productCell == null) continue;
							if (!productCell.isCombination) {
								List<SubmitProductCell> newProductCells = new ArrayList<SubmitProductCell>();
								sortByDiffrentRequirement(productCell, newProductCells);
								for (SubmitProductCell productCell2 : newProductCells) {
									addGroupProductSubmitProductCell(holder, productCell2, groupCell);
								}
							} else {
								List<SubmitProductCell> combinationProductCells = new ArrayList<SubmitProductCell>();
								sortByDiffrentCombinationProduct(productCell, combinationProductCells);
								for (SubmitProductCell productCell1 : combinationProductCells) {
									List<SubmitProductCell> newProductCells = new ArrayList<SubmitProductCell>();
									sortByDiffrentRequirement(productCell1, newProductCells);
									for (SubmitProductCell productCell2 : newProductCells) {
										addGroupProductSubmitProductCell(holder, productCell2, groupCell);
									}
								}
							}
						}
					}
				}
				// A separator goes between group cells but not after the last one, so 3 cells give
				// 2 lines.
				if(i != foodInfoBean.groups.size() - 1) {
					holder.ll_product_info.addView(addViewLine());
				}
			}

			holder.tv_moneyOfOneFood.setText(formatPrice(foodInfoBean.cartPrice));
		} else if (foodInfoBean.isCombination()) {
			holder.ib_innerPage.setVisibility(View.INVISIBLE);
			holder.ib_innerPage.setClickable(false);
			holder.ib_delete.setVisibility(View.INVISIBLE);
			holder.ib_delete.setClickable(false);
			holder.ib_add.setVisibility(View.VISIBLE);
			holder.ib_add.setClickable(true);
			holder.ib_add.setBackgroundResource(R.drawable.selector_edit_foodlist);
			if(holder.ll_product_info.getChildCount() > 1) {
				holder.ll_product_info.removeViews(1,holder.ll_product_info.getChildCount()-1);
			}
			holder.tv_foodName.setText(foodInfoBean.getFoodName());
			holder.tv_addOrDeleteNum.setText(foodInfoBean.getCount()+"");
			holder.tv_moneyOfOneFood.setText(formatPrice(foodInfoBean.cartPrice));
			for(CombinationResultData.CombinationData.CombinationProduct product : foodInfoBean.getCombinationProductList()){
				holder.ll_product_info.setVisibility(View.VISIBLE);
				// Example of a discounted line: price 10, selected 3, preferential 1, rate 0.8,
				// requirement total 6. That gives 10·1·0.8 + 10·2 + 2·1·0.8 + 2·2 = 33.6, because
				// the requirement total is first divided per unit.
				if(!product.isHasRate()){
					holder.ll_product_info.addView(addView("- "+product.getProduct().getName(),product.getSelectCount(),product.getProduct().getPrice()*product.getSelectCount()+product.getReuireTotalPrice(),false));
				}else {
					holder.ll_product_info.addView(addView("- "+product.getProduct().getName(),product.getSelectCount(),product.getProduct().getPrice()*product.getPreferentialCount()*product.getRate()+product.getProduct().getPrice()*(product.getSelectCount()-product.getPreferentialCount())+product.getReuireTotalPrice()/product.getSelectCount()*product.getPreferentialCount()*product.getRate()+product.getReuireTotalPrice()/product.getSelectCount()*(product.getSelectCount()-product.getPreferentialCount()),false));
				}
				if(product.getSelectRequirement() != null && !product.getSelectRequirement().isEmpty()){
					// Only the first selected requirement's cells are listed, in the order
					// sortSubmitRequirementCell returns them.
					Set<SubmitRequirementCell> requirementCells = product.getSelectRequirement().get(0).sortSubmitRequirementCell();
					if (!requirementCells.isEmpty()) {
						for (SubmitRequirementCell requirementCell : requirementCells) {
							Set<RequirementItem> requirementItems = requirementCell.sortRequirementItems();
							if (!requirementItems.isEmpty()) {
								for (RequirementItem requirementItem : requirementItems) {
									addRequirementView(holder,requirementItem, product.isHasRate(),product.getRate(),product.getSelectCount(),product.getPreferentialCount());
								}
							}
						}
					}
				}
			}

		}else {// 单品显示
			// Single products take every other case, including plain items with no group or
			// combination flag.
			addSingleProduct(holder,foodInfoBean);
		}
	}

	/**
	 * Adds one line for a product inside a group, scaling the whole line by the group's rate when
	 * it has one. Example: num 2, price 5, rate 0.9 gives 9. Requirement lines receive num as
	 * preferentialNum, so every unit is discounted.
	 */
	private void addGroupProductSubmitProductCell(ViewHolder holder,SubmitProductCell productCell2,SubmitGroupCell groupCell) {
		if(!groupCell.hasRate) {
			holder.ll_product_info.addView(addView("- "+productCell2.name,productCell2.num,productCell2.num * productCell2.price,false));
		}else{
			holder.ll_product_info.addView(addView("- "+productCell2.name,productCell2.num,groupCell.rate*(productCell2.num * productCell2.price),false));
		}
		if(productCell2.listPropertys != null && !productCell2.listPropertys.isEmpty()) {
			Set<SubmitRequirementCell> requirementCells = productCell2.listPropertys.get(0).sortSubmitRequirementCell();
			for(SubmitRequirementCell requirementCell : requirementCells){
				Set<RequirementItem> requirementItems = requirementCell.sortRequirementItems();
				if(!requirementItems.isEmpty()) {
					for (RequirementItem requirementItem : requirementItems) {
						addRequirementView(holder,requirementItem,groupCell.hasRate,groupCell.rate,productCell2.num,productCell2.num);
					}
				}
			}
		}
	}

	/**
	 * Brings back the delete button and the add drawable, since a recycled view may come from a
	 * group or combination row where they were hidden or changed. The requirement-edit button
	 * shows only when the product has requirements; their lines are priced with the bean's count
	 * and preferential count.
	 */
	private void addSingleProduct(ViewHolder holder, FoodInfoBean foodInfoBean) {
		holder.ib_add.setBackgroundResource(R.drawable.selector_add);
		holder.ib_delete.setVisibility(View.VISIBLE);
		holder.ib_delete.setClickable(true);
		if (foodInfoBean.isHashRequirement()) {
			holder.ib_innerPage.setVisibility(View.VISIBLE);
			holder.ib_innerPage.setClickable(true);
		} else {
			holder.ib_innerPage.setVisibility(View.INVISIBLE);
			holder.ib_innerPage.setClickable(false);
		}
		holder.tv_foodName.setText(foodInfoBean.getFoodName());
		holder.tv_addOrDeleteNum.setText(foodInfoBean.getCount()+"");
		if(holder.ll_product_info.getChildCount() > 1) {
			holder.ll_product_info.removeViews(1,holder.ll_product_info.getChildCount()-1);
		}
		if(foodInfoBean.getSubmitListRequirements() != null && !foodInfoBean.getSubmitListRequirements().isEmpty()) {
			Set<SubmitRequirementCell> requirementCells = foodInfoBean.getSubmitListRequirements().get(0).sortSubmitRequirementCell();
			if (!requirementCells.isEmpty()) {
				for (SubmitRequirementCell requirementCell : requirementCells) {
					Set<RequirementItem> requirementItems = requirementCell.sortRequirementItems();
					if (!requirementItems.isEmpty()) {
						for (RequirementItem requirementItem : requirementItems) {
							addRequirementView(holder,requirementItem, foodInfoBean.isHasRate(),foodInfoBean.getRate(),foodInfoBean.getCount(),foodInfoBean.getPreferentialCount());
						}
					}
				}
			}
		}
		holder.tv_moneyOfOneFood.setText(formatPrice(foodInfoBean.cartPrice));
	}

	/**
	 * The listener is called only from the delete path, when a row drops to zero and leaves the
	 * flat list.
	 */
	public void setOnListViewItemRemoveListener(OnListViewItemRemoveListener listener){
		rListener = listener;
	}

	public interface OnListViewItemRemoveListener {
		void OnItemRemove();
	}

	/**
	 * The listener is called after every refreshUi, including the one from the popup callback.
	 */
	public void setOnRefreshUiListener(OnRefreshUiListener listener){
		uListener = listener;
	}

	public interface OnRefreshUiListener {
		void onRefreshUi(int position);
	}

	/**
	 * Holds one row's child views so a recycled row skips findViewById; getView stores it as the
	 * view tag.
	 */
	class ViewHolder {
		public RoundedImageView foodPhoto;
		public ImageButton ib_add;
		public ImageButton ib_delete;
		public TextView tv_foodName;
		public TextView tv_addOrDeleteNum;
		public TextView tv_moneyOfOneFood;
		public ImageButton ib_innerPage;
		public LinearLayout ll_product_info;

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
