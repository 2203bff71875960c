/*
 * Backs a hospital spinner that can be narrowed to one city by passing the city code as the filter
 * constraint. allItems keeps the full list and displayItems holds what is shown. The filter builds
 * a new list, and publishResults swaps it in and refreshes. Each filtered result from a non-empty
 * source begins with a "Select hospital" placeholder.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.models.Hospital;

import java.util.ArrayList;

public class HospitalFilterAdapter extends ArrayAdapter<Hospital> implements Filterable {
    private ArrayList<Hospital>allItems;
    private ArrayList<Hospital>displayItems;

    private Filter filter=new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Hospital> newItems = new ArrayList<>();
            for (Hospital hospital : allItems) {
                // The caller's own placeholder (id "-1") is left out: the filter adds one below.
                if(!hospital.getHospCode().equals("-1") && Integer.parseInt(hospital.getCityCode())==Integer.parseInt(constraint.toString())){
                    newItems.add(hospital);
                }
            }

            // The placeholder is added even when no hospital is in the city, so filtering a
            // non-empty list never leaves the spinner empty.
            if(allItems.size() > 0){
                newItems.add(0, new Hospital("-1", "-1", "-1", "Select hospital", "-", "-"));
            }

            results.count = newItems.size();
            results.values = newItems;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only displayItems is swapped, so allItems stays whole and a later filter for another
            // city still sees every hospital.
            displayItems = (ArrayList<Hospital>) results.values;
            notifyDataSetChanged();
        }
    };

    public HospitalFilterAdapter(Context context, ArrayList<Hospital> items) {
        super(context, R.layout.spinner_item_dependent, R.id.textViewDependents, items);

        this.allItems = items;
        this.displayItems = items;
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Hospital getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the superclass row layout, then writes the hospital name from displayItems into its
        // text view.
        View view = super.getView(position, convertView, parent);

        TextView textView = view.findViewById(R.id.textViewDependents);
        textView.setText(displayItems.get(position).getHospName());

        return view;
    }
}
