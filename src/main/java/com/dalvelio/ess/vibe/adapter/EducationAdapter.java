/*
 * Fills a ListView with education entries, one row per entry showing the degree, the institute
 * and, when present, the major and subject. Rows are recycled through convertView. The inflater is
 * fetched lazily on the first getView call and kept.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.EducationEntry;

import java.util.ArrayList;

public class EducationAdapter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater;
    ArrayList<EducationEntry> items;

    public EducationAdapter(Context context, ArrayList<EducationEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView asks for no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_list_view_qualification_padding, null);


        TextView textViewColumnTwo = convertView.findViewById(R.id.textViewColumnTwo);
        TextView textViewColumnThree = convertView.findViewById(R.id.textViewColumnThree);

        TextView textViewMajor = convertView.findViewById(R.id.textViewMajor);

        LinearLayout linearLayout = convertView.findViewById(R.id.linearLayout);
        LinearLayout linearLayoutMajor = convertView.findViewById(R.id.linearLayoutMajor);


        textViewColumnTwo.setText(items.get(position).getDegree());
        textViewColumnThree.setText(items.get(position).getInstitute());

        // The major block starts hidden and is shown only when a major exists. Because rows are
        // recycled, its visibility is set on every call, not only when showing it.
        boolean hideMajor = true;

        // Example: major "Physics" and subject "Algebra" give "- Physics\n- Algebra". A subject of
        // "" or "-" leaves only "- Physics\n". A missing major hides the block even when a subject
        // exists.
        if(items.get(position).getMajor() != null && !(items.get(position).getMajor().equalsIgnoreCase(""))){
            hideMajor = false;
            String data = "- " + items.get(position).getMajor() + "\n";

            if(items.get(position).getSubject() != null && !(items.get(position).getSubject().equalsIgnoreCase("")) && !(items.get(position).getSubject().equalsIgnoreCase("-"))){
                data += "- " + items.get(position).getSubject();
            }

            textViewMajor.setText(data);
        }

        linearLayoutMajor.setVisibility(hideMajor ? View.GONE : View.VISIBLE);

        return convertView;
    }
}
