package com.dalvelio.ess.vibe.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.DeviceUtils;
import com.dalvelio.ess.vibe.api.TicketForm;
import com.dalvelio.ess.vibe.setting.Fonts;
import com.dalvelio.ess.vibe.setting.Utils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Adapter for a list of leave requests with a checkbox per row; checking a row marks that request
 * as submitted so the join methods can collect it.
 */
public class LeaveSelectionAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<TicketForm> leaves;

    private LayoutInflater inflater;

    public LeaveSelectionAdapter(Activity activity, ArrayList<TicketForm> leaves) {

        this.activity = activity;
        this.leaves = leaves;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        activity.getPackageManager();

    }

    /**
     * The submitted leaves joined as joinAllSelectedNames() joins them: approve-all marks every
     * leave submitted first, so it sends them all.
     */
    public String joinSelectedNames() {
        return joinAllSelectedNames();
    }

    /**
     * Walks every leave and joins the submitted ones; j counts down the submitted leaves still to
     * come, so the separator is left off only after the last of them, wherever it sits. With
     * indexes 3 and 4 selected, the result is item 3, the separator, then item 4.
     */
    public String joinAllSelectedNames() {
        String s = "";
        int j=0;
        for (TicketForm t : leaves) {
            if (t.submitted) {
                j++;
            }
        }
        for (int i = 0; i < leaves.size(); i++) {
            TicketForm t = leaves.get(i);
            if (t.submitted) {
                s += (--j == 0) ? Utils.encodeString(t.workitemId) : Utils.encodeString(t.workitemId) + "EmployeeSelfService";
            }
        }
        return s;
    }

    @Override
    public int getCount() {
        return leaves.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes no row selectable by the list itself; only the checkbox inside the
        // row reacts.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bulk_leave_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = convertView.findViewById(R.id.leave_list_item_text_name);
            viewHolder.designationText = convertView.findViewById(R.id.leave_list_item_designation);
            viewHolder.durationText = convertView.findViewById(R.id.leave_list_item_duration);
            viewHolder.durationText.setTypeface(Fonts.getTypeface(activity));
            viewHolder.leaveTypeText = convertView.findViewById(R.id.leave_list_item_leave_type);
            viewHolder.leaveTypeText.setTypeface(Fonts.getTypeface(activity));
            viewHolder.noOfDaysText = convertView.findViewById(R.id.leave_list_item_no_of_days);
            viewHolder.noOfDaysText.setTypeface(Fonts.getTypeface(activity));
            viewHolder.checkBox = convertView.findViewById(R.id.cbLeaveSelection);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // The recycled row still carries the listener of its previous position; without
            // clearing it, the setChecked below would write that old position's state.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
        }

        viewHolder.checkBox.setFocusable(false);
        // Restores the check from the leave's submitted flag, because a recycled view keeps the
        // previous row's check.
        viewHolder.checkBox.setChecked(leaves.get(position).submitted);

        viewHolder.nameText.setText(leaves.get(position).getEmployeeName());

        viewHolder.designationText.setText(DeviceUtils.addEllipsis(leaves.get(position).getDesignation()));

        // setup leave type
        String leaveType = leaves.get(position).getLeaveType();

        // Strips "PTCL" and "(All)" before matching, so a leave type such as "PTCL Sick Leave
        // (All)" becomes "Sick Leave" and maps to "#MySick Leave".
        leaveType = leaveType.replace("PTCL", "").replace("(All)", "").trim();

        if (!leaveType.isEmpty()) {
            // Order matters: the first match wins. Types that match none of these keep the
            // stripped text.
            if (leaveType.contains("Idaat") || leaveType.contains("Iddat")) {
                leaveType = "#MyIddat Leave";
            } else if (leaveType.contains("Maternity")) {
                leaveType = "#MyMaternity Leave";
            } else if (leaveType.contains("Without Pay") || leaveType.contains("Without")) {
                leaveType = "#MySabbatical Leave";
            } else if (leaveType.contains("Sick")) {
                leaveType = "#MySick Leave";
            } else if (leaveType.contains("Annual")) {
                leaveType = "#MyHolidays Leave";
            } else if (leaveType.contains("Paternity")) {
                leaveType = "#MyPaternity Leave";
            }
        }

        viewHolder.leaveTypeText.setText(leaveType);
        try {
            viewHolder.durationText.setText(String.format("%s - %s", Utils.formatDate(leaves.get(position).getStartDate()), Utils.formatDate(leaves.get(position).getEndDate())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The day count arrives as a decimal string; the cast drops the fraction, so "2.5" shows
        // as 2. A value that is not a number throws NumberFormatException.
        viewHolder.noOfDaysText.setText(String.valueOf((int) (Double.parseDouble(leaves.get(position).getCalendarDays()))));

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The leave's own flag holds the tick: the join methods and getView read it, and
                // it leaves with its row when the caller removes approved rows.
                leaves.get(position).setSubmitted(checked);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        private TextView nameText;
        private TextView designationText;
        private TextView leaveTypeText;
        private TextView noOfDaysText;
        private TextView durationText;
        CheckBox checkBox;
    }

}
