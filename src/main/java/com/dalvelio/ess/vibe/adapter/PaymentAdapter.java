/*
 * Shows LabelValue pairs in a RecyclerView as label and value rows using the salary_list_item
 * layout, with a label of "Payment" shown as "Total payment". Callers hand data in through
 * setItems, which replaces the adapter's own list and redraws every row.
 */
package com.dalvelio.ess.vibe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.LabelValue;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LabelValue> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Items are copied into the adapter's own list, so later changes to the caller's list are not
     * seen; passing null throws NullPointerException from addAll after the old items are already
     * cleared.
     */
    public void setItems(List<LabelValue> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salary_list_item, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LabelValue item = items.get(position);

        // The match ignores case, so "PAYMENT" is relabeled too; the value is always shown
        // unchanged.
        if (item.getLabel().equalsIgnoreCase("Payment"))
        {
            ((PaymentViewHolder) holder).labelView.setText(String.format("Total %s", "payment"));
        }
        else
        {
            ((PaymentViewHolder) holder).labelView.setText(item.getLabel());
        }
        ((PaymentViewHolder) holder).valueView.setText(item.getValue());
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private TextView valueView;

        PaymentViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tvLabel);
            valueView = itemView.findViewById(R.id.tvValue);
        }

    }
}
