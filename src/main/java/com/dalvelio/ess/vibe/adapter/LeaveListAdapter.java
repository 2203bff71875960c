/*
 * Shows leave requests held as TicketForm in a list. Each row gives the employee name, a rewritten
 * leave-type label, the designation passed through DeviceUtils.addEllipsis, a type icon, and an
 * avatar loaded with Glide from the employee number. getView strips two fixed markers from the raw
 * type, maps known types to fixed "#My…" labels, capitalises the first two words, then picks the
 * icon from the lower-cased result. Rows are disabled as list items. Instead, a click listener on
 * each row's container opens Activity_List_Detail with the leave's fields as extras, and the
 * position reaches that listener through the container's tag.
 */
package com.dalvelio.ess.vibe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.Activity_List_Detail;
import com.dalvelio.ess.vibe.api.DeviceUtils;
import com.dalvelio.ess.vibe.api.TicketForm;

import java.util.ArrayList;

public class LeaveListAdapter extends BaseAdapter {

    /**
     * Matched against the final label in lower case.
     */
    private static final CharSequence hajjKeyword = "hajj";
    private static final CharSequence paternityKeyword = "paternity";
    private static final CharSequence maternityKeyword = "maternity";
    private Activity activity;
    private ArrayList<TicketForm> leaves;
    private LayoutInflater inflater;

    public LeaveListAdapter(Activity activity, ArrayList<TicketForm> leaves) {

        this.activity = activity;
        this.leaves = leaves;


    }

    /**
     * Removes word only where a space adjoins it. First "word " is deleted, then " word". With
     * "(All)", "Sick Leave (All)" becomes "Sick Leave". A string that is exactly the word has no
     * adjoining space and is returned unchanged. Matching is case-sensitive.
     */
    public static String removeWord(String string, String word) {

        // Check if the word is present in string
        // If found, remove it together with the adjoining space
        if (string.contains(word)) {
            // The order of the two replaces matters. "A X B" with word "X" loses only "X " here,
            // leaving "A B" with a single space, so the second replace finds nothing.
            string = string.replace(word + " ", "");
            // Substitute word with empty string
            string = string.replace(" " + word, "");
        }

        return string;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once from the activity and cached for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null && inflater != null)
            convertView = inflater.inflate(R.layout.list_item_replica, null);

        // Without an inflater and without a recycled view there is no row to fill, so null is
        // returned.
        if (convertView == null)
            return null;

        TextView text_Name = convertView.findViewById(R.id.leave_list_item_text_name);
        ImageView leaveTypeImageView = convertView.findViewById(R.id.imageViewLeaveType);
        TextView text_leaveType = convertView
                .findViewById(R.id.leave_list_item_text_type);
        TextView text_designation = convertView
                .findViewById(R.id.leave_list_item_text_designation);
        ImageView avatarImage = convertView.findViewById(R.id.imageViewProfile);

        text_Name.setText(leaves.get(position).getEmployeeName());

        // Read from the public field. The same raw value, before any rewriting, is sent as the
        // "ltype" extra on click.
        String leaveType = leaves.get(position).leaveType;
        leaveType = removeWord(leaveType, "PTCL");
        leaveType = removeWord(leaveType, "(All)");

