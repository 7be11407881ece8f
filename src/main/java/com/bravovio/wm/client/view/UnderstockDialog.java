/*
 * Shows a dialog listing order items that are short of stock and, on submit, hands their product
 * ids to a callback. showUnderstockList shows the dialog first, because the list view and adapter
 * are only created in onCreate, then copies the items into the shared list the adapter reads. The
 * submit button dismisses the dialog, builds an int array of each item's pid in list order and
 * passes it to the callback set through setBackSubmitIndentId.
 */
package com.bravovio.wm.client.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.adapter.menudetail.UnderstockAdapter;
import com.bravovio.wm.client.bean.detail.OrderSubmitShortageStock;
import com.bravovio.wm.client.bean.result.FoodListDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存不足提示Dialog
 */
public class UnderstockDialog extends Dialog {
	/**
	 * Must be an Activity, because initDialogView casts it to read the screen size.
	 */
	private Context context;
	private UnderstockAdapter adapter;
	private List<OrderSubmitShortageStock> understockList = new ArrayList<OrderSubmitShortageStock>();
	private BackSubmitIndentId callBack_IndentOfId;
	private int[] indent_id = null;
	private int[] indent_stock = null;
	private boolean[] indent_servicetime = null;
	private List<FoodListDataBean.FoodListDatas.BigMenu.Product.ServiceTime> serviceTime_list = new ArrayList<FoodListDataBean.FoodListDatas.BigMenu.Product.ServiceTime>();

	public UnderstockDialog(Context mContext) {
		super(mContext, R.style.CustomDialog);
		this.context = mContext;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.understock_dialog);
		ListView lv = (ListView) findViewById(R.id.lv_understock);
		adapter = new UnderstockAdapter(context, understockList);
		lv.setAdapter(adapter);
		initDialogView();
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UnderstockDialog.this.dismiss();
				// The array is built only at submit, so it reflects the latest list; an empty list
				// gives an empty array.
				int size = understockList.size();
				indent_id = new int[size];
				for (int i = 0; i < size; i++) {
					indent_id[i] = understockList.get(i).pid;
				}
				// The callback must be set before submit is tapped.
				callBack_IndentOfId.work(indent_id);
			}
		});
	}

	public void setBackSubmitIndentId(BackSubmitIndentId backSubmitIndentId) {
		this.callBack_IndentOfId = backSubmitIndentId;
	}

	public void showUnderstockList(List<OrderSubmitShortageStock> list) {
		// show must come first: on the first call it runs onCreate, which creates the adapter used
		// below.
		this.show();
		understockList.clear();
		if (list != null) {
			understockList.addAll(list);
		}
		adapter.notifyDataSetChanged();

	}

	// 设置Dialog大小的方法
	private void initDialogView() {
		// 获取Dialog的window窗口
		Window window = getWindow();
		// 获取屏幕宽、高用
		WindowManager windowManager = ((Activity) context).getWindowManager();
		// Width example: a 1080-pixel-wide display gives a 972-pixel dialog.
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// 宽度这里设置为屏幕的0.9
		layoutParams.width = (int) (display.getWidth() * 0.9);
		window.setAttributes(layoutParams);
	}

	public interface BackSubmitIndentId {
		void work(int[] indent_id_temp);
	}
}
