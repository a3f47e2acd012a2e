/*
 * Shows stored notification texts in a RecyclerView whose rows expose a delete icon through a
 * SwipeLayout. Tapping delete removes the entry from the database and from the adapter's list
 * together. When the last entry goes, the adapter shows the activity's empty-message view.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.zalvelor.zalvelor.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder>
{
	List<String> mNotificationList = new ArrayList<>();
	Activity activity;

	/**
	 * Entries are copied into the adapter's own list, so removals here leave the caller's list
	 * untouched.
	 */
	public NotificationAdapter(List<String> notificationList, Activity activity)
	{
		for (String value : notificationList)
		{
			this.mNotificationList.add(value);
		}
		this.activity = activity;
	}

	public NotificationAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	public void onBindViewHolder(NotificationAdapter.CustomViewHolder holder, final int position)
	{
		String value = this.mNotificationList.get(position);
		holder.notificationText.setText(value);
		holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.bottom_wrapper);
		holder.swipeLayout.setLeftSwipeEnabled(false);

		// The listener captures the position from bind time and passes it to remove.
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				NotificationAdapter.this.remove(position);
			}
		});
	}

	public int getItemCount()
	{
		return this.mNotificationList.size();
	}

	/**
	 * The database row is deleted first, using the text still at this position; only then is the
	 * entry removed from the list and the view notified.
	 */
	public void remove(int position)
	{
		DBHelper dbHelper = new DBHelper(this.activity);
		dbHelper.deleteNotification(this.mNotificationList.get(position));
		this.mNotificationList.remove(position);
		notifyItemRemoved(position);
		// Rebinding the rows from position onward refreshes the positions captured by their delete
		// listeners, which shifted down by one.
		notifyItemRangeChanged(position, this.mNotificationList.size());
		if (this.mNotificationList.size() == 0)
		{
			// The host activity's layout must contain emptyNotificationMsg. Nothing here hides it
			// again once shown.
			this.activity.findViewById(R.id.emptyNotificationMsg).setVisibility(View.VISIBLE);
		}
	}

	public class CustomViewHolder
			extends RecyclerView.ViewHolder
	{
		protected TextView notificationText;
		protected SwipeLayout swipeLayout;
		protected LinearLayout bottom_wrapper;
		protected ImageView delete;

		public CustomViewHolder(View view)
		{
			super(view);
			this.notificationText = ((TextView)view.findViewById(R.id.notification_text));
			this.swipeLayout = ((SwipeLayout)view.findViewById(R.id.swipeCard));
			this.bottom_wrapper = ((LinearLayout)view.findViewById(R.id.swipe_bottom_wrapper));
			this.delete = ((ImageView)view.findViewById(R.id.bottom_wrapper_delete_notification));
		}
	}
}
