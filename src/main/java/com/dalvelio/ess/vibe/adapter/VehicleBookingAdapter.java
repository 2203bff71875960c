/*
 * Lists vehicle booking requests, one row per BookingRequest, showing its reference, status and
 * start and end dates. Rows are appended through addBookings. onBindViewHolder styles the status
 * label according to its text. Each of four known statuses, matched ignoring case, gets its own
 * rounded background and text colour, loaded through the Context passed to the constructor. Any
 * other status has its background cleared and takes its text colour from the reference label.
 */
package com.dalvelio.ess.vibe.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.BookingRequest;

import java.util.ArrayList;
import java.util.List;

public class VehicleBookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BookingRequest> bookings = new ArrayList<>();
    /**
     * Used only to load drawables and colours for the status label, and held for the adapter's
     * whole lifetime.
     */
    private final Context context;

    public VehicleBookingAdapter(Context context){
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return bookings != null ? bookings.size() : 0;
    }


    public void addBookings(List<BookingRequest> bookings) {
        // Appends to the existing rows, so a repeated call with the same data shows duplicates.
        this.bookings.addAll(bookings);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_vehicle_booking_status, parent, false);
        // Every row uses one layout, which is why getItemViewType is not overridden.
        return new VehicleBookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookingRequest booking = bookings.get(position);

        ((VehicleBookingViewHolder)holder).referenceView.setText(booking.getReference());
        ((VehicleBookingViewHolder)holder).statusView.setText(booking.getStatus());

        // The match ignores case, so "approved" and "APPROVED" both take this branch. A null
        // status would throw here. The final else resets the background and colour so that a
        // recycled holder does not keep an earlier row's styling.
        if (booking.getStatus().equalsIgnoreCase("Approved")) {
            // Below Lollipop no styling is applied. An unknown status is shown unstyled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((VehicleBookingViewHolder) holder).statusView.setBackground(context.getDrawable(R.drawable.approved_rounded));

                ((VehicleBookingViewHolder) holder).statusView.setTextColor(
                        context.getResources().getColor(R.color.book_color_approved));

            }
        }

        else if (booking.getStatus().equalsIgnoreCase("In Process")) {
            // "In Process" gets the pending background and its own text colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((VehicleBookingViewHolder) holder).statusView.setBackground(context.getDrawable(R.drawable.pending_rounded));

                ((VehicleBookingViewHolder) holder).statusView.setTextColor(
                        context.getResources().getColor(R.color.color_in_process_book));
            }
        }
        else if (booking.getStatus().equalsIgnoreCase("Assigned")) {
            // "Assigned" gets the initiated background and colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((VehicleBookingViewHolder) holder).statusView.setBackground(context.getDrawable(R.drawable.initiated_rounded));

                ((VehicleBookingViewHolder) holder).statusView.setTextColor(
                        context.getResources().getColor(R.color.color_booking_vehicle_initiated));
            }
        } else if (booking.getStatus().equalsIgnoreCase("Completed")) {
            // "Completed" gets the completed background and colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((VehicleBookingViewHolder) holder).statusView.setBackground(context.getDrawable(R.drawable.completed_rounded));

                ((VehicleBookingViewHolder) holder).statusView.setTextColor(
                        context.getResources().getColor(R.color.book_color_completed));
            }
        } else {
            ((VehicleBookingViewHolder) holder).statusView.setBackground(null);
            ((VehicleBookingViewHolder) holder).statusView.setTextColor(((VehicleBookingViewHolder) holder).referenceView.getTextColors());
        }

        ((VehicleBookingViewHolder)holder).endDateView.setText(booking.getEndDate());
        ((VehicleBookingViewHolder)holder).startDateView.setText(booking.getStartDate());
    }

    /**
     * Caches the four text views of a booking row, each found once by id when the holder is
     * created.
     */
    class VehicleBookingViewHolder extends RecyclerView.ViewHolder {
        TextView statusView;
        TextView endDateView ;
        TextView startDateView ;
        TextView referenceView ;

        VehicleBookingViewHolder(View itemView) {
            super(itemView);

            statusView = itemView.findViewById(R.id.tvBookingStatus);
            endDateView = itemView.findViewById(R.id.visitEndDate);
            startDateView = itemView.findViewById(R.id.visitStartDate);
            referenceView = itemView.findViewById(R.id.referenceNumber);

        }
    }
}
