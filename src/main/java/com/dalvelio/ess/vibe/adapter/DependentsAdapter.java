/*
 * Shows the employee's dependents in a RecyclerView, one DetailCard per row, and wires each row to
 * DependentRowClickListener for OPD slip generation. Rows are appended through addDependents and
 * never removed here. Binding sets the name, the relation label and the icon, and shows the slip
 * number line only when a real slip number exists.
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
import com.dalvelio.ess.vibe.api.DetailCard;

import java.util.ArrayList;
import java.util.List;

public class DependentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DetailCard> dependents;

    public DependentsAdapter(Context context) {
        this.dependents = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if (dependents != null) {
            return dependents.size();
        } else {
            return 0;
        }
    }

    /**
     * Appends rather than replaces, so calling this twice with the same list shows each dependent
     * twice. The whole list is then redrawn.
     */
    public void addDependents(List<DetailCard> dependents) {
        this.dependents.addAll(dependents);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dependents, parent, false);
        return new DependentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailCard dependent = dependents.get(position);

        // Uses the same no-slip test as DependentRowClickListener, where null or the text "null"
        // hides the line. This keeps the row label and the tap dialog in agreement.
        if(dependent.getSlipNo() != null && !dependent.getSlipNo().equalsIgnoreCase("null")){
            ((DependentViewHolder) holder).slipStatus.setVisibility(View.VISIBLE);
            ((DependentViewHolder) holder).slipStatus.setText(String.format("Slip No. %s", dependent.getSlipNo()));
        } else {
            ((DependentViewHolder) holder).slipStatus.setVisibility(View.GONE);
        }

        ((DependentViewHolder) holder).patientName.setText(dependent.getDependentName());
        ((DependentViewHolder) holder).relation.setText(dependent.getRelationText());
        // Matching ignores case, so "Father" and "FATHER" both get the father icon. The relation
        // text must not be null, since toLowerCase is called on it.
        switch (dependent.getRelationText().toLowerCase()) {
            case "self": {
                ((DependentViewHolder) holder).relationIcon.setImageResource(R.drawable.hand);
                break;
            }
            case "father": {
                ((DependentViewHolder) holder).relationIcon.setImageResource(R.drawable.father);
                break;
            }
            case "mother": {
                ((DependentViewHolder) holder).relationIcon.setImageResource(R.drawable.mother);
                break;
            }
            case "son": {
                ((DependentViewHolder) holder).relationIcon.setImageResource(R.drawable.son);
                break;
            }
            // A "child" is relabelled Son or Daughter by gender, and gender must not be null. For
            // any other gender, the raw relation text set above stays and this bind sets no icon.
            case "child": {
                if (dependent.getGender().toLowerCase().equalsIgnoreCase("male")) {
                    ((DependentViewHolder) holder).relationIcon.setImageResource(R.drawable.son);
                    ((DependentViewHolder) holder).relation.setText("Son");
                } else if (dependent.getGender().toLowerCase().equalsIgnoreCase("female")) {
                    ((DependentViewHolder) holder).relationIcon.setImageResource(R.drawable.daughter);
                    ((DependentViewHolder) holder).relation.setText("Daughter");
                }
                break;
            }
            case "spouse": {
                ((DependentViewHolder) holder).relationIcon.setImageResource(R.drawable.spouse);
                break;
            }
            default:
                // unrecognised relation: the icon is left unchanged
                break;
        }

        // A new listener is set on every bind, so a recycled row always opens dialogs for the
        // dependent it now shows.
        holder.itemView.setOnClickListener(new DependentRowClickListener(this, dependent));
    }

    /**
     * Holds the four row views, looked up once when the row is inflated, so binding does not
     * repeat the findViewById calls.
     */
    class DependentViewHolder extends RecyclerView.ViewHolder {
        TextView patientName;
        TextView relation;
        ImageView relationIcon;
        TextView slipStatus;

        DependentViewHolder(View view) {
            super(view);
            patientName = view.findViewById(R.id.patientName);
            relation = view.findViewById(R.id.relation);
            relationIcon = view.findViewById(R.id.imageViewRelation);
            slipStatus = view.findViewById(R.id.tvSlipAlreadyGenerated);
        }
    }
}
