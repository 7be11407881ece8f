/*
 * Static UI helpers that depend on `init`, which stores the context, the screen metrics and a
 * toast `Handler`. `tipMsgByHander` posts text to that handler, and the dp conversions read the
 * stored density. It also shows a one-button dialog and sizes list containers to the measured
 * heights of their items.
 */
package com.bravovio.wm.client.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.view.CustomDialog;

/**
 * UI尺寸和Toast通用方法
 * 通用的弹出框
 * 
 * @see #dip2px
 * @see #px2dip
 * @see #showAlert
 */
public class UiUtil {
	public static DisplayMetrics displayMetrics; 
	static Context context;

	private static Handler tipMsgHandler;
	
	public static void init(Context context) {
		UiUtil.context = context;
		
		displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		
		// The no-argument `Handler` binds to the `Looper` of the thread that calls `init`, so
		// `init` must run on a thread with a looper. Messages sent from any thread are then shown
		// as toasts on that thread.
		tipMsgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only `what` 1 is handled, which is the code both `tipMsgByHander` overloads
				// send.
				if(msg.what == 1) {
					ToastUtil.showST(UiUtil.context, (String)msg.obj);
				}
			}
		};
	}
	
	public static void tipMsgByHander(String msg) {
		tipMsgHandler.sendMessage(tipMsgHandler.obtainMessage(1, msg));
	}
	
	/**
	 * The resource id is resolved to text on the calling thread, before the message is posted.
	 */
	public static void tipMsgByHander(int msg) {
		tipMsgHandler.sendMessage(tipMsgHandler.obtainMessage(1, context.getResources().getString(msg)));
	}

	public static int dip2px(float dpValue) {
		final float scale = displayMetrics.density;
		// Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 gives 27.5
		// + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(float pxValue) {
		final float scale = displayMetrics.density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 
	 * @param context
	 * @param message 显示文字
	 */
	public static void showAlert(Context context,String message,
			final View.OnClickListener okClickListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);
		// The listener receives a null `View`, because the click comes from a dialog button rather
		// than a view.
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (okClickListener != null) {
					okClickListener.onClick(null);
				}
			}
		});
		CustomDialog dialog = builder.create();
		// The dialog cannot be dismissed by touching outside it, so the confirm button is the
		// intended way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**   
	 * 重新定义listview的高度 ， 
	 * 实现 listview在scrollview中显示  
	 * （warning：传递 参数  listview 必须为 entire view of listview！） 
	 */
    public static void setViewHeightBasedOnChildren(ListView listView  , RelativeLayout relativeLayout , int deviceHeight ,Context context) {  

        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  

        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  //listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  

            //测量子View 的宽 高  ，传进去的是 layoutparams x , y ;
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度   
        } 
        
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();    
        // Height = sum of item heights + dividers between items + 108 dp, capped at three quarters
        // of `deviceHeight`. Example: five 100 px items, a 2 px divider, density 2 gives 500 + 8 +
        // 216 = 724; with `deviceHeight` 800 the cap is 600, so 600 is used.
        int expectingHeight = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+ PixUtil.dip2pix(context, 108);
        int upperbound =  deviceHeight*3 / 4;
        params.height = expectingHeight  < upperbound ? expectingHeight  : upperbound ;
        relativeLayout.setLayoutParams(params);  
    }  
	/**
	 * 重新计算ListView 的高度（解决listview展示在scrollview中高度自动压缩的问题）
	 * 
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Items plus dividers plus a fixed extra 15 px. The layout params must already exist,
		// since they are modified rather than created.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+ 15;
		listView.setLayoutParams(params);
	}
}
