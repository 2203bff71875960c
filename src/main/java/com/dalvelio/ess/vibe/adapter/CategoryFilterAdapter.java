/*
 * Backs a category spinner that can be narrowed to the categories whose id matches a numeric
 * constraint. allItems keeps the full list and displayItems holds what the spinner shows. Until a
 * filter runs, both fields point at the caller's list. The filter builds a new list, and
 * publishResults swaps it in and refreshes. Each filtered list built from a non-empty source
 * starts with a "Select Domain" placeholder whose other fields are all "-1".
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.models.Categories;

import java.util.ArrayList;

public class CategoryFilterAdapter extends ArrayAdapter<Categories> implements Filterable {
    private ArrayList<Categories> allItems;
    private ArrayList<Categories> displayItems;

    private Filter filter=new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Categories> newItems = new ArrayList<>();
            for (Categories category : allItems) {
                // The constraint must be a decimal integer string. Integer.parseInt throws
                // NumberFormatException on anything else, including an empty constraint.
                if(category.getId()==Integer.parseInt(constraint.toString())){
                    newItems.add(category);
                }
            }

            // The placeholder goes in at index 0 whenever the source list is non-empty, even if
            // nothing matched. A constraint of "7" with no category 7 still yields a one-item list
            // holding only the placeholder.
            if(allItems.size() > 0){
                newItems.add(0, new Categories("-1", "Select Domain", "-1", "-1"));
            }

            results.count = newItems.size();
            results.values = newItems;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is replaced rather than changed in place, so allItems stays whole for the
            // next filter.
            displayItems = (ArrayList<Categories>) results.values;
            notifyDataSetChanged();
        }
    };

    public CategoryFilterAdapter(Context context, ArrayList<Categories> items) {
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
    public Categories getItem(int position) {
        return displayItems.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The row comes from the superclass layout. Its text is then set to the name taken from
        // displayItems, so the filtered list, not the constructor's list, decides what each row
        // shows.
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(R.id.textViewDependents);
        textView.setText(displayItems.get(position).getName());
        return view;
    }
}
