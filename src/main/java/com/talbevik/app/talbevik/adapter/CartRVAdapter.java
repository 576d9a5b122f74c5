/*
 * Shows each cart entry from a JSON array as a row with code, price, line total, quantity and
 * image, and lets the user remove it or change its quantity through the shared HTTP service. Each
 * action shows the cart activity's progress bar and sends a request with the user's id and token.
 * A successful response asks the cart activity to reload through updateCart. The adapter must be
 * built with a CartActivity, since the constructor casts to it and the handlers use its progress
 * bar. updateList swaps in a new array and redraws every row.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.CartActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.ProductDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartRVAdapter extends RecyclerView.Adapter<CartRVAdapter.ViewHolder> {

    public BaseActivity mAct;
    public CartActivity cAct;
    public JsonArray items;
    public User user;

    public CartRVAdapter(BaseActivity mAct,  JsonArray items) {
        this.mAct = mAct;
        // The cast throws ClassCastException for any other BaseActivity, so this adapter can only
        // be created from the cart screen.
        this.cAct = (CartActivity) mAct;
        this.items = items;
        // The user is read once here, and its id and token are used for every remove and quantity
        // request made from this adapter.
        this.user = UserSingleton.getInstance().getUser();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
        return new ViewHolder(view, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each element must be an object with product_code, out_stock, product_price,
        // product_price_total, product_count, product_img and product_type, or a missing key ends
        // in a NullPointerException on the getAs call.
        final JsonObject item = items.get(position).getAsJsonObject();
        holder.name.setText( item.get("product_code").getAsString() );

        // Only an out_stock value of 0 shows the price; any other value replaces it with the
        // out-of-stock label.
        if(item.get("out_stock").getAsInt() == 0) {
            holder.price.setText("$" + item.get("product_price").getAsString());
        } else {
            holder.price.setText("Out of Stock");
        }
        // The line total comes from the server as product_price_total, unlike the plus and minus
        // handlers, which compute it locally.
        holder.totalPrice.setText("$" + item.get("product_price_total").getAsString());
        holder.itemQuant.setText(item.get("product_count").getAsString());

        // The area line is set only for "pcs" rows of type "product", and cleared on the others,
        // since recycled rows keep an earlier item's text. For example, 3 pieces with sq_ft_calc
        // 0.5 give "1.5 sq ft".
        if(item.get("unit")!=null) {
            if(item.get("unit").getAsString().equals("pcs") && item.get("product_type").getAsString().equals("product")) {
                holder.cartProdPcs.setText(
                    (item.get("product_count").getAsInt() * item.get("sq_ft_calc").getAsDouble())+" sq ft"
                );
            } else {
                holder.cartProdPcs.setText("");
            }
        } else {
            holder.cartProdPcs.setText("");
        }

        Picasso.with(mAct)
            .load(item.get("product_img").getAsString())
            .fit()
            .into(holder.iv);

        holder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call<JsonObject> call;

                // The progress bar is shown before the request. A response calls updateCart, while
                // a failure hides the bar here and toasts the error message.
                cAct.cartPB.setVisibility(View.VISIBLE);

                call = MMApp.httpService.deleteFromCart(user.id, user.token, item.get("product_code").getAsString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        cAct.updateCart();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        cAct.cartPB.setVisibility(View.GONE);
                        new Utils().showToast( t.getMessage() );
                    }
                });
            }
        });

        holder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int valuePick;
                cAct.cartPB.setVisibility(View.VISIBLE);

                // The next quantity is read back from the row's text rather than from the JSON
                // item, so repeated taps build on each other. For example "3" becomes 4, and a
                // shown value of 0 or less restarts at 1.
                if( Integer.parseInt(holder.itemQuant.getText().toString()) > 0) {
                    valuePick = 1 + Integer.parseInt(holder.itemQuant.getText().toString());
                } else {
                    valuePick = 1;
                }

                holder.itemQuant.setText(Integer.toString(valuePick));
                // The line total is updated at once as float unit price times the new quantity, so
                // price 2.5 and quantity 4 show "$10.0".
                holder.totalPrice.setText("$"+ (item.get("product_price").getAsFloat() * valuePick));

                Call<JsonObject> call;

                // The new absolute quantity is sent rather than a step. Both outcomes hide the
                // progress bar, and only a response triggers updateCart.
                call = MMApp.httpService.editCart(user.id, user.token, item.get("product_code").getAsString(), valuePick);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        cAct.cartPB.setVisibility(View.GONE);
                        cAct.updateCart();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        cAct.cartPB.setVisibility(View.GONE);
                    }
                });
            }
        });

        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int valuePick;
                cAct.cartPB.setVisibility(View.VISIBLE);

                // The quantity never drops below 1 here: "1" stays 1 and "4" becomes 3, which
                // leaves removal to the remove button.
                if( Integer.parseInt(holder.itemQuant.getText().toString()) > 1) {
                    valuePick = Integer.parseInt(holder.itemQuant.getText().toString()) - 1;
                } else {
                    valuePick = 1;
                }

                holder.itemQuant.setText(Integer.toString(valuePick));
                // Same local recomputation as for the plus button, so price 2.5 and quantity 3
                // show "$7.5".
                holder.totalPrice.setText("$"+ (item.get("product_price").getAsFloat() * valuePick));

                Call<JsonObject> call;

                call = MMApp.httpService.editCart(user.id, user.token, item.get("product_code").getAsString(), valuePick);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        cAct.cartPB.setVisibility(View.GONE);
                        cAct.updateCart();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        cAct.cartPB.setVisibility(View.GONE);
                    }
                });

            }
        });

        // Only rows of type product get click handlers on the data area and the image, and these
        // open product details with the product code as productId.
        if(item.get("product_type").getAsString().equals("product")) {
            final Bundle bundle = new Bundle();
            bundle.putString("productId", item.get("product_code").getAsString());

            holder.cartDataWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAct.openActivity(ProductDetailsActivity.class, bundle);
                }
            });
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAct.openActivity(ProductDetailsActivity.class, bundle);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the row's views, found once by id in the cart_item layout; the clicks that act are the
     * listeners set in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;
        RelativeLayout cartDataWrap;
        ImageView iv, removeBtn, btnPlus, btnMinus;
        TextView name, cat, price, totalPrice, cartProdPcs, itemQuant;

        public ViewHolder( View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            itemView.setClickable(true);

            cartDataWrap = (RelativeLayout)itemView.findViewById(R.id.cartDataWrap);
            iv = (ImageView) itemView.findViewById(R.id.cartProdImg);
            removeBtn = (ImageView) itemView.findViewById(R.id.removeFromCart);
            name = (TextView) itemView.findViewById(R.id.cartProdName);
            cat = (TextView) itemView.findViewById(R.id.cartProdCategory);
            price = (TextView) itemView.findViewById(R.id.cartProdPrice);
            totalPrice = (TextView) itemView.findViewById(R.id.cartProdTotalPrice);
            btnPlus = (ImageView) itemView.findViewById(R.id.numberCartPlus);
            btnMinus = (ImageView) itemView.findViewById(R.id.numberCartMinus);
            cartProdPcs = (TextView) itemView.findViewById(R.id.cartProdPcs);
            itemQuant = (TextView) itemView.findViewById(R.id.cartItemsQuant);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Replaces the whole array and calls notifyDataSetChanged, so every visible row is rebound,
     * listeners included.
     */
    public void updateList(JsonArray data) {
        items = data;
        notifyDataSetChanged();
    }
}
