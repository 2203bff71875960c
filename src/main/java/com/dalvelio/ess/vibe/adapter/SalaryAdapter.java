/*
 * Shows salary LabelValue pairs as label and value rows in a RecyclerView using salary_list_item,
 * with the value for a "Slip Number" label drawn bold. setItems replaces the whole content and
 * redraws every row, and onBindViewHolder sets label, typeface and value for each position so a
 * reused holder carries nothing over from its last row.
 */
package com.dalvelio.ess.vibe.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.LabelValue;

import java.util.ArrayList;
import java.util.List;

public class SalaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LabelValue> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        // The field starts as an empty list and setItems only clears and refills it, so a fresh
        // adapter reports 0 rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen; a null argument throws NullPointerException from addAll after the old items
     * are already cleared.
     */
    public void setItems(List<LabelValue> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salary_list_item, parent, false);
        return new SalaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LabelValue item = items.get(position);
        ((SalaryViewHolder) holder).labelView.setText(item.getLabel());
        // The value is bold only for "Slip Number"; other rows reset it, as a recycled holder may
        // have shown that row.
        if (item.getLabel().equalsIgnoreCase("Slip Number")) {
            ((SalaryViewHolder) holder).valueView.setTypeface(((SalaryViewHolder) holder).valueView.getTypeface(), Typeface.BOLD);
        } else {
            ((SalaryViewHolder) holder).valueView.setTypeface(Typeface.create(((SalaryViewHolder) holder).valueView.getTypeface(), Typeface.NORMAL));
        }
        ((SalaryViewHolder) holder).valueView.setText(item.getValue());
    }

    /**
     * Holds the label and value views looked up once per inflated row, so binding only sets text
     * and typeface.
     */
    public class SalaryViewHolder extends RecyclerView.ViewHolder {

        private TextView labelView;
        private TextView valueView;

        SalaryViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tvLabel);
            valueView = itemView.findViewById(R.id.tvValue);
        }

    }


}
