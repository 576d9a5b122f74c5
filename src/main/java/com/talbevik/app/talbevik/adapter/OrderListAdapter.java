/*
 * Lists orders from a JSON array in a RecyclerView, one row each, showing the date, a status
 * colour, the unit count and the grand total. Tapping a row opens OrderDetailsActivity with the
 * order's id in a bundle under "order_id". No method replaces the array, so the array passed to
 * the constructor is the only data source.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.OrderDetailsActivity;
import com.talbevik.app.talbevik.R;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {


	public BaseActivity mAct;
	public JsonArray items;

	public OrderListAdapter(BaseActivity act, JsonArray items) {
		mAct = act;
		this.items = items;
	}

	@Override
	public OrderListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
							   .inflate(R.layout.orders_item, parent, false);
		return new OrderListAdapter.ViewHolder(v, viewType, mAct);
	}

	@Override
	public void onBindViewHolder(OrderListAdapter.ViewHolder holder, int position) {

		final JsonObject item = items.get(position).getAsJsonObject();

		// The date string is shown exactly as received, with no parsing or formatting.
		String date = item.get("date").getAsString();

		// Only confirm == "1" sets the green background. Other values set the layout's grey, since
		// recycled rows keep what an earlier bind set.
		if (item.get("confirm").getAsString().equals("1")) {
			holder.orderStatus.setBackgroundColor(mAct.getResources().getColor(R.color.green));
		} else {
			holder.orderStatus.setBackgroundColor(mAct.getResources().getColor(R.color.placeholder));
		}

		holder.orderDate.setText(date);
		// Both totals are shown as raw strings, with no currency sign added.
		holder.orderUnitTotal.setText(item.get("total_count").getAsString());
		holder.orderGrandTotal.setText(item.get("total_price").getAsString());
		// The listener is replaced on every bind. It captures the final item of this bind, so a
		// tap opens the order currently shown in the row, not one from an earlier bind.
		holder.orderItemWrap.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Bundle bundle = new Bundle();
				// The id must be readable as an int, or the tap throws before anything opens.
				bundle.putInt("order_id", item.get("id").getAsInt());
				mAct.openActivity(OrderDetailsActivity.class, bundle);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public TextView orderDate;
		public TextView orderStatus;
		public TextView orderUnitTotal;
		public TextView orderGrandTotal;
		LinearLayout orderItemWrap;

		Context context;

		/**
		 * Views are looked up once per holder; onBindViewHolder only sets their contents.
		 */
		public ViewHolder(View rootView, int type, Context base) {
			super(rootView);
			this.context = base;
			rootView.setClickable(true);

			orderItemWrap = (LinearLayout) rootView.findViewById(R.id.orderItemWrap);
			orderDate = (TextView) rootView.findViewById(R.id.orderDate);
			orderStatus = (TextView) rootView.findViewById(R.id.orderStatus);
			orderUnitTotal = (TextView) rootView.findViewById(R.id.orderUnitTotal);
			orderGrandTotal = (TextView) rootView.findViewById(R.id.orderGrandTotal);

		}

		@Override
		public void onClick(View v) {
		}

	}
}
