/*
 * Lists a product's sample sizes in a popup, each row with a quantity field, plus and minus
 * steppers and a clear button. A text watcher on the quantity field writes a JSON record of code,
 * product_id and count into the activity's samplesList, keyed by the sample code. The steppers and
 * the clear button only change the field's text and the price labels; the watcher is what records
 * the change. Binding resets a row to 0 without touching samplesList.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.ProductDetailsActivity;
import com.talbevik.app.talbevik.R;

public class SamplePopupAdapter extends RecyclerView.Adapter<SamplePopupAdapter.ViewHolder> {
    public ProductDetailsActivity mAct;
    public JsonArray items;

    public SamplePopupAdapter(ProductDetailsActivity act, JsonArray list) {
        this.mAct = act;
        this.items = list;
    }

    @Override
    public SamplePopupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_sample_item_list, parent, false);
        return new SamplePopupAdapter.ViewHolder(v, viewType, mAct);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView sampleSize;
        TextView sampleCode;
        TextView samplePrice;
        TextView samplePriceTotal;
        TextView sampleAddBtn;
        TextView sampleClear;
        EditText sampleQuant;
        ImageView numberSamplePlus;
        ImageView numberSampleMinus;
        /**
         * The watcher attached at the last bind, kept so the next bind can detach it before
         * reusing this row for another item.
         */
        TextWatcher quantWatcher;

        public ViewHolder(View itemView, int viewType, final Context ctx) {
            super(itemView);
            context = ctx;
            itemView.setClickable(true);
            sampleSize = (TextView) itemView.findViewById(R.id.sampleSize);
            sampleCode = (TextView) itemView.findViewById(R.id.sampleCode);
            samplePrice = (TextView) itemView.findViewById(R.id.samplePrice);
            samplePriceTotal = (TextView) itemView.findViewById(R.id.samplePriceTotal);
            sampleAddBtn = (TextView) itemView.findViewById(R.id.sampleAdd);
            sampleClear = (TextView) itemView.findViewById(R.id.sampleClear);
            sampleQuant = (EditText) itemView.findViewById(R.id.sampleQuant);
            numberSamplePlus = (ImageView) itemView.findViewById(R.id.numberSamplePlus);
            numberSampleMinus = (ImageView) itemView.findViewById(R.id.numberSampleMinus);
        }

        @Override
        public void onClick(View view) {}
    }

    @Override
    public void onBindViewHolder(final SamplePopupAdapter.ViewHolder holder, final int position) {
        // item is final so the watcher and click listeners made in this bind act on this row's own
        // product; the next bind replaces them.
        final JsonObject item = items.get(position).getAsJsonObject();

        // Size, code and price must be present on every item, and product_id once the watcher
        // fires; JsonObject.get returns null for a missing key, and the next call on it would
        // throw.
        holder.sampleSize.setText(item.get("Size").getAsString());
        holder.sampleCode.setText(item.get("code").getAsString());
        holder.samplePrice.setText("$" + item.get("price").getAsString() + "/ea");
        // The quantity starts at 0 on each bind, with the gray "/ea" display and no total. The
        // watcher of the item this row showed before is removed and this bind's watcher is added
        // after, so this reset triggers neither.
        holder.sampleQuant.removeTextChangedListener(holder.quantWatcher);
        holder.sampleQuant.setText("0");
        holder.samplePrice.setTextColor(mAct.getResources().getColor(R.color.grayValue2));
        holder.samplePriceTotal.setText("");

        holder.sampleQuant.addTextChangedListener(holder.quantWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field by hand leaves the previous record
                // in samplesList; any other text must parse as an integer.
                if(!holder.sampleQuant.getText().toString().equals("")) {
                    JsonObject collection = new JsonObject();
                    collection.addProperty("code", item.get("code").getAsString());
                    collection.addProperty("prodId", item.get("product_id").getAsInt());
                    collection.addProperty("count", Integer.parseInt(holder.sampleQuant.getText().toString()));

                    // The old entry for the code is removed before the new one is put, so each
                    // code keeps a single record.
                    mAct.samplesList.remove(item.get("code").getAsString());
                    mAct.samplesList.put(String.valueOf(item.get("code").getAsString()), collection);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        holder.numberSamplePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current text; empty text counts as 0. Setting the new text fires the
                // watcher, which stores the count. The total is quantity times unit price: 3 at
                // 2.50 shows $7.5.
                int input = holder.sampleQuant.getText().toString().equals("") ? 0 : Integer.parseInt(holder.sampleQuant.getText().toString());
                input++;
                float price = input * item.get("price").getAsFloat();
                holder.sampleQuant.setText(Integer.toString(input));
                holder.samplePrice.setText("$" + item.get("price").getAsString() + "/ea x " + Integer.toString(input));
                holder.samplePrice.setTextColor(mAct.getResources().getColor(R.color.colorAccent));
                holder.samplePriceTotal.setText("$"+Float.toString(price));

            }
        });

        holder.numberSampleMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int input = 0;
                // Never goes below 0. At 0 or empty, or after stepping down to 0, the row returns to
                // the gray "/ea" display with an empty total.
                if(!holder.sampleQuant.getText().toString().equals("") && Integer.parseInt(holder.sampleQuant.getText().toString()) != 0) {
                    input = Integer.parseInt(holder.sampleQuant.getText().toString()) - 1;
                    // Stepping down from 3 at a price of 2.5 sets 2 and a total of $5.0.
                    float price = input * item.get("price").getAsFloat();
                    holder.sampleQuant.setText(Integer.toString(input));
                    holder.samplePrice.setText("$" + item.get("price").getAsString() + "/ea x " + Integer.toString(input));
                    holder.samplePrice.setTextColor(mAct.getResources().getColor(R.color.colorAccent));
                    holder.samplePriceTotal.setText("$"+Float.toString(price));

                    // Reaching 0 replaces the accent display just set with the gray one.
                    if(input == 0) {
                        holder.samplePrice.setText("$" + item.get("price").getAsString() + "/ea");
                        holder.samplePrice.setTextColor(mAct.getResources().getColor(R.color.grayValue2));
                        holder.samplePriceTotal.setText("");
                    }
                } else {
                    holder.samplePrice.setText("$" + item.get("price").getAsString() + "/ea");
                    holder.samplePrice.setTextColor(mAct.getResources().getColor(R.color.grayValue2));
                    holder.samplePriceTotal.setText("");
                }
            }
        });

        holder.sampleClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting 0 fires the watcher, so samplesList keeps a record for this code with
                // count 0 instead of dropping it.
                holder.sampleQuant.setText("0");
                holder.samplePrice.setText("$" + item.get("price").getAsString() + "/ea");
                holder.samplePrice.setTextColor(mAct.getResources().getColor(R.color.grayValue2));
                holder.samplePriceTotal.setText("");
            }
        });
    }

    public void updateSampleList(JsonArray list) {
        // Only replaces the array; the rows are not redrawn until a notify method is called on
        // this adapter.
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
