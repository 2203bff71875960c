/*
 * Supplies fiscal year labels to an adapter view, one row per FiscalYear built from
 * spinner_item_fiscal_year. The list passed in must not be null, since getCount reads its size
 * directly.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.FiscalYear;

import java.util.List;

public class FiscalYearAdapter extends BaseAdapter {
    List<FiscalYear> years;
    LayoutInflater inflater;

    public FiscalYearAdapter(Context context, List<FiscalYear> years) {
        this.years = years;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return years.size();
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
        // A new row is inflated on each call and convertView is not used, so every row is created
        // fresh and then given the year's label.
        View yearView = inflater.inflate(R.layout.spinner_item_fiscal_year, null);
        TextView yearField = yearView.findViewById(R.id.textViewYear);

        yearField.setText(years.get(position).getLabel());

        return yearView;
    }
}
