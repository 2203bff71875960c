/*
 * Binds a list of PendingLeave records to a list view, one leave_pending_leaves_replica row each.
 * A row shows the leave type, the start and end dates run through Utils.formatDate, and an icon
 * chosen by words found in the type. The inflater is fetched from the activity on the first
 * getView call and kept. Rows passed back by the list view are refilled in place. isEnabled is not
 * overridden, so BaseAdapter's default keeps every row enabled.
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
import com.dalvelio.ess.vibe.api.PendingLeave;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

public class PendingLeaveAdapter extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<PendingLeave> leaves;
    private LayoutInflater inflater;
    
    public PendingLeaveAdapter(Activity activity,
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
        // The position doubles as the id, so ids follow list order and shift when items are
        // inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // A recycled row still holds the previous row's contents, so every field below is
        // overwritten for this position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.leave_pending_leaves_replica,
                    null);
        
        
        TextView leaveType = convertView
                .findViewById(R.id.Pendingleave_list_item_ltype);
        TextView sTextView = convertView
                .findViewById(R.id.Pendingleave_list_item_sdate);
        TextView eTextView = convertView
                .findViewById(R.id.Pendingleave_list_item_edate);
        
        leaveType.setText(leaves.get(position).getLeaveType());
        // If Utils.formatDate throws ParseException, only the trace is printed and setText is
        // skipped, so the field keeps its earlier text. The two dates are handled independently.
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
        
        ImageView leaveImageview=convertView.findViewById(R.id.imageViewLeaveType);
        
        // Each test runs in turn and the last match sets the icon. With no match, the layout's own
        // icon stays, so that a recycled view keeps none of another row's.
        leaveImageview.setImageResource(R.drawable.leave_type_none);
        // Matching is case-sensitive. "Annual Leave" gets the annual icon, while "annual leave"
        // matches nothing and keeps leave_type_none. A type containing both "Sick" and "Maternity"
        // ends with the maternity icon, because that test comes later.
        if (leaves.get(position).getLeaveType().contains("Sick")){
            leaveImageview.setImageResource(R.drawable.sick);
        }
        if (leaves.get(position).getLeaveType().contains("Casual")){
            leaveImageview.setImageResource(R.drawable.casualleave);
        }
        if (leaves.get(position).getLeaveType().contains("Annual")){
            leaveImageview.setImageResource(R.drawable.annualleave);
        }
        if (leaves.get(position).getLeaveType().contains("Paternity")){
            leaveImageview.setImageResource(R.drawable.paternityleave);
        }
        if (leaves.get(position).getLeaveType().contains("Maternity")){
            leaveImageview.setImageResource(R.drawable.maternityleave);
        }
        // Both spellings, Idaat and Iddat, select the same icon.
        if (leaves.get(position).getLeaveType().contains("Idaat") || leaves.get(position).getLeaveType().contains("Iddat")){
            leaveImageview.setImageResource(R.drawable.idaat);
        }
        if (leaves.get(position).getLeaveType().contains("Hajj")){
            leaveImageview.setImageResource(R.drawable.hajicon);
        }
        return convertView;
    }
    
}
