/*
 * Binds each Order to a row that shows its meals in a nested list, its discount, tax, amount due
 * and a three-stage progress strip. The status string chooses which stage image is shown in
 * colour; the others are greyed through GreyScalingImage. A track button, shown only for
 * dispatched orders, opens TrackActivity for that order number. Rows are recycled, so every bind
 * sets each status-dependent view explicitly.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.R;
import com.zalvelor.zalvelor.TrackActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.views.llm.LinearLayoutManager;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.CustomViewHolder>
{
	private static final String TAG = "order Adapter";
	List<Order> mOrderList = new ArrayList<>();
	Activity activity;
	/**
	 * Replaced on every bind, so it only refers to the adapter of the most recently bound row.
	 */
	CheckoutMealAdapter mAdapter;

	public OrderAdapter(List<Order> orderList, Activity activity)
	{
		for (Order value : orderList)
		{
			this.mOrderList.add(value);
		}
		this.activity = activity;
	}

	public OrderAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_row, parent, false);
		CustomViewHolder viewHolder = new CustomViewHolder(view);
		return viewHolder;
	}

	public void onBindViewHolder(OrderAdapter.CustomViewHolder holder, final int position)
	{
		final Order order = this.mOrderList.get(position);

		// Each bind builds a new meal adapter over this order's meals for the nested list.
		this.mAdapter = new CheckoutMealAdapter(order.getMeals(), this.activity);

		// One transformation is shared by the stage images of this row and is applied only to
		// stages the order has not reached.
		Transformation transformation = new GreyScalingImage(Picasso.with(this.activity));

		holder.recyclerView.setLayoutManager(holder.layoutManager);
		holder.recyclerView.setAdapter(this.mAdapter);

		// A discount of 0 hides the whole discount row. A discount of 20 shows it, and the text
		// below becomes "(-) " plus the currency string and "20".
		if (order.getDiscount() == 0) {
			holder.disc_wrapper.setVisibility(View.GONE);
		} else {
			holder.disc_wrapper.setVisibility(View.VISIBLE);
		}
		if (order.getTax() == 0) {
			holder.tax_wrapper.setVisibility(View.GONE);
		} else {
			holder.tax_wrapper.setVisibility(View.VISIBLE);
		}
		// The amount texts are filled even when their wrappers are hidden, so they are already
		// correct if a recycled holder later shows them.
		holder.discounts.setText("(-) " + this.activity.getResources().getString(R.string.Rs) + String.valueOf(order.getDiscount()));
		holder.orderNum.setText("#" + order.getOrderNumber());
		holder.tax.setText(this.activity.getResources().getString(R.string.Rs) + String.valueOf(order.getTax()));
		holder.orderNum.setTypeface(CustomFont.getBold(this.activity));
		holder.payableAmt.setText(this.activity.getResources().getString(R.string.Rs) + order.getPaymentDue());
		// setTextSize(float) uses sp units, so the status text is 14sp whatever the layout sets.
		holder.orderStatusMsg.setTextSize(14.0F);
		// Status is compared with equals on it, so an order with a null status throws here.
		if (order.getStatus().equals("confirmed"))
		{
			// Each branch sets the button's visibility, because a holder last bound to a
			// dispatched order would otherwise keep the button visible.
			holder.trackButton.setVisibility(View.GONE);
			Picasso.with(this.activity).load(R.drawable.cooking).into(holder.orderCookingImage);
			Picasso.with(this.activity).load(R.drawable.order_onway).transform(transformation).into(holder.orderDispatchedImage);
			Picasso.with(this.activity).load(R.drawable.order_delivered).transform(transformation).into(holder.orderDeliveredImage);
			holder.orderStatusMsg.setText("We’re cooking");
		}
		else if (order.getStatus().equals("dispatched"))
		{
			holder.trackButton.setVisibility(View.VISIBLE);
			Picasso.with(this.activity).load(R.drawable.cooking).transform(transformation).into(holder.orderCookingImage);
			Picasso.with(this.activity).load(R.drawable.order_onway).into(holder.orderDispatchedImage);
			Picasso.with(this.activity).load(R.drawable.order_delivered).transform(transformation).into(holder.orderDeliveredImage);
			holder.orderStatusMsg.setText("On the way");
			// The listener captures this row's order, so a tap tracks the order bound now, not the
			// one at the position later.
			holder.trackButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					Intent intent = new Intent(OrderAdapter.this.activity, TrackActivity.class);
					// TrackActivity receives the order number under the "OrderNo" extra.
					intent.putExtra("OrderNo", order.getOrderNumber());
					OrderAdapter.this.activity.startActivity(intent);
				}
			});
		}
		else if (order.getStatus().equals("delivered"))
		{
			holder.trackButton.setVisibility(View.GONE);
			Picasso.with(this.activity).load(R.drawable.cooking).transform(transformation).into(holder.orderCookingImage);
			Picasso.with(this.activity).load(R.drawable.order_onway).transform(transformation).into(holder.orderDispatchedImage);
			Picasso.with(this.activity).load(R.drawable.order_delivered).into(holder.orderDeliveredImage);
			holder.orderStatusMsg.setText("delivered");
		}
		else
		{
			// Any status other than the three known ones greys all stages and shows the raw status
			// string as the message.
			holder.trackButton.setVisibility(View.GONE);
			Picasso.with(this.activity).load(R.drawable.cooking).transform(transformation).into(holder.orderCookingImage);
			Picasso.with(this.activity).load(R.drawable.order_onway).transform(transformation).into(holder.orderDispatchedImage);
			Picasso.with(this.activity).load(R.drawable.order_delivered).transform(transformation).into(holder.orderDeliveredImage);
			holder.orderStatusMsg.setText(order.getStatus());
		}
	}

	public int getItemCount()
	{
		return this.mOrderList.size();
	}

	public class CustomViewHolder
			extends RecyclerView.ViewHolder
	{
		RecyclerView recyclerView;
		org.solovyev.android.views.llm.LinearLayoutManager layoutManager;
		TextView discounts;
		TextView orderNum;
		TextView tax;
		RatingBar ratingBar;
		Button trackButton;
		TextView payableAmt;
		ImageView orderCookingImage;
		ImageView orderDispatchedImage;
		ImageView orderDeliveredImage;
		TextView orderStatusMsg;
		LinearLayout tax_wrapper;
		LinearLayout disc_wrapper;

		public CustomViewHolder(View itemView)
		{
			super(itemView);
			this.recyclerView = ((RecyclerView)itemView.findViewById(R.id.order_meal_list));
			// A LayoutManager can be attached to only one RecyclerView, so each holder creates its
			// own; it is attached to the nested list on bind.
			this.layoutManager = new org.solovyev.android.views.llm.LinearLayoutManager(OrderAdapter.this.activity, LinearLayoutManager.VERTICAL, false);
			this.discounts = ((TextView)itemView.findViewById(R.id.discounts));
			this.orderNum = ((TextView)itemView.findViewById(R.id.order_no));
			this.trackButton = ((Button)itemView.findViewById(R.id.track_button));
			this.payableAmt = ((TextView)itemView.findViewById(R.id.payableAmt));
			this.orderCookingImage = ((ImageView)itemView.findViewById(R.id.order_cooking_image));
			this.orderDispatchedImage = ((ImageView)itemView.findViewById(R.id.order_dispatched_image));
			this.orderDeliveredImage = ((ImageView)itemView.findViewById(R.id.order_deliverd_image));
			this.orderStatusMsg = ((TextView)itemView.findViewById(R.id.order_status));
			this.tax = ((TextView)itemView.findViewById(R.id.tax));
			this.tax_wrapper = ((LinearLayout)itemView.findViewById(R.id.tax_wrapper));
			this.disc_wrapper = ((LinearLayout)itemView.findViewById(R.id.disc_wrapper));
		}
	}
}
