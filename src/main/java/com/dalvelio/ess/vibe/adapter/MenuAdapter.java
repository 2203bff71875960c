/*
 * Shows a menu as a mix of header rows and detail rows, both carried as ApiResult objects. The
 * isSuccess flag decides the row kind. When it is true, the row is a detail row whose text comes
 * from getValue. When it is false, the row is a header whose two texts come from getErrorCode and
 * getErrorMessage. getItemViewType, onCreateViewHolder and onBindViewHolder all depend on this
 * flag, and binding casts the holder without checking its type.
 */
package com.dalvelio.ess.vibe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class  MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ApiResult> items = new ArrayList<>();


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    public void addItems(List<ApiResult> items) {
        // Appends to the rows already shown and then rebinds the whole list.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass result is discarded; the type comes only from the item's flag.
        super.getItemViewType(position);

        if (items.get(position).isSuccess()){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 maps to the detail layout, and any other value maps to the header layout.
        if (viewType == 0){
            // Detail

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_list_item, parent, false);
            return new FoodDetailViewHolder(view);

        }else{

            // Header
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_header_list_item, parent, false);
            return new FoodHeaderViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ApiResult item = items.get(position);


        // These casts hold because getItemViewType read the same flag when this position's holder
        // was created.
        if (item.isSuccess()){
            // Food Detail
            ((FoodDetailViewHolder)holder).detailView.setText(item.getValue());
        }else {
            // Header
            ((FoodHeaderViewHolder)holder).typeView.setText(item.getErrorCode());
            ((FoodHeaderViewHolder)holder).priceView.setText(item.getErrorMessage());
        }

    }

    /**
     * Header row with one text for the food type and one for the price.
     */
    public class FoodHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView priceView;

        public FoodHeaderViewHolder(View itemView) {
            super(itemView);

            typeView = itemView.findViewById(R.id.tvFoodType);
            priceView = itemView.findViewById(R.id.tvFoodPrice);


        }
    }

    public class FoodDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView detailView;


        public FoodDetailViewHolder(View itemView) {
            super(itemView);

            detailView = itemView.findViewById(R.id.foodDetail);

        }
    }
}
