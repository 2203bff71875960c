/*
 * Shows a fixed list of lookup options, each with a label and an icon, in a RecyclerView and
 * reports taps to an optional OptionClickListener. Each view holder registers itself as its row's
 * click handler and forwards the adapter position. The caller can then fetch the tapped item
 * through getItem.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.LookupItem;

import java.util.List;

public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {
    private LayoutInflater inflater;
    private List<LookupItem> items;
    /**
     * May stay null, in which case taps are ignored. It is read at tap time, so setting it after
     * rows are bound still takes effect.
     */
    private OptionClickListener listener;

    public OptionListAdapter(Context context, List<LookupItem> items){
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OptionClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        LookupItem item = items.get(position);
        holder.title.setText(item.getLabel());
        // getIconResId must return a valid drawable resource id.
        holder.icon.setImageResource(item.getIconResId());
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.option_list_item, parent, false);
        return new OptionViewHolder(view);
    }



    public interface OptionClickListener{
        void onOptionClick(View view, int position);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        ImageView icon;

        OptionViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.tvOptionTitle);
            icon = view.findViewById(R.id.ivOption);
            // The handler is set once per holder at creation, not on each bind, because the
            // position is looked up when the tap happens.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener != null){
                // getAdapterPosition gives the row's current place. It can be
                // RecyclerView.NO_POSITION (-1) if the item was removed before the tap was
                // handled.
                listener.onOptionClick(view, getAdapterPosition());
            }
        }
    }

    public LookupItem getItem(int position) {
        return items.get(position);
    }
}
