/*
 * Shows a wage breakdown as a list of section headers and name/amount detail rows. getItemViewType
 * reads each RewardItem's isHeader flag to pick view type 1 (the header layout) or 0 (the detail
 * layout). onBindViewHolder reads the same flag again to choose which holder to cast to and which
 * fields to show. Items are appended through addItems in arrival order, so each header sits above
 * the details that follow it in the input.
 */
package com.dalvelio.ess.vibe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.RewardItem;

import java.util.ArrayList;
import java.util.List;

public class WageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RewardItem> items = new ArrayList<>();


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void addItems(List<RewardItem> items) {
        // Appends and then rebinds everything; callers pass headers and details already in display
        // order.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isHeader()){
            return 1;
        }

        return  0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns 0 or 1, so the null return after the switch is not reached.
        switch (viewType) {
            case 0:
                View detailView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wage_item_detail, parent, false);
                return new WageDetailViewHolder(detailView);

            case 1:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wage_item_header, parent, false);
                return new WageHeaderViewHolder(headerView);

            default:
                break;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RewardItem item = items.get(position);
        // The cast holds because the same flag chose this position's view type and therefore its
        // holder class.
        if (item.isHeader()){
            ((WageHeaderViewHolder) holder).headerView.setText(item.getHeader());
        }else{
            ((WageDetailViewHolder) holder).nameView.setText(item.getName());
            ((WageDetailViewHolder) holder).amountView.setText(item.getAmount());

        }
    }

    /**
     * Header row with a single text view.
     */
    class WageHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        WageHeaderViewHolder(View itemView) {

            super(itemView);
            headerView = itemView.findViewById(R.id.tvWageHeader);

        }
    }

    /**
     * Detail row with a name text and an amount text.
     */
    class WageDetailViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView amountView;

        WageDetailViewHolder(View itemView) {

            super(itemView);
            nameView = itemView.findViewById(R.id.tvWageName);
            amountView = itemView.findViewById(R.id.tvWageAmount);

        }
    }

}
