/*
 * Binds a JSON array of products to grid cards showing image, code, name, material, a price shaped
 * by the signed-in user, and a label for one category. Each bind builds a Bundle with the product
 * code under productId. A tap on the card opens either the calculator or the product details
 * screen with that bundle, depending on a flag in the shared cache.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.CalculatorActivity;
import com.talbevik.app.talbevik.ProductDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class ProductsGridAdapter extends RecyclerView.Adapter<ProductsGridAdapter.ViewHolder> {
    public BaseActivity mAct;
    public JsonArray items;

    public ProductsGridAdapter(BaseActivity act, JsonArray result) {
        this.mAct = act;
        this.items = result;
    }

    @Override
    public ProductsGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent and attachToRoot false, so the card takes its layout parameters
        // from the RecyclerView without being added to it yet.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, parent, false);
        return new ProductsGridAdapter.ViewHolder(v, viewType, mAct);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView prodImg;
        TextView prodName;
        TextView prodCat;
        TextView prodPrice;
        TextView prodMaterials;
        TextView newlabel;
        Context context;

        Target target;

        public ViewHolder(View itemView, int viewType, final Context ctx) {
            super(itemView);
            context = ctx;
            itemView.setClickable(true);
            prodImg = (ImageView) itemView.findViewById(R.id.prodImg);
            newlabel = (TextView) itemView.findViewById(R.id.newLabel);
            prodName = (TextView) itemView.findViewById(R.id.prodName);
            prodPrice = (TextView) itemView.findViewById(R.id.prodPrice);
            prodCat = (TextView) itemView.findViewById(R.id.prodCat);
            prodMaterials = (TextView) itemView.findViewById(R.id.prodMaterials);

            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    prodImg.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }

        @Override
        public void onClick(View view) {
            
        }
    }

    @Override
    public void onBindViewHolder(final ProductsGridAdapter.ViewHolder holder, final int position) {
        final JsonObject item = items.get(position).getAsJsonObject();
        final Bundle b = new Bundle();
        // Both branches store the code field, not an id; the check only needs product_id or id to
        // exist, and with neither the bundle stays empty.
        if(item.get("product_id") != null) {
            b.putString("productId",item.get("code").getAsString());
        } else if(item.get("id") != null) {
            b.putString("productId", item.get("code").getAsString());
        }

        // user may be null, which the price logic below treats as nobody signed in.
        User user = UserSingleton.getInstance().getUser();

        // category_id must be present. Items in category 65 show the new label, others hide it,
        // since recycled cards keep the previous product's state.
        if(item.get("category_id").getAsInt() == 65) {
            holder.newlabel.setVisibility(View.VISIBLE);
        } else {
            holder.newlabel.setVisibility(View.GONE);
        }

        // Picasso loads img straight into the image view, resized to fit its bounds.
        Picasso.with(mAct).load(item.get("img").getAsString()).fit().into(holder.prodImg);
        holder.prodCat.setText(item.get("code").getAsString());
        // A subdealer with extra set to 1 sees the integer price plus price times (extra_value /
        // 100). Everyone else sees the raw price string.
        if(user != null && user.type.equals("subdealer") && user.extra == 1) {
            holder.prodPrice.setText("$" + (item.get("price").getAsInt() + (item.get("price").getAsInt() * (user.extra_value / 100))));
        } else {
            holder.prodPrice.setText("$" + item.get("price").getAsString());
        }
        holder.prodName.setText(item.get("product_name").getAsString());
        holder.prodMaterials.setText(item.get("material").getAsString());

        // The price is hidden when nobody is signed in, or when a subdealer has enable_price 0.
        if(user == null) {
            holder.prodPrice.setVisibility(View.GONE);
        }

        if(user != null && user.type.equals("subdealer") && user.enable_price == 0) {
            holder.prodPrice.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A set_product value of yes sends the tap to the calculator and resets the value
                // to an empty string, so later taps open the details screen until the value is set
                // to yes again.
                String setProduct = CacheSingletone.getInstance().getCache("set_product");
                if(setProduct.equals("yes")) {
                    CacheSingletone.getInstance().saveCache("set_product", "");
                    mAct.openActivity(CalculatorActivity.class, b);
                } else {
                    mAct.openActivity(ProductDetailsActivity.class, b);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps in a new array and redraws every card.
     */
    public void updateList(JsonArray list) {
        this.items = list;
        notifyDataSetChanged();
    }
}
