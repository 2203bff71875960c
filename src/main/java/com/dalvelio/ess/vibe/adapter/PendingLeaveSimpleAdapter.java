/*
 * Shows PendingLeave records in the plainer leave_pending_leaves layout: leave type plus start and
 * end dates formatted by Utils.formatDate, with no icon. The inflater is taken from the activity
 * on the first getView call and cached. Rows handed back by the list view are refilled in place.
 * Every row stays enabled.
 */
package com.dalvelio.ess.vibe.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.PendingLeave;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

public class PendingLeaveSimpleAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<PendingLeave> leaves;
    private LayoutInflater inflater;

    public PendingLeaveSimpleAdapter(Activity activity,
                                     ArrayList<PendingLeave> leaves) {

        this.activity = activity;
        this.leaves = leaves;

    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a null convertView causes inflation. The adapter keeps BaseAdapter's single view
        // type, so any recycled row has this same layout and the lookups below find their views.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.leave_pending_leaves,
                    null);


        TextView leaveType = convertView
                .findViewById(R.id.Pendingleave_list_item_ltype);
        TextView sTextView = convertView
                .findViewById(R.id.Pendingleave_list_item_sdate);
        TextView eTextView = convertView
                .findViewById(R.id.Pendingleave_list_item_edate);

        leaveType.setText(leaves.get(position).getLeaveType());
        // A date that fails to parse only prints its trace and leaves that TextView as it was. The
        // other date is still set, because each has its own try.
        try {
            sTextView.setText(Utils.formatDate(leaves.get(position).getStartDate()));
        } catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }
        try {
            eTextView.setText(Utils.formatDate(leaves.get(position).getEndDate()));
        } catch (java.text.ParseException e1) {
            e1.printStackTrace();
        }

        return convertView;
    }

}
