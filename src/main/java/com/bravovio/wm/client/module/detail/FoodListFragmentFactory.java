/*
 * Creates and caches one FoodListFragment per first-level menu position. Each fragment gets its
 * position and the shared first-level menu list as arguments.
 */
package com.bravovio.wm.client.module.detail;

import android.os.Bundle;

import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class FoodListFragmentFactory{

	/** 保存所有的页面 */
	private HashMap<Integer,FoodListFragment> container = new HashMap<Integer, FoodListFragment>();  
	/** 所有的一级菜单 */
	private List<FoodListDataBean.FoodListDatas.BigMenu> firstMenuLists;
	
	public FoodListFragmentFactory(List<FoodListDataBean.FoodListDatas.BigMenu> firstMenuLists){
		this.firstMenuLists = firstMenuLists;
	}
	
	/** 根据位置获取相应的fragment 
	 *  list中的bean代表一个一级菜单 fragment中只有他下面所对应的二级菜单
	 *  */
	public FoodListFragment getFoodListFragment(int position) {
		// Repeated calls for the same position return the same fragment until clearAll runs.
		if(container.containsKey(position)){ //如果已经存在,直接返回
		   return container.get(position);
		}else{ //如果不存在,创建新的fragment
		   FoodListFragment fragment = new FoodListFragment();
		   Bundle bundle  = new Bundle(); 
		   bundle.putInt("position", position);
		   // The cast throws unless the list passed to the constructor is a Serializable
		   // implementation.
		   bundle.putSerializable("firstMenuLists", (Serializable) firstMenuLists);
		   fragment.setArguments(bundle);
		   container.put(position, fragment);
		   return container.get(position);
		}
	}
	
	// 回收所有实例
	public void clearAll(){
		 // After this, getFoodListFragment builds new fragments instead of returning the old ones.
		 container.clear();
	}
}
