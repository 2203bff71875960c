/*
 * Shows label and value pairs in a ListView using the qualification row layout, with the label in
 * column two and the value in column three. A null list counts as empty.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.LabelValue;

import java.util.ArrayList;

public class QualificationAdapter extends BaseAdapter {
    private final Context context;
    ArrayList<LabelValue> items;

    public QualificationAdapter(Context context, ArrayList<LabelValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if(items != null){
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up and a new row inflated on every call, and convertView is not
        // reused. Inflating against parent without attaching lets the row take the parent's layout
        // params.
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = layoutInflater.inflate(R.layout.row_list_view_qualification_padding, parent, false);


        TextView textViewColumnTwo = rowView.findViewById(R.id.textViewColumnTwo);
        TextView textViewColumnThree = rowView.findViewById(R.id.textViewColumnThree);


        textViewColumnTwo.setText(items.get(position).getLabel());
        textViewColumnThree.setText(items.get(position).getValue());

        return rowView;
    }
}