        // The branches are ordered and the first match wins. "Sick Leave Without Pay" becomes
        // "#MySabbatical Leave" because the Without test comes before Sick. Types matching none,
        // such as Casual or Hajj, keep their stripped text.
        if (!leaveType.isEmpty()) {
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
        String finalString = leaveType;
        // Capitalise the first two words
        if (leaveType.split(" ").length > 1) {
            // Rebuilds the label from words 0 and 1 only, so a third word is dropped: "hajj leave
            // request" becomes "Hajj Leave". A "#My…" label starts with '#', which upper-casing
            // leaves as it is. A one-word label keeps its original case.
            finalString = leaveType.split(" ")[0].substring(0, 1).toUpperCase() + leaveType.split(" ")[0].substring(1)
                    + " " + leaveType.split(" ")[1].substring(0, 1).toUpperCase() + leaveType.split(" ")[1].substring(1);
        }

        text_leaveType.setText(finalString);
        // Tested on the final label in lower case, where Annual reads "#MyHolidays Leave" and
        // Sick and Iddat "#MySick Leave" and "#MyIddat Leave". A type named here gets its icon;
        // any other gets the layout's own, so that a recycled row keeps none of another row's.
        String label = finalString.toLowerCase();
        // Only a label that is exactly "casual leave" after lower-casing gets this icon. A raw
        // type "Casual" alone stays one word and falls through to leave_type_none.
        if (label.equals("casual leave")) {
            leaveTypeImageView.setImageResource(R.drawable.casualleave);
        } else if (label.contains("holidays")) {
            leaveTypeImageView.setImageResource(R.drawable.annualleave);
        } else if (label.contains("sick")) {
            leaveTypeImageView.setImageResource(R.drawable.sick);
        } else if (label.contains("iddat")) {
            leaveTypeImageView.setImageResource(R.drawable.idaat);
        } else if (label.contains(hajjKeyword)) {
            leaveTypeImageView.setImageResource(R.drawable.hajicon);
        } else if (label.contains(paternityKeyword)) {
            leaveTypeImageView.setImageResource(R.drawable.paternityleave);
        } else if (label.contains(maternityKeyword)) {
            leaveTypeImageView.setImageResource(R.drawable.maternityleave);
        } else {
            leaveTypeImageView.setImageResource(R.drawable.leave_type_none);
        }

        text_designation.setText(DeviceUtils.addEllipsis(leaves.get(position).designation));
        // The placeholder and the error image are both default_pic_small, so a row shows it while
        // loading and when no avatar can be fetched. The image is centre-cropped.
        RequestOptions options = new RequestOptions();
        options = options.error(R.drawable.default_pic_small);
        options = options.placeholder(R.drawable.default_pic_small);
        options = options.centerCrop();
        // Calling into() again on a recycled avatarImage replaces any load still pending for that
        // view's previous row.
        Glide.with(activity)
                .setDefaultRequestOptions(options)
                .load("https://staffportal.example/profileimages/" + leaves.get(position).employeeNumber + ".jpg")
                .into(avatarImage);
        ConstraintLayout listItem = convertView.findViewById(R.id.list_item_main);
        // The tag stores the position as "List_<n>" and is rewritten on every bind, so a recycled
        // container always carries its current position.
        listItem.setTag("List_" + position);
        // A new listener is set on each bind, replacing the one left from the row's earlier
        // position.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Splits a tag such as "List_7" on "_" and parses element 1, giving 7.
                int position = Integer.parseInt(((String) view.getTag()).split("_")[1]);
                Intent i = new Intent(activity, Activity_List_Detail.class);
                // Besides the separate string extras, the whole TicketForm travels as LEAVE_DATA.
                // putExtra accepts it only because TicketForm is Serializable or Parcelable.
                TicketForm ticketForm = leaves.get(position);


                i.putExtra("name", leaves.get(position).employeeName);
                i.putExtra("epi", leaves.get(position).employeeNumber);
                i.putExtra("wtext", leaves.get(position).workitemText);
                i.putExtra("ltype", leaves.get(position).leaveType);
                i.putExtra("wcd", leaves.get(position).workitemCreatedDate);
                i.putExtra("edate", leaves.get(position).endDate);
                i.putExtra("wid", leaves.get(position).workitemId);
                i.putExtra("approver", leaves.get(position).approver);
                i.putExtra("designation", leaves.get(position).designation);
                // calendarDays is a decimal string that is parsed and truncated to an int before
                // sending. So "3.0" is sent as "3" and "2.5" as "2". A non-numeric value throws
                // NumberFormatException here.
                i.putExtra("cal", String.valueOf((int) Double.parseDouble(leaves.get(position).calendarDays)));
                i.putExtra("sdate", leaves.get(position).startDate);
                i.putExtra("leave1", leaves.get(position).leave1);
                i.putExtra("leave2", leaves.get(position).leave2);
                i.putExtra("leave3", leaves.get(position).leave3);
                i.putExtra("startdate1", leaves.get(position).startDate1);
                i.putExtra("startdate2", leaves.get(position).startDate2);
                i.putExtra("startdate3", leaves.get(position).startDate3);
                i.putExtra("enddate1", leaves.get(position).endDate1);
                i.putExtra("enddate2", leaves.get(position).endDate2);
                i.putExtra("enddate3", leaves.get(position).endDate3);
                i.putExtra("value", true);
                i.putExtra("LEAVE_DATA", ticketForm);

                activity.startActivity(i);
            }
        });

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // With every row disabled, the list view's own item clicks do not fire. Taps reach the
        // container's listener set in getView instead.
        return false;
    }

}
