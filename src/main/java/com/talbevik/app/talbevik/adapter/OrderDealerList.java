/*
 * Lists dealers from a JSON array and, when a row is tapped, asks the server to send the current
 * order to that dealer. getView builds each row from scratch and copies the dealer's JSON fields
 * into a User. It also attaches a click handler that shows the progress bar on the
 * CreateManagerOrder screen and calls sendOrderToDealer with the signed-in user's id and token
 * plus the dealer's id. A non-empty errorMessage is shown as a toast; otherwise the data text is
 * toasted, the cached cart total is cleared and ShopActivity opens. updateDeallerList swaps in a
 * new array and redraws the list.
 */
package com.talbevik.app.talbevik.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.CreateManagerOrder;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.ShopActivity;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDealerList extends BaseAdapter {

	public BaseActivity mAct;
	public JsonArray deallers;
	public CreateManagerOrder cAct;

	public OrderDealerList(BaseActivity activity, CreateManagerOrder createManagerOrder, JsonArray deallers) {
		mAct = activity;
		cAct = createManagerOrder;
		this.deallers = deallers;
	}

	/**
	 * deallers must be non-null once the list is shown, since its size is read here without a
	 * check.
	 */
	public int getCount() {
		return deallers.size();
	}

	public JsonObject getItem(int position) {
		if(deallers != null){
			return deallers.get(position).getAsJsonObject();
		}
		return null;
	}

	/**
	 * Every position reports id 0, so ids do not tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so nothing from an
		// earlier row carries over.
		final View itemView = LayoutInflater.from(mAct).inflate(R.layout.dealers_list_item, null);
		final JsonObject item = getItem(position);

		Double lat = null;
		// An empty string means no coordinate and leaves lat or lng null; otherwise the text is
		// parsed as a double, so "40.5" becomes 40.5.
		if(!item.get("lat").getAsString().equals("")) {
			lat = item.get("lat").getAsDouble();
		}
		Double lng = null;
		if(!item.get("lng").getAsString().equals("")) {
			lng = item.get("lng").getAsDouble();
		}
		String subDealers = null;
		// subDealers and orders_manager are passed on as JSON text only when the key exists and
		// the array is non-empty; a missing key or [] gives null.
		if(item.has("subDealers") && item.get("subDealers").getAsJsonArray().size() > 0) {
			subDealers = item.get("subDealers").getAsJsonArray().toString();
		}
		String ordersManager = null;
		if(item.has("orders_manager") && item.get("orders_manager").getAsJsonArray().size() > 0) {
			ordersManager = item.get("orders_manager").getAsJsonArray().toString();
		}

		String login = "";
		if(item.has("login") && !item.get("login").getAsString().equals("")) {
			login = item.get("login").getAsString();
		}

		// Discount defaults to 0 and is replaced only by a present, non-zero value. A value that
		// cannot be read as an int throws, and the empty catch leaves it at 0.
		int iDisc = 0;
		int discount = iDisc;
		try {
			if(item.has("discount") && item.get("discount").getAsInt() != iDisc) {
				discount = item.get("discount").getAsInt();
			}
		} catch (Exception ignore){}

		// The signed-in user is read when the row is built, not when it is tapped, and that user's
		// id and token sign the request.
		final User mUser = UserSingleton.getInstance().getUser();
		// Every key read here must exist: Gson's get returns null for a missing key, and
		// getAsString on that null throws. The showroom and orders arrays are passed as JSON text.
		final User user = new User(null,
								item.get("id").getAsInt(),
								item.get("name").getAsString(),
								item.get("img").getAsString(),
								item.get("phone").getAsString(),
								item.get("company").getAsString(),
								item.get("city").getAsString(),
								item.get("country").getAsString(),
								item.get("email").getAsString(),
								item.get("fax").getAsString(),
								item.get("state").getAsString(),
								item.get("zip").getAsString(),
								item.get("address").getAsString(),
								item.get("status").getAsString(),
								item.get("note").getAsString(),
								item.get("type").getAsString(),
								item.get("showroom").getAsJsonArray().toString(),
								null,
								item.get("orders").getAsJsonArray().toString(),
								null,
								subDealers,
								lat,
								lng,
								login,
								discount,
								ordersManager);

		String uType = user.type;
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", user);

		LinearLayout deallerWrap = (LinearLayout) itemView.findViewById(R.id.deallerWrap);
		deallerWrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the response and failure callbacks hide this bar again.
				cAct.progBar.setVisibility(View.VISIBLE);
				MMApp.httpService.sendOrderToDealer(mUser.id,mUser.token,user.id).enqueue(new Callback<JsonObject>() {
					@Override
					public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
						cAct.progBar.setVisibility(View.GONE);
						JsonObject resp = response.body();
						// A non-empty errorMessage counts as failure; only the success branch
						// clears cartTotal and leaves for the shop screen.
						if (!resp.get("errorMessage").getAsString().equals("")) {
							new Utils().showToast(resp.get("errorMessage").getAsString());
						} else {
							new Utils().showToast(resp.get("data").getAsString());
							CacheSingletone.getInstance().saveCache("cartTotal","");
							mAct.openActivity(ShopActivity.class);
						}
					}
					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
						// Network or parsing failures toast the throwable's message.
						cAct.progBar.setVisibility(View.GONE);
						new Utils().showToast(t.getMessage());
					}
				});
			}
		});

		ImageView deallerAva = (ImageView) itemView.findViewById(R.id.dealerAva);
		TextView deallerTitle = (TextView) itemView.findViewById(R.id.deallerName);
		TextView deallerAddr = (TextView) itemView.findViewById(R.id.deallerAddr);

		deallerTitle.setText(item.get("name").getAsString());
		deallerAddr.setText(item.get("address").getAsString());
		Picasso.with(mAct).load(item.get("img").getAsString()).fit().into(deallerAva);

		return itemView;
	}

	/**
	 * Replaces the array reference, and notifyDataSetChanged makes the list re-read the count and
	 * rebuild the rows.
	 */
	public void updateDeallerList(JsonArray deallersList){
		deallers = deallersList;
		notifyDataSetChanged();
	}
}
