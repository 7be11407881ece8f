/*
 * Counts how many units of a product id the current order's cart already uses, and writes that
 * count onto plain product beans and onto the cells of a group-set detail screen. Both public
 * `unifyProudctInventory` overloads end in `getProudctUsedInventoryCountFromOrder`, which walks
 * every list in the cart map and ignores the map keys. A cart entry can be a plain item, a
 * combination, or a group set whose main and extra areas hold further products and combinations.
 * Each of these shapes adds to one running total.
 */
package com.bravovio.wm.client.util;

import com.bravovio.wm.client.bean.detail.AssociatedGroups;
import com.bravovio.wm.client.bean.detail.Cells;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.detail.GetGroupData;
import com.bravovio.wm.client.bean.detail.GroupItemD;
import com.bravovio.wm.client.bean.detail.GroupItemsC;
import com.bravovio.wm.client.bean.detail.MainFoodAreas;
import com.bravovio.wm.client.bean.detail.SubmitCombGroup;
import com.bravovio.wm.client.bean.detail.SubmitGroupCell;
import com.bravovio.wm.client.bean.detail.SubmitMainArea;
import com.bravovio.wm.client.bean.detail.SubmitProductCell;
import com.bravovio.wm.client.bean.result.CombinationResultData;
import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.util.List;
import java.util.Map;

public class ProductInventoryUtil {

	/**
	 * The count is reset to 0 before the empty-cart check, so a stale count from an earlier cart
	 * never survives. Only a plain product (neither combination nor group) with `hasInventory` set
	 * gets a nonzero value.
	 */
	public static void unifyProudctInventory(FoodListDataBean.FoodListDatas.BigMenu.Product productData, Map<Integer, List<FoodInfoBean>> orderShopCartMap) {
		productData.usedInventoryCount = 0;
		if(orderShopCartMap.isEmpty()){
			return;
		}
		//组合套餐与分组套餐不计算库存
		if(!productData.isCombination && !productData.isGroup){
			if (productData.hasInventory) {
				// The product's `uid` is the id matched against cart items and nested combination
				// products.
				productData.usedInventoryCount = getProudctUsedInventoryCountFromOrder(productData.uid, orderShopCartMap);
			}	
		}
	}
	
	/**
	 * Visits every cell list in the group detail in a fixed order: `groupA` of each main area,
	 * then `groupB`, `groupC` items and `groupD` items of each associated group, then the same
	 * B/C/D lists of the extension area. A null or empty cart returns before any cell is touched,
	 * so existing `usedInventoryCountInCart` values stay as they were.
	 */
	public static void unifyProudctInventory(GetGroupData bean, Map<Integer, List<FoodInfoBean>> orderShopCartMap) {
		if(orderShopCartMap == null || orderShopCartMap.isEmpty()){
			return;
		}
		if(bean.data.mainFoodAreas != null && bean.data.mainFoodAreas.size() != 0 ){
			for (MainFoodAreas item : bean.data.mainFoodAreas) {
				if(item.groupA != null){
					unifyCellsListProductInventory(item.groupA.cells, orderShopCartMap);
				}
				if(item.associatedGroups != null && item.associatedGroups.values().size() != 0){
					for(AssociatedGroups cItem : item.associatedGroups.values()){
						if(cItem.groupB != null){
							unifyCellsListProductInventory(cItem.groupB.cells, orderShopCartMap);
						}
						if(cItem.groupC != null && cItem.groupC.items != null){
							for(GroupItemsC citem : cItem.groupC.items){
								if(citem.cells != null){
									unifyCellsListProductInventory(citem.cells, orderShopCartMap);
								}
							}
						}
						if(cItem.groupD != null && cItem.groupD.items != null){
							for(GroupItemD citem : cItem.groupD.items){
								if(citem.cells != null){
									unifyCellsListProductInventory(citem.cells, orderShopCartMap);
								}
							}
						}
						
					}
				}
			}
		}
		// `extFoodArea` is dereferenced whenever `hasExtArea` is true, so that flag must only be
		// set together with a non-null extension area.
		if(bean.data.hasExtArea){
			if(bean.data.extFoodArea.groupB != null){
				unifyCellsListProductInventory(bean.data.extFoodArea.groupB.cells, orderShopCartMap);
			}
			if(bean.data.extFoodArea.groupC != null && bean.data.extFoodArea.groupC.items != null){
				for(GroupItemsC citem : bean.data.extFoodArea.groupC.items){
					if(citem.cells != null){
						unifyCellsListProductInventory(citem.cells, orderShopCartMap);
					}
				}
			}
			if(bean.data.extFoodArea.groupD != null && bean.data.extFoodArea.groupD.items != null){
				for(GroupItemD citem : bean.data.extFoodArea.groupD.items){
					if(citem.cells != null){
						unifyCellsListProductInventory(citem.cells, orderShopCartMap);
					}
				}
			}
		}
	}

