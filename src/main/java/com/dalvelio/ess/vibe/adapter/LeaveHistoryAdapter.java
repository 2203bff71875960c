/*
 * Feeds a list of ApprovedLeave records to a list view, one leave_history_leaves_replica row each.
 * A row shows the leave type, the start and end dates run through Utils.formatDate, and an icon
 * picked by words found in the type. The inflater is fetched from the activity on the first
 * getView call and kept in the field. Rows passed back by the list view are refilled in place.
 * Every row is disabled, so the list only displays.
 */
package com.dalvelio.ess.vibe.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApprovedLeave;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

public class LeaveHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ApprovedLeave> leaves;
    private LayoutInflater inflater;

    public LeaveHistoryAdapter(Activity activity,
                               ArrayList<ApprovedLeave> leaves) {

        this.activity = activity;
        this.leaves = leaves;

    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes each row non-clickable and non-selectable.
        return false;
    }

    @Override
    public Object getItem(int position) {
        return leaves.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is obtained on first use rather than in the constructor, and later calls
        // reuse the cached one.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null && inflater != null)
            convertView = inflater.inflate(R.layout.leave_history_leaves_replica,
                    null);
        // Without an inflater and without a recycled view there is no row to fill, so null is
        // returned.
        if (convertView == null)
            return null;

        TextView leaveType = convertView
                .findViewById(R.id.Pendingleave_list_item_ltype);
        TextView sTextView = convertView
                .findViewById(R.id.Pendingleave_list_item_sdate);
        TextView eTextView = convertView
                .findViewById(R.id.Pendingleave_list_item_edate);

        leaveType.setText(leaves.get(position).getLeaveType());
        // If Utils.formatDate throws ParseException, only the stack trace is printed and setText
        // is skipped, so this field keeps its earlier text. Each date has its own try, so the
        // other date is still set.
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

        ImageView leaveImageview = convertView.findViewById(R.id.imageViewLeaveType);

        // The checks are not exclusive, so the last matching one decides the icon. If nothing
        // matches, the layout's own icon stays, so that a recycled view keeps none of another row's.
        leaveImageview.setImageResource(R.drawable.leave_type_none);
        // Matching is case-sensitive. "Sick Leave" gets the sick icon, while "sick leave" matches
        // nothing and keeps leave_type_none. A type containing both "Annual" and "Hajj" ends with
        // the Hajj icon, because that test runs last.
        if (leaves.get(position).getLeaveType().contains("Sick")) {
            leaveImageview.setImageResource(R.drawable.sick);
        }
        if (leaves.get(position).getLeaveType().contains("Casual")) {
            leaveImageview.setImageResource(R.drawable.casualleave);
        }
        if (leaves.get(position).getLeaveType().contains("Annual")) {
            leaveImageview.setImageResource(R.drawable.annualleave);
        }
        if (leaves.get(position).getLeaveType().contains("Paternity")) {
            leaveImageview.setImageResource(R.drawable.paternityleave);
        }
        if (leaves.get(position).getLeaveType().contains("Maternity")) {
            leaveImageview.setImageResource(R.drawable.maternityleave);
        }
        // Both spellings, Idaat and Iddat, lead to the same icon.
        if (leaves.get(position).getLeaveType().contains("Idaat") || leaves.get(position).getLeaveType().contains("Iddat")) {
            leaveImageview.setImageResource(R.drawable.idaat);
        }
        if (leaves.get(position).getLeaveType().contains("Hajj")) {
            leaveImageview.setImageResource(R.drawable.hajicon);
        }
        return convertView;
    }

}
