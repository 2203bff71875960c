/*
 * Feeds a spinner of ServiceTypes that can be narrowed to one service category through its filter.
 * The constructor list is kept as both the full set and the visible set; getCount, getItem and
 * getView read the visible set, and publishResults swaps in a filtered copy and redraws. Filtering
 * never changes the full set, so each filter call starts again from all entries, e.g. constraint
 * "3" with two matches yields those two after a placeholder.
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
import com.dalvelio.ess.vibe.models.ServiceTypes;

import java.util.ArrayList;

public class ServiceTypeSpinnerAdapter extends ArrayAdapter<ServiceTypes> implements Filterable {

    private ArrayList<ServiceTypes> allServiceTypes;
    private ArrayList<ServiceTypes> visibleServiceTypes;

    public ServiceTypeSpinnerAdapter(Context context, ArrayList<ServiceTypes> serviceTypes) {
        // ArrayAdapter's own list stays the constructor list, so its getView only supplies the row
        // view and the text is then set from the visible list.
        super(context, R.layout.spinner_item_dependent, R.id.textViewDependents, serviceTypes);
        this.allServiceTypes = serviceTypes;
        this.visibleServiceTypes = serviceTypes;
    }

    @Override
    public int getCount() {
        return visibleServiceTypes.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public ServiceTypes getItem(int position) {
        return visibleServiceTypes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView serviceTypeName = view.findViewById(R.id.textViewDependents);
        serviceTypeName.setText(visibleServiceTypes.get(position).getName());
        return view;
    }

    private Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            ArrayList<ServiceTypes> tempList = new ArrayList<ServiceTypes>();
            for (ServiceTypes serviceType : allServiceTypes) {
                // The constraint must be a decimal category id such as "3"; other text makes
                // Integer.parseInt throw NumberFormatException, and a null constraint throws
                // NullPointerException.
                if (serviceType.getServiceCategoryId() == Integer.parseInt(constraint.toString())) {
                    tempList.add(serviceType);
                }
            }

            // The "Select Service Type" placeholder with id "-1" is added only when something
            // matched, so an empty match leaves the spinner empty, and not when the caller's own
            // placeholder (first in the list) matched, so it shows once.
            if (tempList.size() > 0 && tempList.get(0).getId() != -1) {
                tempList.add(0, new ServiceTypes("-1", "Select Service Type"));
            }

            filterResults.count = tempList.size();
            filterResults.values = tempList;
            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread after performFiltering finishes, so the visible
            // list is replaced only there.
            visibleServiceTypes = (ArrayList<ServiceTypes>) results.values;
            notifyDataSetChanged();
        }
    };
}