	/**
	 * Sold-out cells and combination cells are skipped and keep whatever
	 * `usedInventoryCountInCart` they already had. Only non-combination cells with `hasInventory`
	 * are recounted by their `pid`.
	 */
	private static void unifyCellsListProductInventory(List<Cells> cellsList, Map<Integer, List<FoodInfoBean>> orderShopCartMap) {
		if(cellsList == null || cellsList.size() == 0){
			return;
		}
		for(Cells p : cellsList){
			if(p.isSoldOut){
				continue;
			}
			if(!p.isCombination && p.hasInventory){
				p.usedInventoryCountInCart = getProudctUsedInventoryCountFromOrder(p.pid, orderShopCartMap);
			}
		}
	}

	
	/**
	 * Public entry point to the same cart walk, for callers that only have a product id.
	 */
	public static int getUsedInventoryCountById(int pid,Map<Integer, List<FoodInfoBean>> orderShopCartMap){
		return getProudctUsedInventoryCountFromOrder(pid, orderShopCartMap);
	}

	/**
	 * A null map yields 0. Example: a cart holding a plain item with id 7 and count 2, plus a
	 * combination whose product list has uid 7 with selectCount 1, gives 2 + 1 = 3 for pid 7.
	 */
	private static int getProudctUsedInventoryCountFromOrder(int pid,Map<Integer, List<FoodInfoBean>> orderShopCartMap) {
		if (orderShopCartMap == null) {
			return 0;
		}
		int usedCount = 0;
		for (List<FoodInfoBean> foodList : orderShopCartMap.values()) {
			for (FoodInfoBean beanItem : foodList) {
				// The combination check runs first, so an entry flagged as both combination and
				// group is counted only as a combination. A group entry with null `groups` adds
				// nothing.
				if(beanItem.isCombination() || beanItem.isGroup()){
					if(beanItem.isCombination()){
						//处理组合套餐
						List<CombinationResultData.CombinationData.CombinationProduct> cPlist = beanItem.getCombinationProductList(); 
						usedCount += getUsedInventoryCountByIdInCombinationProudctList(pid,cPlist);
					}else if(beanItem.isGroup() && beanItem.groups != null){
						//处理分组套餐
						for(SubmitGroupCell groupCell : beanItem.groups){
							//分区
							if(groupCell.mains != null){
								//子区
								for(SubmitMainArea mainArea : groupCell.mains){
									//主菜品
									usedCount += getListOfSubmitCombGroupUsedInventoryCount(pid, mainArea.groups);
								}
							}
							//附加区
							if(groupCell.exArea != null){
								usedCount += getListOfSubmitCombGroupUsedInventoryCount(pid, groupCell.exArea.groups);
							}
						}
					}
				}else{
					// Plain cart items add their whole `getCount()` when the id matches.
					if (beanItem.getId() == pid) {
						usedCount += beanItem.getCount();
					}
				}
			}
		}
		return usedCount;
	}

	/**
	 * Sums over every product of every group in the list. A combination product is searched
	 * through its own `combinationProductList`; any other product adds `num` when its `pid`
	 * matches. A null list, or a group with null `products`, contributes 0.
	 */
	private static int getListOfSubmitCombGroupUsedInventoryCount(int pid, List<SubmitCombGroup> list) {
		int usedCount = 0;
		if(list != null){
			for(SubmitCombGroup group : list){
				if(group.products != null){
					for(SubmitProductCell pItem : group.products){
						if(pItem.isCombination){ //组合菜
							//在组合菜中查询
							usedCount += getUsedInventoryCountByIdInCombinationProudctList(pid, pItem.combinationProductList);
						} else {
							if(pItem.pid == pid){
								usedCount += pItem.num;
							}
						}
					}
				}
			}
		}
		return usedCount;
	}

	
	/**
	 * Each entry whose inner product `uid` equals `pid` adds its `getSelectCount()`, so duplicates
	 * of the same product are summed. A null list returns 0.
	 */
	private static int getUsedInventoryCountByIdInCombinationProudctList(int pid,List<CombinationResultData.CombinationData.CombinationProduct> cPlist) {
		int usedCount = 0;
		if(cPlist != null){
			for(CombinationResultData.CombinationData.CombinationProduct product : cPlist){
				if(product.getProduct().getUid() == pid){
					usedCount += product.getSelectCount();
				}
			}
		}
		return usedCount;
	}

}
