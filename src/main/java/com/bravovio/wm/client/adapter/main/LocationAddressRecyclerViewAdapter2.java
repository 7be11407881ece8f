package com.bravovio.wm.client.adapter.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovio.wm.client.bean.request.LocationGetTwoArea;

import java.util.ArrayList;

/**
 * Level two of the area picker: one cell per district. A tap marks that district (isSelected)
 * and reports it to the listener.
 */
public class LocationAddressRecyclerViewAdapter2 extends RecyclerView.Adapter<LocationAddressRecyclerViewAdapter2.Holder> {

    private ArrayList<LocationGetTwoArea.TwoArea> data;
    private LocationAddressRecyclerView2OnItemClickListener listener;

    public LocationAddressRecyclerViewAdapter2(ArrayList<LocationGetTwoArea.TwoArea> data, LocationAddressRecyclerView2OnItemClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    /** New list: redraw every cell with the isSelected flags it came with. */
    public void customNotifyDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView cell = LocationAreaCell.create(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(cell);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        LocationGetTwoArea.TwoArea area = data.get(position);
        holder.name.setText(area.name);
        LocationAreaCell.select(holder.name, area.isSelected);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).isSelected = i == pos;
                }
                notifyDataSetChanged();
                if (listener != null)
                    listener.onLocationAddressRecyclerView2ItemClickListener(v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }

    public interface LocationAddressRecyclerView2OnItemClickListener {
        void onLocationAddressRecyclerView2ItemClickListener(View view, int position);
    }
}
