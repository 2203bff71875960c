/*
 * Lists strings in a RecyclerView, each row showing the string beside its 1-based number, so the
 * value at position 2 is shown next to "3.".
 */
package com.dalvelio.ess.vibe.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;

import java.util.ArrayList;
import java.util.List;

public class PtclValuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> values = new ArrayList<>();

    public PtclValuesAdapter(List<String> values) {
        // The caller's list is kept by reference in place of the empty default; changes to it show
        // only after the adapter is notified, and a null list makes getItemCount throw.
        this.values = values;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ptcl_values_list_item, parent, false);
        return new PtclValueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PtclValueViewHolder) holder).valueView.setText(values.get(position));
        ((PtclValueViewHolder) holder).indexView.setText(String.format("%d.", position + 1));
    }

    /**
     * Holds the two TextViews looked up once per inflated row so binding needs no further lookups.
     */
    public class PtclValueViewHolder extends RecyclerView.ViewHolder {

        private TextView indexView;
        private TextView valueView;

        PtclValueViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.tvPtclValue);
            indexView = itemView.findViewById(R.id.tvPtclValueIndex);
        }

    }


}
