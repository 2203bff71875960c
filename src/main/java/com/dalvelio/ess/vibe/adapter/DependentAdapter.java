/*
 * Supplies a list of Dependent objects to an adapter view such as a spinner. Each row is a freshly
 * inflated spinner_item_dependent layout whose text is the item's getZzname() value.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.models.Dependent;

import java.util.List;

public class DependentAdapter extends BaseAdapter {
    List<Dependent> dependents;
    LayoutInflater inflater;


    public DependentAdapter(Context context, List<Dependent> dependents) {
        this.dependents = dependents;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dependents.size();
    }

    @Override
    public Object getItem(int position) {
        return dependents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, so a selection can only be told apart by its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call inflates a new row. Passing null as the parent
        // means the layout's root parameters are not applied against the spinner.
        View view = inflater.inflate(R.layout.spinner_item_dependent, null);
        TextView textView = view.findViewById(R.id.textViewDependents);
        textView.setText(dependents.get(position).getZzname());
        return view;
    }
}
