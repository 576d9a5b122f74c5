/*
 * Shows the lines of one order in a RecyclerView, reusing the cart_item row layout in read-only
 * form. Each ViewHolder hides the remove button and the plus/minus buttons once, when it is
 * created. onBindViewHolder fills the code, unit price or "Out of Stock", total price, quantity,
 * square footage and image from each JSON object. updateList swaps the array and rebinds every
 * row.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.ViewHolder> {


	public BaseActivity mAct;
	public JsonArray items;

	public OrderDetailAdapter(BaseActivity act, JsonArray items) {
		mAct = act;
		this.items = items;
	}

	@Override
	public OrderDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
							   .inflate(R.layout.cart_item, parent, false);
		return new OrderDetailAdapter.ViewHolder(v, viewType, mAct);
	}

	@Override
	public void onBindViewHolder(OrderDetailAdapter.ViewHolder holder, int position) {

		// Each element must be a JSON object with the keys read below; a missing key makes get
		// return null and the getAs call throw.
		JsonObject item = items.get(position).getAsJsonObject();

		// The name view shows the item's "code" value, not a product name.
		holder.name.setText(item.get("code").getAsString());

		// out_stock equal to 0 shows "$" plus product_price, so "12.50" becomes "$12.50"; any
		// other integer shows "Out of Stock". The total is always shown with "$".
		if (item.get("out_stock").getAsInt() == 0) {
			holder.price.setText("$" + item.get("product_price").getAsString());
		} else {
			holder.price.setText("Out of Stock");
		}
		holder.totalPrice.setText("$" + item.get("product_price_total").getAsString());
		// TextView.setWidth takes pixels, so the quantity field is set to 100 px wide on every
		// bind.
		holder.itemQuant.setWidth(100);

		holder.itemQuant.setText(item.get("product_count").getAsString());
		// Square footage is shown only for rows of type "product" with a non-empty value; otherwise
		// cartProdPcs is cleared, since recycled rows keep an earlier line's text.
		if(item.get("product_sq_ft") != null
				&& !item.get("product_sq_ft").getAsString().equals("")
				&& item.get("type").getAsString().equals("product")){
			holder.cartProdPcs.setText(item.get("product_sq_ft").getAsString());
		} else {
			holder.cartProdPcs.setText("");
		}

		// An empty product_img skips the load: a recycled row's pending load is cancelled and the
		// placeholder shown.
		if (!item.get("product_img").getAsString().equals("")) {
			Picasso.with(mAct)
					.load(item.get("product_img").getAsString())
					.fit()
					.into(holder.iv);
		} else {
			Picasso.with(mAct).cancelRequest(holder.iv);
			holder.iv.setImageResource(R.drawable.placeholder);
		}
	}

	@Override
	public int getItemCount() {
		// items must be non-null, since its size is read without a check.
		return items.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView cat;
		TextView price;
		TextView totalPrice;
		TextView itemQuant;
		TextView cartProdPcs;
		LinearLayout prodCartQuantWrap;
		ImageView btnMinus;
		ImageView btnPlus;
		RelativeLayout cartRemoveWrap;
		TextView name;
		ImageView iv;
		Context context;

		/**
		 * Runs once per holder; because binding never shows the hidden views again, every row
		 * stays read-only.
		 */
		public ViewHolder(View rootView, int type, Context base) {
			super(rootView);
			this.context = base;
			rootView.setClickable(true);

			cartRemoveWrap = (RelativeLayout) rootView.findViewById(R.id.cartRemoveWrap);
			cartRemoveWrap.setVisibility(View.GONE);

			prodCartQuantWrap = (LinearLayout) rootView.findViewById(R.id.prodCartQuantWrap);
			prodCartQuantWrap.setGravity(66);

			btnMinus = (ImageView) rootView.findViewById(R.id.numberCartMinus);
			btnPlus = (ImageView) rootView.findViewById(R.id.numberCartPlus);
			btnMinus.setVisibility(View.GONE);
			btnPlus.setVisibility(View.GONE);

			iv = (ImageView) rootView.findViewById(R.id.cartProdImg);
			name = (TextView) rootView.findViewById(R.id.cartProdName);

			cat = (TextView) rootView.findViewById(R.id.cartProdCategory);
			price = (TextView) rootView.findViewById(R.id.cartProdPrice);
			totalPrice = (TextView) rootView.findViewById(R.id.cartProdTotalPrice);
			cartProdPcs = (TextView) rootView.findViewById(R.id.cartProdPcs);
			itemQuant = (TextView) rootView.findViewById(R.id.cartItemsQuant);

		}

		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * Replaces the array reference; notifyDataSetChanged rebinds all visible rows from the new
	 * array.
	 */
	public void updateList(JsonArray itemsList){
		items = itemsList;

		notifyDataSetChanged();
	}
}
