/*
 * Shows benefit label/value rows in a RecyclerView, appending rows through addBenefits and never
 * removing them. getItemViewType picks a taller two-line layout for three specific benefit labels,
 * matched ignoring case, and a single-line layout for all others. onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills the label, the value and an alternating
 * background. Both holder types look up the same view ids, so the two row kinds differ only in
 * which layout was inflated.
 */
package com.dalvelio.ess.vibe.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.LabelValue;

import java.util.ArrayList;
import java.util.List;

public class BenefitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter; addBenefits copies the caller's element references into it, so later
     * changes to the caller's list are not seen here.
     */
    private List<LabelValue> benefits = new ArrayList<>();

    @Override
    public int getItemCount() {
        return benefits != null ? benefits.size() : 0;
    }


    public void addBenefits(List<LabelValue> benefits) {
        // Appends rather than replaces, so calling twice with the same list shows each row twice.
        // A null argument makes addAll throw a NullPointerException.
        this.benefits.addAll(benefits);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        String benefitName = benefits.get(position).getLabel();
        // Type 1 selects the two-line layout and type 0 the single-line one. A row with a null
        // label would throw here.
        if (benefitName.equalsIgnoreCase("Group Life Insurance") ||
                benefitName.equalsIgnoreCase("Free Products and Services") ||
                benefitName.equalsIgnoreCase("Loan Facility")
        ) {
            // Two line item
            return 1;
        }
        return 0;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns 0 or 1, so the default branch and the null return below are
        // not reached.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.benefit_item, parent, false);
                return new BenefitViewHolder(view);
            case 1:
                View twoLineView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.benefit_two_line_item, parent, false);
                return new BenefitTwoLineViewHolder(twoLineView);

            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LabelValue item = benefits.get(position);

        if (holder instanceof BenefitViewHolder) {

            // Even positions get light blue and odd positions white, which stripes the list; for
            // example, positions 0, 2 and 4 are blue. Both colours are set on every bind because
            // recycled holders would otherwise keep an earlier row's colour.
            if (position % 2 == 0) {
                ((BenefitViewHolder) holder).container.setBackgroundColor(Color.parseColor("#e8f2ff"));
            } else {
                ((BenefitViewHolder) holder).container.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            ((BenefitViewHolder) holder).nameView.setText(item.getLabel());
            ((BenefitViewHolder) holder).amountView.setText(item.getValue());

        } else if (holder instanceof BenefitTwoLineViewHolder) {

            // Same striping as the single-line rows, so the stripes stay regular across both
            // layouts.
            if (position % 2 == 0) {
                ((BenefitTwoLineViewHolder) holder).container.setBackgroundColor(Color.parseColor("#e8f2ff"));
            } else {
                ((BenefitTwoLineViewHolder) holder).container.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            ((BenefitTwoLineViewHolder) holder).nameView.setText(item.getLabel());
            ((BenefitTwoLineViewHolder) holder).amountView.setText(item.getValue());

        }

    }

    /**
     * Holds the views of the single-line layout, looked up once when the holder is created so that
     * binding avoids repeated findViewById calls.
     */
    class BenefitViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView amountView;
        LinearLayout container;

        BenefitViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvBenefitName);
            amountView = itemView.findViewById(R.id.tvBenefitAmount);
            container = itemView.findViewById(R.id.llBenefit);

        }
    }

    /**
     * Uses the same ids as BenefitViewHolder but within the two-line layout; having a separate
     * class lets onBindViewHolder tell the layouts apart with instanceof.
     */
    class BenefitTwoLineViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView amountView;
        LinearLayout container;


        BenefitTwoLineViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tvBenefitName);
            amountView = itemView.findViewById(R.id.tvBenefitAmount);
            container = itemView.findViewById(R.id.llBenefit);

        }
    }
}
