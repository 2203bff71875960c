/*
 * Supplies a spinner with one row per Region, showing its getRegName() text in the
 * spinner_item_dependent layout. The list is held by reference, so changes to it show only after
 * the adapter is notified.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.models.Region;

import java.util.List;

public class RegionSpinnerAdapter extends BaseAdapter {

    List<Region> regions;
    LayoutInflater inflater;

    public RegionSpinnerAdapter(Context applicationContext, List<Region> regions)
    {

        this.regions = regions;
        inflater = LayoutInflater.from(applicationContext);
    }

    public int getCount()
    {
        return regions.size();
    }

    @Override
    public Object getItem(int i)
    {
        return regions.get(i);
    }


    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0, so a selected id cannot tell regions apart; use the position or
        // getItem instead.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // A fresh row is inflated on each call and convertView is not reused.
        View view = inflater.inflate(R.layout.spinner_item_dependent, null);
        TextView name = view.findViewById(R.id.textViewDependents);

        name.setText(this.regions.get(i).getRegName());
        return view;
    }

}
