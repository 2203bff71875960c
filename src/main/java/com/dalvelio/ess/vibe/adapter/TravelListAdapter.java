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
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null && inflater != null)
            convertView = inflater.inflate(R.layout.travel_list_item, null);

        if (convertView == null)
            return null;


        TextView textView_Name = (TextView) convertView.findViewById(R.id.leave_list_item_text_name);
        TextView textView_Epi = (TextView) convertView.findViewById(R.id.leave_list_item_text_epi);
        TextView textView_Trip = (TextView) convertView.findViewById(R.id.leave_list_item_text_trip);
        ImageView img =(ImageView) convertView.findViewById(R.id.imageViewLeaveType);

        textView_Name.setText(trips.get(position).getName());
        textView_Epi.setText(trips.get(position).getEmployeeLabel());
        textView_Trip.setText(String.valueOf(Integer.parseInt(trips.get(position).getTripCount())));

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options.error(R.drawable.default_pic_small);
        options.placeholder(R.drawable.default_pic_small);
        options.centerCrop();
        com.bumptech.glide.RequestManager glide = com.bumptech.glide.Glide.with(activity);
        glide.setDefaultRequestOptions(options);

        String url = "https://staffhub.example/profileimages/" + ((TravelRecord)trips.get(position)).epi + ".jpg";
        glide.load(url).into(img);



        ConstraintLayout layout = convertView.findViewById(R.id.list_item_main);

        // the row position is kept in the tag and read back on click
        layout.setTag("List_" + position);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t = (String)v.getTag();
                int position = Integer.parseInt(t.split("_")[1]);

                Intent myintent = new Intent(activity, Activity_Travel_Detail.class);
                myintent.putExtra("trip_number", Integer.parseInt(((TravelRecord) trips.get(position)).tripNumber));
                myintent.putExtra("epi",((TravelRecord)trips.get(position)).epi);
                // The route goes on the first line and the purpose, after the word "for", on the second.
                String[] wtext = ((TravelRecord)trips.get(position)).description.replace("Trip to ","From").trim().replace(" - ", "to ").split("\\bfor\\b", 2);
                myintent.putExtra("wtext", wtext[0].replace("(", "").replace(")", "") + (wtext.length > 1 ? "\n" + wtext[1] : ""));
                myintent.putExtra("cost",((TravelRecord)trips.get(position)).cost);
                myintent.putExtra("wcd",((TravelRecord)trips.get(position)).wcdCode);
                myintent.putExtra("wid",((TravelRecord)trips.get(position)).wid);
                myintent.putExtra("approver",((TravelRecord)trips.get(position)).approver);
                myintent.putExtra("designation",((TravelRecord)trips.get(position)).designation);
                myintent.putExtra("wcd",((TravelRecord)trips.get(position)).wcdCode);
                myintent.putExtra("ename",((TravelRecord)trips.get(position)).employeeName);
                myintent.putExtra("wid",((TravelRecord)trips.get(position)).wid);
                myintent.putExtra("value",true);
                activity.startActivity(myintent);

            }
        });

        return convertView;
    }
}
