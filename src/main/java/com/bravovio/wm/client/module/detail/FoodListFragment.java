/*
 * Shows the dishes under one first-level menu as two lists: the second-level menus on the left,
 * and their products under header rows on the right. It reads its position and the full
 * first-level menu list from its arguments, then looks up second-level menus in the map that
 * FoodListActivity keeps. If this menu's entry is empty on a large menu, it fetches the data over
 * the network first. The response is stored in that map and handed to mHandler, which builds the
 * adapters. The adapters call back into this fragment for data, and the ordered items are shared
 * with the activity's cart map.
 */
package com.bravovio.wm.client.module.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.FoodListDetaliLeftRecyclerViewAdapter;
import com.bravovio.wm.client.adapter.menudetail.FoodListDetaliRightRecyclerViewAdapter;
import com.bravovio.wm.client.bean.detail.FoodInfoBean;
import com.bravovio.wm.client.bean.request.SecondMenuDataRequestBean;
import com.bravovio.wm.client.bean.result.FoodListDataBean;
import com.bravovio.wm.client.bean.result.SecondMenuDataBean;
import com.bravovio.wm.client.constant.ServiceIds;
import com.bravovio.wm.client.net.util.HttpUtil;
import com.bravovio.wm.client.net.util.JsonUitls;
import com.bravovio.wm.client.util.ToastUtil;
import com.bravovio.wm.client.view.LoadingProgressDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FoodListFragment extends Fragment {

	protected static final String TAG = "FoodListFragment";
	
	private LoadingProgressDialog mLoadingProgress;  //加载数据弹出框
	
	/**
	 * The left list shows second-level menus and the right list shows products with headers;
	 * mLl_left wraps the left list and is hidden when the menu has no second-level entries.
	 */
	private RecyclerView mRv_left, mRv_right;
	private LinearLayout mLl_left;

	private LinearLayoutManager mLlManagerLeft, mLlManagerRight; // 2个recyclerview的管理者

	/** 左边的adapter */
	private FoodListDetaliLeftRecyclerViewAdapter mFLAdapter;
	/** 右边的adapter */
	private FoodListDetaliRightRecyclerViewAdapter mFRAdapter;
	
	/** 所有的一级菜单数据 */
	private List<FoodListDataBean.FoodListDatas.BigMenu> firstMenuLists;
	/** 1级菜单下对应的2级菜单的数据 */
	private List<FoodListDataBean.FoodListDatas.SmallMenu> mSmallMenu;
	/** 一级菜单的位置 */
	private int firstMenuPosition;
	/** 上下文 */
	private FoodListActivity parentActivity;
	
	/** 存放每个条目的点击事件 */
	private ArrayList<FoodInfoBean> clickInfos = new ArrayList<FoodInfoBean>();
	/** 每个2级菜单的头部在右边列表中的位置 */
	private List<Integer> itemTypeList = new ArrayList<Integer>();
	
	

	public LinearLayoutManager getLlManagerLeft() {
		return mLlManagerLeft;
	}

	public LinearLayoutManager getLlManagerRight() {
		return mLlManagerRight;
	}

	public RecyclerView getRv_left() {
		return mRv_left;
	}

	public LinearLayout getRl_left(){
		return mLl_left;
	}
	
	public RecyclerView getRv_right() {
		return mRv_right;
	}

	/**
	 * 根据点击的2级菜单的确定所要显示的条目的位置数组
	 */
	private void initItemType() {
		// Precondition: the activity's second-menu map must hold a list for menu.uid, since
		// getAllItemcountOfRightRV reads it without a check.
		FoodListDataBean.FoodListDatas.BigMenu menu = firstMenuLists.get(firstMenuPosition);
		// 数据的总条目数 
		int allItemcount = getAllItemcountOfRightRV();
		if (parentActivity.getSecondMenuLists().containsKey(menu.uid)) {
			itemTypeList.clear();
			List<FoodListDataBean.FoodListDatas.SmallMenu> list = parentActivity.getSecondMenuLists().get(
					menu.uid);
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if (index < allItemcount) {
					itemTypeList.add(index);
				}
				// Each second-level menu takes one header row plus one row per product, so menus
				// with 2 and 3 products give header positions 0 and 3 in a 7-row list.
				index += list.get(i).products.size() + 1;
			}
		}
	}

	/** 右边条目的总数 */
	private int getAllItemcountOfRightRV() {
		// The total counts every product plus one header per second-level menu; for menus with 2
		// and 3 products it is 2 + 3 + 2 = 7.
		FoodListDataBean.FoodListDatas.BigMenu menu = firstMenuLists.get(firstMenuPosition);
		List<FoodListDataBean.FoodListDatas.SmallMenu> list = parentActivity.getSecondMenuLists().get(
				menu.uid);
		int itemCount = 0;
		for (FoodListDataBean.FoodListDatas.SmallMenu secondMenuBean : list) {
			itemCount += secondMenuBean.products.size();
		}
		itemCount += list.size();// 加上head
		return itemCount;
	}

	public List<FoodListDataBean.FoodListDatas.BigMenu> getFirstMenuLists() {
		return firstMenuLists;
	}

	public FoodListDetaliRightRecyclerViewAdapter getFRAdapter() {
		return mFRAdapter;
	}

	public FoodListDetaliLeftRecyclerViewAdapter getFLAdapter() {
		return mFLAdapter;
	}

	public ArrayList<FoodInfoBean> getClickInfos() {
		return clickInfos;
	}

	/** 该界面(一级菜单)已点菜品的总数量 */
	public int getOrderCountOfOneFirstMeunuPage() {
		// Adds the quantity of every item in clickInfos, so an empty list gives 0.
		int count = 0;
		for (FoodInfoBean foodInfoBean : clickInfos) {
			count += foodInfoBean.getCount();
		}
		return count;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	/** 数据绑定 控件绑定 */
	private View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are found here, before onActivityCreated, because initData sets adapters on
		// them right away.
		View view = inflater.inflate(R.layout.fragment_foodlist, null);
		mLoadingProgress = LoadingProgressDialog.createDialog(getActivity(), true);
		mRv_left = (RecyclerView) view.findViewById(R.id.rv_foodlistfragment_left);
		mRv_right = (RecyclerView) view.findViewById(R.id.rv_foodlistfragment_right);
		mLl_left = (LinearLayout) view.findViewById(R.id.ll_foodlistfragment_left);
		mRv_left.setHasFixedSize(true);
		mRv_right.setHasFixedSize(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must be set before initData, which reads the activity's menu maps; the cast fails
		// if the host is not a FoodListActivity.
		parentActivity = (FoodListActivity) getActivity();
		initData();// 初始化adapter 初始化数据
		init();// 初始化 将数据保存,也为adapter的内部方法获取数据
		initEvent();// 设置监听
	}

	/**初始化各个对象*/
	private void init() {
		// The same clickInfos list object is put into the activity's cart map under this page's
		// position, so items added here are also seen there.
		parentActivity.getOrderCartDatas().put(firstMenuPosition, clickInfos);
		FoodListDataBean.FoodListDatas.BigMenu menu = firstMenuLists.get(firstMenuPosition);
		// This lookup uses the menu's parentId, while the other lookups in this class use uid.
		mSmallMenu = parentActivity.getSecondMenuLists().get(menu.parentId);
	}

	/** 保证adapter加载里面的方法的时候有数据 同时也初始化adapter */
	private void initData() {
		Bundle bundle = getArguments();
		// The arguments come from FoodListFragmentFactory; without them getArguments returns null
		// and this line throws.
		firstMenuPosition = bundle.getInt("position");
		firstMenuLists = (List<FoodListDataBean.FoodListDatas.BigMenu>) bundle.getSerializable("firstMenuLists");
		if (isHashSecondMenu()) {
			FoodListDataBean.FoodListDatas.BigMenu menu = firstMenuLists.get(firstMenuPosition);
			// 该菜单有二级菜单, 但是该页面没被打开过,没有数据
			if (parentActivity.getfDataBean().data.isLargeMenu
					&& parentActivity.getSecondMenuLists().get(menu.uid).isEmpty()) {
				loadSecondMenuData(menu);
			} else {// 该一级菜单有二级菜单,直接初始化,数据已经加载好了
				mFLAdapter = new FoodListDetaliLeftRecyclerViewAdapter(
						getActivity(), this, firstMenuPosition);
				mRv_left.setAdapter(mFLAdapter);
				mLlManagerLeft = new LinearLayoutManager(getActivity());
				mRv_left.setLayoutManager(mLlManagerLeft);

				initFRAdapter();
				mRv_right.setAdapter(mFRAdapter);
				mLlManagerRight = new LinearLayoutManager(getActivity());
				mLlManagerRight.setStackFromEnd(false);
				mRv_right.setLayoutManager(mLlManagerRight);
			}
		} else {// 该一级菜单无二级菜单,
			initFRAdapter();
			mRv_right.setAdapter(mFRAdapter);
			mLlManagerRight = new LinearLayoutManager(getActivity());
			mLlManagerRight.setStackFromEnd(false);
			mRv_right.setLayoutManager(mLlManagerRight);
			// With no second-level menus, only the right list is used, so the left column is
			// removed from the layout.
			mLl_left.setVisibility(View.GONE);
		}
	}

	private void initFRAdapter() {
		mFRAdapter = new FoodListDetaliRightRecyclerViewAdapter(parentActivity,
		        this, firstMenuPosition);
		// A click on an add or delete button passes the clicked row position on to the activity's
		// updateUI.
		mFRAdapter.setOnAddOrDeleteButtonClick(new FoodListDetaliRightRecyclerViewAdapter.OnAddOrDeleteButtonClick() {

			@Override
			public void onClick(View v, int position) {
				parentActivity.updateUI(position);
			}
		});
	}

	/** 该一级菜单是否有二级菜单 */
	public boolean isHashSecondMenu() {
		FoodListDataBean.FoodListDatas.BigMenu menu = firstMenuLists.get(firstMenuPosition);
		// The result is true whenever the key exists, even if its list is still empty.
		if(!parentActivity.getSecondMenuLists().containsKey(menu.uid)){   
		    return false;
		}
		return true;
	}

	/**
	 * 加载2级菜单数据
	 * 
	 * @param menu
	 *            2级菜单所属的1级菜单
	 */
	private void loadSecondMenuData(FoodListDataBean.FoodListDatas.BigMenu menu) {
		SecondMenuDataRequestBean mSecondMenuDataRequestBean = new SecondMenuDataRequestBean();
		mSecondMenuDataRequestBean.setMainTypeId(menu.uid);
		mSecondMenuDataRequestBean
				.setMenuId(parentActivity.getfDataBean().data.menuId);
		mSecondMenuDataRequestBean
				.setReserveDate(StoreMenuService.instance.selfTime);
		mSecondMenuDataRequestBean.setStoreId(parentActivity.getStoreId());
		mSecondMenuDataRequestBean.setOptionalRequirement(true);
		requestSecondMenuDataFormNet(mSecondMenuDataRequestBean);
	}
	
	/**  加载二级菜单数据  包含加载框  解析数据都在这个方法中完成*/
	private void requestSecondMenuDataFormNet(
			SecondMenuDataRequestBean mSecondMenuDataRequestBean) {

		// This returns early only when there is no host activity and the fragment is also
		// detached.
		if(getActivity()==null && isDetached()){   
            return ;
        }
        mLoadingProgress.show();
		// The request goes to the store menu service with operation 3; the callbacks below turn
		// the outcome into a Message for mHandler.
		HttpUtil.post(parentActivity, JsonUitls.Parameters(ServiceIds.STORE_MENU_SERVICE, 3, mSecondMenuDataRequestBean), new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Message msg = mHandler.obtainMessage();
				try {
					String responseString = response.toString();
					Log.e(TAG, "requestSecondMenuDataFormNet:" + responseString);
					SecondMenuDataBean secondMenuData = new Gson().fromJson(responseString,
							SecondMenuDataBean.class);
					// On status 1, the data is stored in the activity's map before the message is
					// sent, so the handler finds it when it builds the adapters.
					if (secondMenuData.status == 1) {
						msg.what = secondMenuData.status;
						parserData(secondMenuData);
					} else {
					    msg.what = secondMenuData.status;
						msg.obj = secondMenuData.msg;
					}
				} catch (Exception e) {
					// If parsing fails, the message is filled by HttpUtil.httpClientExceptionMsg,
					// and it is still sent below.
					HttpUtil.httpClientExceptionMsg(parentActivity, msg);
				}
				mHandler.sendMessage(msg);
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On failure, HttpUtil.httpClientFailedMsg is given the handler itself to report
				// the error.
				HttpUtil.httpClientFailedMsg(parentActivity, mHandler);		
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
		
	}
	
	/**消息处理  包括关闭加载框  根据网络请求状态码处理界面*/
	private Handler mHandler = new Handler() {
		
		// The no-argument Handler is bound to the looper of the thread that creates the fragment,
		// so this method runs there, not on the network callback thread.
		@Override
		public void handleMessage(android.os.Message msg) {
			// The dialog is dismissed only while the activity exists and is not finishing.
			if(getActivity()!=null &&  mLoadingProgress!=null && mLoadingProgress.isShowing() && !getActivity().isFinishing()){
	    		mLoadingProgress.dismiss();
	    	}
			if (msg.what == 1) {    //网络正常
				if (mLoadingProgress.isShowing()) {
					mLoadingProgress.dismiss();
				}
				// This builds the same adapters as the loaded-data branch of initData, now that
				// the map holds this menu's second-level list.
				mFLAdapter = new FoodListDetaliLeftRecyclerViewAdapter(
						getActivity(), FoodListFragment.this, firstMenuPosition);
				mRv_left.setAdapter(mFLAdapter);
				mLlManagerLeft = new LinearLayoutManager(getActivity());
				mRv_left.setLayoutManager(mLlManagerLeft);

				initFRAdapter();
				mRv_right.setAdapter(mFRAdapter);
				mLlManagerRight = new LinearLayoutManager(getActivity());
				mRv_right.setLayoutManager(mLlManagerRight);
				
				return;
			}else{   //网络异常 网络超时  无网络...
				// On any status other than 1, msg.obj is shown as the toast text and is cast to
				// String.
				ToastUtil.showST(getActivity(), (String)msg.obj);
			}
		};
	};

	
	/** 解析2级菜单数据 */
	protected void parserData(SecondMenuDataBean secondMenuData) {
		
		// The list is stored under the parentId of the first returned second-level menu, so an
		// empty data list throws here.
		int parentId = secondMenuData.data.get(0).parentId;
		parentActivity.getSecondMenuLists().put(parentId, secondMenuData.data);

	}

	private void initEvent() {
	}

}
