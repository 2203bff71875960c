/*
 * Dropdown adapter over City objects that can narrow the shown list to the cities of one region
 * code. The full list given to the constructor is kept unchanged. The Filter builds a new list of
 * matching cities with a "Select city" placeholder first, and publishResults swaps it in as the
 * visible list that getCount, getItem and getView read.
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
import com.dalvelio.ess.vibe.models.City;

import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<City> implements Filterable {

    /**
     * Both fields start as the same list object the caller passed in; filtering replaces only
     * visibleCities and never edits this list.
     */
    private ArrayList<City> allCities;
    private ArrayList<City> visibleCities;

    public CityAdapter(Context context, ArrayList<City> cities){
        super(context, R.layout.spinner_item_dependent,R.id.textViewDependents,cities);

        allCities= cities;
        visibleCities = cities;
    }

    @Override
    public int getCount() {
        return visibleCities.size();
    }

    @Override
    public Filter getFilter() {
        return cityFilter;
    }

    @Override
    public City getItem(int position) {
        return visibleCities.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base class inflates or reuses the row view. Its text is then replaced with the name
        // of the city at this position in the visible list.
        View view = super.getView(position, convertView, parent);

        TextView name = view.findViewById(R.id.textViewDependents);
        name.setText(visibleCities.get(position).getCityName());

        return view;
    }

    private Filter cityFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            ArrayList<City> filteredCities = new ArrayList<>();

            for(City city : allCities){

                // Case-insensitive match of the whole region code; a null constraint throws.
                if(city.getRegCode().toLowerCase().equals(constraint.toString().toLowerCase())){
                    filteredCities.add(city);
                }
            }

            // The placeholder is added whenever the source list is non-empty, even if no city
            // matched. For example, a code with no matches gives a one-item list that holds only
            // "Select city".
            if(allCities.size() > 0){
                filteredCities.add(0,new City("-1","-1","Select city"));
            }

            results.count = filteredCities.size();
            results.values = filteredCities;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering. Replacing the reference and then
            // notifying redraws the dropdown from the new list.
            visibleCities = (ArrayList<City>)results.values;
            notifyDataSetChanged();

        }
    };
}
