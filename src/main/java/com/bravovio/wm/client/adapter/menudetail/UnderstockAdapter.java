/*
 * Lists the items reported as short of stock when an order is submitted. Each row shows the item
 * name, the requested count with an x prefix and a state label. The label either marks the item as
 * outside its service time or shows the available stock, and each case has its own background
 * color. Rows are inflated once and reused through a holder stored in the view tag.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.detail.OrderSubmitShortageStock;

import java.util.List;

/**
 * 缺货ListView 适配器
 * 
 */
public class UnderstockAdapter extends BaseAdapter{

	private Context context;
	private List<OrderSubmitShortageStock> understockList;
	
	/**
	 * The list must not be null, because getCount reads its size.
	 */
	public UnderstockAdapter(Context context, List<OrderSubmitShortageStock> understockList){
		this.context = context;
		this.understockList = understockList;
	}
	
	@Override
	public int getCount() {
		return understockList.size();
	}

	@Override
	public Object getItem(int position) {
		return understockList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A new row is inflated and tagged with its holder, while a recycled row reuses both the
		// view and its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_understock, null);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvNum  = (TextView) view.findViewById(R.id.tv_num);
			holder.tvState = (TextView) view.findViewById(R.id.tv_state);
			view.setTag(holder);
		  } else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		 }
		
		OrderSubmitShortageStock shortageStock = understockList.get(position);
		holder.tvName.setText(shortageStock.name);
		// The count is joined by string concatenation, so a num of 3 shows as x3.
		holder.tvNum.setText("x" + shortageStock.num);
		// Both branches set the text, text color and background, so a recycled row never keeps the
		// look of the previous item.
		if(shortageStock.isInServiceTime == false){
			holder.tvState.setText(R.string.stop_time);
			holder.tvState.setTextColor(context.getResources().getColor(R.color.white));
			holder.tvState.setBackgroundColor(context.getResources().getColor(R.color.indent_dialog_bg_hui));
		}else{
			String stock = context.getResources().getString(R.string.understock_stock);
			// The stock label from the resources is followed by a space and the count, so a stock
			// of 2 appends " x2".
			holder.tvState.setText(stock + " x" + shortageStock.stock);
			holder.tvState.setTextColor(context.getResources().getColor(R.color.white));
			holder.tvState.setBackgroundColor(context.getResources().getColor(R.color.indent_dialog_bg_red));
		}
		return view;
	}
	
	private class ViewHolder {
		TextView tvName, tvNum, tvState;
	}

}
