/*
 * Binds a list of UserSession notifications to rows that show title, body, an optional round image
 * and a relative age, and opens NotificationDetailActivity when a row is tapped. getView fetches
 * the inflater on first use, reuses convertView when given, fills every part of the row and
 * attaches a click listener that carries that row's notification.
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
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.NotificationDetailActivity;
import com.dalvelio.ess.vibe.api.UserSession;
import com.dalvelio.ess.vibe.setting.DateUtils;
import com.dalvelio.ess.vibe.setting.Fonts;
import com.dalvelio.ess.vibe.setting.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NotificationListAdapter extends BaseAdapter
{

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<UserSession> notifications;
	/**
	 * These view fields are rebound on every getView call, so they refer only to the last row
	 * bound and hold no per-row state.
	 */
	private ConstraintLayout itemLayout;
	private TextView notificationTextView, dateTextView, bodyTextView;
	private ImageView imageView;

	public NotificationListAdapter(Activity activity, ArrayList<UserSession> notifications)
	{
		this.activity = activity;
		this.notifications = notifications;
	}

	public int getCount()
	{
		return notifications.size();
	}

	public Object getItem(int position)
	{
		return notifications.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Disabling every position turns off the list's own item clicks; taps are handled by the
		// listener set on each row's layout instead.
		return false;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (inflater == null)
			inflater = (LayoutInflater) activity
							   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row keeps the text of its previous item, so an empty title or body is cleared.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_item_notification, null);

		itemLayout = convertView.findViewById(R.id.list_item_main);
		notificationTextView = convertView.findViewById(R.id.tvNotificationText);
		notificationTextView.setTypeface(Fonts.getTypeface(activity));

		dateTextView = convertView.findViewById(R.id.tvNotificationDateTime);
		dateTextView.setTypeface(Fonts.getTypeface(activity));

		bodyTextView = convertView.findViewById(R.id.tvBody);
		bodyTextView.setTypeface(Fonts.getTypeface(activity));

		imageView = convertView.findViewById(R.id.ivNoticationImage);
		
		final UserSession notification = notifications.get(position);
		// Unread rows get white and read rows notification_read_bg; both branches set a color so a
		// recycled row never keeps the old shade.
		itemLayout.setBackgroundColor((!notification.isRead()) ? activity.getResources().getColor(R.color.white)
				: activity.getResources().getColor(R.color.notification_read_bg));
		if (Utils.isNotEmpty(notification.getTitle()))
		{
			notificationTextView.setText(notification.getTitle());
		}
		else
		{
			notificationTextView.setText("");
		}
		if (Utils.isNotEmpty(notification.getBody()))
		{
			bodyTextView.setText(notification.getBody());
		}
		else
		{
			bodyTextView.setText("");
		}
		if (Utils.isNotEmpty(notification.getImageUrl()))
		{
			imageView.setVisibility(View.VISIBLE);
			Glide.with(activity)
				.load(notification.getImageUrl())
				.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
				.into(imageView);
		}
		else
		{
			// GONE frees the image space for rows without a URL and hides an image left over from
			// a recycled row.
			imageView.setVisibility(View.GONE);
		}


		if (Utils.isNotEmpty(String.valueOf(notification.getDateTime())))
		{
			// Age is now minus the time parsed with the pattern MM/dd/yyyy hh:mm:ss a; a future
			// time gives a negative difference, which falls through every branch to "a moment
			// ago".
			long diff = System.currentTimeMillis() - DateUtils.toMillis(notification.getDateTime(),"MM/dd/yyyy hh:mm:ss a");
			long days = TimeUnit.MILLISECONDS.toDays(diff);

			if (days > 0)
			{
				// Months count as 30 days and weeks as 7: 45 days shows "1 months ago", 20 days "2
				// weeks ago", 3 days "3 days ago" and 1 day "a day ago".
				long months =  days/ 30;

				if (months > 0)
				{
					dateTextView.setText(String.format("%s months ago", String.valueOf(months)));
				}
				else
				{
					long weeks = days / 7;
					if (weeks > 0 )
					{
						dateTextView.setText(String.format("%s weeks ago", String.valueOf(weeks)));
					}
					else if(days == 1)
					{
						dateTextView.setText(String.format("a day ago", String.valueOf(days)));
					}
					else if(days > 1)
					{
						dateTextView.setText(String.format("%s days ago", String.valueOf(days)));
					}
				}

			}
			else
			{
				// Under one day the largest whole unit is used: 90 minutes gives "1h ago", 59
				// minutes "59 minutes ago" and under a minute "a moment ago".
				long hours = TimeUnit.MILLISECONDS.toHours(diff);
				if (hours > 0)
				{
					dateTextView.setText(String.format("%sh ago", String.valueOf(hours)));
				}
				else
				{
					long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
					if (minutes > 0)
					{
						dateTextView.setText(String.format("%s minutes ago", String.valueOf(minutes)));
					}
					else
					{
						dateTextView.setText("a moment ago");
					}

				}
				
			}
			
		}
		
		itemLayout = convertView.findViewById(R.id.list_item_main);
		// The row's position is stored in the tag as "List_" followed by the number.
		itemLayout.setTag("List_"+position);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				String[] elementId = ((String) view.getTag()).split("_");
				int pos = Integer.parseInt(elementId[1]);

				Intent intent = new Intent(activity, NotificationDetailActivity.class);
				intent.putExtra("NOTIFICATION_TITLE", notification.getTitle());
				// The cast throws ClassCastException on tap unless the UserSession object
				// implements Serializable; the title also travels separately under
				// NOTIFICATION_TITLE.
				intent.putExtra("NOTIFICATION_DATA", (Serializable) notifications.get(position));
				activity.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
}
