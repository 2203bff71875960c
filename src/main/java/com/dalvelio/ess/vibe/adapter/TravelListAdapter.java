/*
 * Lists travel records in a ListView, showing each trip's employee name, EPI, trip number and
 * profile photo. ListView selection is off for every row. Instead, each row's main layout has its
 * own click listener that opens Activity_Travel_Detail with the trip's fields as extras. The row
 * position is stored in the layout's tag when the row is bound and parsed back on click to find
 * the record.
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

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.Activity_Travel_Detail;
import com.dalvelio.ess.vibe.api.TravelRecord;

import java.util.ArrayList;

public class TravelListAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<TravelRecord> trips;
    private LayoutInflater inflater;

    public TravelListAdapter(Activity activity, ArrayList<TravelRecord> trips) {
        this.activity = activity;
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return this.trips.size();
    }

    @Override
    public Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every row stops the ListView's own item clicks and highlighting, so
        // taps reach only the layout listener set in getView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null && inflater != null)
            convertView = inflater.inflate(R.layout.travel_list_item, null);

        // If no inflater could be obtained and no row was passed in, there is no view to fill and
        // null is returned.
        if (convertView == null)
            return null;


        TextView nameText = convertView.findViewById(R.id.leave_list_item_text_name);
        TextView epiText = convertView.findViewById(R.id.leave_list_item_text_epi);
        TextView tripText = convertView.findViewById(R.id.leave_list_item_text_trip);
        ImageView avatar = convertView.findViewById(R.id.imageViewLeaveType);

        nameText.setText(trips.get(position).getEmployeeName());
        epiText.setText(trips.get(position).getEpi());
        // Parsing and reprinting normalises the number, so "007" shows as "7". A non-numeric trip
        // number throws NumberFormatException.
        tripText.setText(String.valueOf(Integer.parseInt(trips.get(position).getTripNumber())));

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.error(R.drawable.default_pic_small);
        options.placeholder(R.drawable.default_pic_small);
        options.centerCrop();
        // The default picture serves as both placeholder and error image, centre-cropped. These
        // options are set as defaults on the request manager each time a row is bound.
        com.bumptech.glide.RequestManager glide = com.bumptech.glide.Glide.with(activity);
        glide.setDefaultRequestOptions(options);

        // The photo address is built from the record's EPI, so rows with the same EPI load the
        // same image.
        String url = "https://staffhub.example/profileimages/" + trips.get(position).epi + ".jpg";
        glide.load(url).into(avatar);



        ConstraintLayout layout = convertView.findViewById(R.id.list_item_main);

        // the row position is kept in the tag and read back on click
        layout.setTag("List_" + position);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                // Example: the tag "List_4" splits into "List" and "4", giving row 4. Because the
                // tag is read at click time, it follows the row's latest bind even after
                // convertView is reused.
                int position = Integer.parseInt(tag.split("_")[1]);

                Intent intent = new Intent(activity, Activity_Travel_Detail.class);
                // trip_number is sent as an int, so it must also be numeric.
                intent.putExtra("trip_number", Integer.parseInt(trips.get(position).tripNumber));
                intent.putExtra("epi",trips.get(position).epi);
                // The route goes on the first line and the purpose, after the word "for", on the second.
                String[] wtext = trips.get(position).description.replace("Trip to ","From").trim().replace(" - ", "to ").split("\\bfor\\b", 2);
                // The split limit of 2 keeps any later "for" inside the purpose. With no
                // whole-word "for", the array has one element and only the route is sent, with no
                // newline; "format", for example, does not count because of the \b boundaries.
                // Parentheses are removed from the route only.
                intent.putExtra("wtext", wtext[0].replace("(", "").replace(")", "") + (wtext.length > 1 ? "\n" + wtext[1] : ""));
                intent.putExtra("cost",trips.get(position).cost);
                intent.putExtra("wcd",trips.get(position).wcd);
                intent.putExtra("wid",trips.get(position).wid);
                intent.putExtra("approver",trips.get(position).approver);
                intent.putExtra("designation",trips.get(position).designation);
                intent.putExtra("ename",trips.get(position).employeeName);
                intent.putExtra("value",true);
                activity.startActivity(intent);

            }
        });

        return convertView;
    }
}
