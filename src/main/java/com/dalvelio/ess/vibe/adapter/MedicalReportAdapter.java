/*
 * Lists medical reports in a RecyclerView, one row per ContactInfo showing the patient name, slip
 * number and report date. Reports are appended with addReports. Tapping a row builds a report
 * viewer URL from the report's fields plus the signed-in employee id and full name. It opens that
 * URL with an ACTION_VIEW intent and shows a toast saying the download will follow.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.LoginActivity;
import com.dalvelio.ess.vibe.api.ContactInfo;
import com.dalvelio.ess.vibe.api.ProfileCache;

import java.util.ArrayList;
import java.util.List;

public class MedicalReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ContactInfo> reports;
    /**
     * The click handler uses this context to start the viewer intent and to show the toast.
     */
    private final Context context;

    public MedicalReportAdapter(Context context) {
        this.reports = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (reports != null) {
            return reports.size();
        } else {
            return 0;
        }
    }

    /**
     * Appends to the current list, so duplicates are kept, and then redraws the full list.
     */
    public void addReports(List<ContactInfo> reports) {
        this.reports.addAll(reports);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medical_report, parent, false);
        return new MedicalReportAdapter.MedicalReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's report.
        final ContactInfo report = reports.get(position);

        ((MedicalReportViewHolder) holder).patientName.setText(report.getPatientName());
        ((MedicalReportViewHolder) holder).slipNo.setText(report.getSlipNo());
        ((MedicalReportViewHolder) holder).reportDate.setText(report.getReportDate());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each value is percent-encoded with Uri.encode, so a patient name such as "A & B"
                // becomes "A%20%26%20B" and cannot split the query. The employee id and full name
                // are read when the row is tapped, not when it is bound.
                String url="https://medical.example/emedical/ReportViewer.aspx?EPI="+ Uri.encode(LoginActivity.employeeId) +"&PN="+ Uri.encode(report.getPatientName()) +"&RD="+ Uri.encode(report.getReportDate()) +"&SN="+ Uri.encode(report.getSlipNo()) +"&EN="+ Uri.encode(ProfileCache.getInstance().getFullName());
                // ACTION_VIEW hands the URL to whichever app handles it. The toast is shown right
                // after the activity is started.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                Toast.makeText(context,"Your report will be downloaded shortly.",Toast.LENGTH_LONG).show();
            }
        });
    }

    class MedicalReportViewHolder extends RecyclerView.ViewHolder {
        TextView patientName;
        TextView slipNo;
        TextView reportDate;

        MedicalReportViewHolder(View view) {
            super(view);
            patientName = view.findViewById(R.id.patientName);
            reportDate = view.findViewById(R.id.reportDate);
            slipNo = view.findViewById(R.id.tvSlipNo);
        }
    }
}
