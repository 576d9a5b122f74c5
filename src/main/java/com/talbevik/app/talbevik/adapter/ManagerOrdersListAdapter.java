/*
 * Shows a list of orders from a JSON array, one row per order with its date, item count and total
 * price, plus a status strip coloured by the "confirm" field. Tapping a row's wrapper opens the
 * manager's order details screen, passing the order's "id" as the int "order_id". The array is set
 * once in the constructor and no method replaces it. Because items is a public field, anyone who
 * assigns it must also call notifyDataSetChanged before the list shows the change.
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
import com.talbevik.app.talbevik.OrderManagerDetailsActivity;
import com.talbevik.app.talbevik.R;

public class ManagerOrdersListAdapter extends RecyclerView.Adapter<ManagerOrdersListAdapter.ViewHolder> {
    public BaseActivity mAct;
    public JsonArray items;

    public ManagerOrdersListAdapter(BaseActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        public TextView orderUnitTotal, orderGrandTotal, orderDate, orderStatus;
        LinearLayout orderItemWrap;

        public ViewHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            // The holder is not registered as the row's listener, so taps only reach the wrapper
            // listener set in onBindViewHolder.
            v.setClickable(true);

            orderItemWrap = (LinearLayout) v.findViewById(R.id.orderItemWrap);
            orderDate = (TextView) v.findViewById(R.id.orderDate);
            orderStatus = (TextView) v.findViewById(R.id.orderStatus);
            orderUnitTotal = (TextView) v.findViewById(R.id.orderUnitTotal);
            orderGrandTotal = (TextView) v.findViewById(R.id.orderGrandTotal);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JsonObject item = items.get(position).getAsJsonObject();
        // The date is shown exactly as received, with no parsing or formatting.
        String date = item.get("date").getAsString();

        // Only the exact string "1" in "confirm" turns the status green. Any other value sets the
        // layout's grey, since recycled rows keep the previous order's colour.
        if (item.get("confirm").getAsString().equals("1")) {
            holder.orderStatus.setBackgroundColor(mAct.getResources().getColor(R.color.green));
        } else {
            holder.orderStatus.setBackgroundColor(mAct.getResources().getColor(R.color.placeholder));
        }
        holder.orderDate.setText(date);
        // Both totals are read with getAsString, so a JSON number is shown in its textual form;
        // for example 12.5 appears as "12.5".
        holder.orderUnitTotal.setText(item.get("total_count").getAsString());
        holder.orderGrandTotal.setText(item.get("total_price").getAsString());

        // The listener captures this position's item, and rebinding a recycled row replaces it, so
        // the opened order always matches the row on screen.
        holder.orderItemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle curOrder = new Bundle();
                // getAsInt accepts a JSON number or a numeric string such as "42"; any other text
                // throws NumberFormatException when tapped.
                curOrder.putInt("order_id", item.get("id").getAsInt());
                mAct.openActivity(OrderManagerDetailsActivity.class, curOrder);
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty array gives an empty list.
        return items.size();
    }

}
