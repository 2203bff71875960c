/*
 * Dropdown adapter over ServiceCategories that narrows the list to the sub-categories of one main
 * category. The constructor's list stays as the full source. The filter keeps entries whose
 * main-category id equals the integer in the constraint and puts a new "Select Sub-Domain"
 * placeholder with id -1 at the front. publishResults then swaps that result in as the list read
 * by getCount, getItem and getView.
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
import com.dalvelio.ess.vibe.models.ServiceCategories;

import java.util.ArrayList;

public class ServiceCategoryAdapter extends ArrayAdapter<ServiceCategories> implements Filterable {

    /**
     * Holds the same list object the caller passed in; filtering never edits it and only replaces
     * visibleCategories.
     */
    private ArrayList<ServiceCategories> allCategories;
    private ArrayList<ServiceCategories> visibleCategories;


    public ServiceCategoryAdapter(Context context, ArrayList<ServiceCategories> categories) {
        super(context,R.layout.spinner_item_dependent,R.id.textViewDependents,categories);
        allCategories = categories;
        visibleCategories = categories;

    }

    @Override
    public int getCount() {
        return visibleCategories.size();
    }

    @Override
    public Filter getFilter() {
        return categoryFilter;
    }

    @Override
    public ServiceCategories getItem(int position) {
        return visibleCategories.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base class inflates or recycles the row, and its text is then set to the name of the
        // category at this position in the visible list.
        View view = super.getView(position, convertView, parent);

        TextView name = view.findViewById(R.id.textViewDependents);
        name.setText(visibleCategories.get(position).getName());

        return view;
    }

    private Filter categoryFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<ServiceCategories> filteredCategories = new ArrayList<>();

            for(ServiceCategories category: allCategories){

                // The constraint must be an integer string; anything else, or null, throws during
                // filtering. The caller's own placeholder (id -1) is left out: one is added below.
                if(category.getId() != -1 && category.getMainCategoryId() == Integer.parseInt(constraint.toString())){
                    filteredCategories.add(category);
                }
            }

            // For example, constraint "5" with two entries of main id 5 gives three items, with
            // the placeholder at position 0. If the source is non-empty but nothing matches, only
            // the placeholder remains.
            if(allCategories.size() > 0){
                filteredCategories.add(0,new ServiceCategories("-1","Select Sub-Domain","-1","-1","-1"));
            }

            results.count = filteredCategories.size();
            results.values = filteredCategories;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread once filtering finishes; the new list object replaces the old
            // one before the redraw.
            visibleCategories =(ArrayList<ServiceCategories>) results.values;
            notifyDataSetChanged();

        }
    };
}
