/*
 * Plain list adapter that shows the name of each MedicalAilments entry in the spinner row layout.
 * It reads directly from the list passed to the constructor, so changes to that list appear once
 * the host view refreshes.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.models.MedicalAilments;

import java.util.List;

public class MedicalAilmentAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<MedicalAilments> ailments;

    public MedicalAilmentAdapter(Context context, List<MedicalAilments> medicalAilments) {

        ailments = medicalAilments;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return ailments.size();
    }

    @Override
    public Object getItem(int position) {
        return ailments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is never reused. Inflating with a
        // null parent means the layout's root layout parameters are not applied.
        View view = inflater.inflate(R.layout.spinner_item_dependent,null);

        TextView name = view.findViewById(R.id.textViewDependents);
        name.setText(ailments.get(position).getAiName());

        return view;
    }
}
