/*
 * Binds saved addresses to rows that show the receiver name, the address with its appended part,
 * and the phone number. Taps are reported through the OnItemClick callback as a position plus an
 * operation string. Rows are recycled through a ViewHolder kept in the view's tag, and every bind
 * attaches fresh listeners so a recycled row reports its current position. Whether the edit and
 * delete controls show is read from AddressBookActivity's static isEditing flag on each bind.
 */
package com.bravovio.wm.client.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.MoreMyAddress;
import com.bravovio.wm.client.module.more.AddressBookActivity;

import java.util.ArrayList;

/**
 * 历史地址适配器
 */
public class AddressAdapter extends BaseAdapter {
	
	/**
	 * Receives every tap and must be set through setOnItemClick before any row is clicked, because
	 * the listeners call it directly.
	 */
	private OnItemClick onItemclick;

	private Context mContext;
	private ArrayList<MoreMyAddress.Address> addressBeans;
	/**
	 * Names the calling screen; only the value "PointExchangeActivity" makes a tap on the row body
	 * report a "use" operation.
	 */
	private String flag_jump;

	public AddressAdapter(Context mContext, ArrayList<MoreMyAddress.Address> addressBeans,String flag_jump) {
		this.mContext = mContext;
		this.addressBeans = addressBeans;
		this.flag_jump=flag_jump;
	}

	@Override
	public int getCount() {
		return addressBeans.size();
	}

	@Override
	public Object getItem(int i) {
		return addressBeans.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.activity_setting_address_item, null);
			holder.layout_content = (LinearLayout) convertView
					.findViewById(R.id.layout_content);
			holder.txt_Address_Name = (TextView) convertView
					.findViewById(R.id.txt_address_name);
			holder.txt_address_detail = (TextView) convertView
					.findViewById(R.id.txt_address_detailed);
			holder.txt_Address_PhoneNumer = (TextView) convertView
					.findViewById(R.id.txt_address_phoneNumer);
			holder.ll_add_edit = (LinearLayout) convertView
					.findViewById(R.id.ll_add_edit);
			holder.ib_edit = (ImageButton) convertView.findViewById(R.id.ib_edit);
			holder.ib_del = (ImageButton) convertView.findViewById(R.id.ib_del);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		// The flag is read when a row is bound, so toggling it changes rows only when they are
		// next redrawn, for example after notifyDataSetChanged.
		if (AddressBookActivity.isEditing) {
			holder.ll_add_edit.setVisibility(View.VISIBLE);
		} else {
			holder.ll_add_edit.setVisibility(View.GONE);
		}

		final MoreMyAddress.Address bean = addressBeans.get(i);
		
		holder.txt_Address_Name.setText(bean.receiverName);
		// Two tab characters separate the main address from its appended part on one line.
		holder.txt_address_detail.setText(bean.receiverAddress + "\t\t"+bean.appendReceiverAddress);
		holder.txt_Address_PhoneNumer.setText(bean.receiverPhone);
		
		holder.layout_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(flag_jump!=null &&flag_jump.equals("PointExchangeActivity")){
					onItemclick.onItemClick(i, "use");
				}
			}
		});

		holder.ib_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemclick.onItemClick(i, "Delete");
			}
		});
		holder.ib_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemclick.onItemClick(i, "Editor");
			}
		});

		return convertView;
	}

	public void setOnItemClick(OnItemClick onItemclick) {
		this.onItemclick = onItemclick;
	}
	
	/**
	 * Receives the row position and one of "use", "Delete" or "Editor".
	 */
	public interface OnItemClick {
		public void onItemClick(int whichPosition,String operate);
	}

	private final class ViewHolder {
		LinearLayout layout_content;
		TextView txt_Address_Name, txt_address_detail, txt_Address_PhoneNumer;
		LinearLayout ll_add_edit;
		ImageButton ib_edit, ib_del;
	}
}
