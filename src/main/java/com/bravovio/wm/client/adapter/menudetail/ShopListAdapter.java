/*
 * Shows a list of stores in which each row holds the store's name and address. ArrayAdapter
 * provides the backing list and getItem, and getView fills its own row layout. Rows are inflated
 * once, and their text views are kept in a holder stored as the row's tag for reuse.
 */
package com.bravovio.wm.client.adapter.menudetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravovio.wm.client.R;
import com.bravovio.wm.client.bean.result.ShopList.ShopSet;

import java.util.List;

public class ShopListAdapter extends ArrayAdapter<ShopSet> {

    private LayoutInflater mInflater;
    public ShopListAdapter(Context context, List<ShopSet> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row view is never built.
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.shoplist_adapter_item, null);
            holder.storeName = (TextView) convertView.findViewById(R.id.storeName);
            holder.storeAddress = (TextView) convertView.findViewById(R.id.storeAddress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem comes from ArrayAdapter and returns the entry from the list passed to the
        // constructor.
        ShopSet shopSet = getItem(position);
        holder.storeName.setText(shopSet.name);
        holder.storeAddress.setText(shopSet.address);
        return convertView;
    }
    
    @Override
      public long getItemId(int position) {
          // Every row reports id 0, so ids cannot tell rows apart.
          return 0;
      }
    
    @Override
      public boolean isEnabled(int position) {
          // Returning false for every position makes all rows non-selectable and not clickable.
          return false;
            
      }
    
    private final class ViewHolder {
        private TextView storeId;
        private TextView storeName;
        private TextView storeAddress;
    }

}
