/*
 * Holds shared store and cart state in one static instance: the pickup type, delivery types, menu
 * data, coupon and chosen products keyed by an integer. refershNum keeps numTotal in step with
 * productSubmitSArray.
 */
package com.bravovio.wm.client.module.detail;

import android.annotation.SuppressLint;

import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.result.CouponBean;
import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreMenuService {
	
	public static StoreMenuService instance = new StoreMenuService();
	public int selfType; //自取类型
	public List<Integer> deliverTypeList;
	public String storePhoto;
	public int menuId;
	public boolean isBusy;
	public boolean isServiceTime;
	@SuppressLint("UseSparseArrays")
	public Map<Integer, List<FoodInfoBean>> productSubmitSArray = new HashMap<Integer, List<FoodInfoBean>>();;
	public int numTotal;
	public double totalMoneyNoFee;
	public FoodListDataBean.FoodListDatas productData;
	public int storeId;
	public String selfTime = "";
	public CouponBean couponBean;
	
	/**
	 * Recomputes numTotal from scratch by adding up the count of every FoodInfoBean in every list
	 * of productSubmitSArray; for example, lists with counts {2, 1} and {3} give 6.
	 */
	public void refershNum()
	{
		numTotal = 0;
		for(int id : productSubmitSArray.keySet())
		{
			List<FoodInfoBean> tmpFoodList = productSubmitSArray.get(id);
			for(FoodInfoBean tmpBean : tmpFoodList)
			{
				numTotal+=tmpBean.getCount();
			}
		}
	}
}
