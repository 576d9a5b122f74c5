/*
 * Fills the map's info-window bubble for a marker whose snippet holds a dealer as a JSON object
 * string, and hands that dealer and its coordinates back to the MapsActivity. One layout is
 * inflated in the constructor and reused for every marker, so each call overwrites the same name
 * and address text views. Because getInfoWindow returns null, the map keeps its default frame and
 * asks getInfoContents only for the inner content.
 */
package com.talbevik.app.talbevik.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.MapsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.entities.User;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Inflated once with no parent view; the same instance is returned for every marker, so it
     * always shows the most recently filled dealer.
     */
    private final View myContentsView;
    private MapsActivity bAct;

    public CustomInfoWindowAdapter(MapsActivity bAct) {
        myContentsView = bAct.getLayoutInflater().inflate(R.layout.custom_infowindow, null);
        this.bAct = bAct;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        JsonObject newUser = null;

        // A marker without a snippet gets null, and the map then falls back to its default
        // contents.
        if(marker.getSnippet() != null) {
            // The snippet must parse to a JSON object carrying every key read below, lat and lng
            // included; Gson's get returns null for a missing key, and the getAs call that follows
            // then throws.
            newUser = new JsonParser().parse(marker.getSnippet()).getAsJsonObject();

            // The first and the last two constructor arguments are left null; showroom and orders
            // are kept as their JSON array text.
            User user = new User(
                null,
                newUser.get("id").getAsInt(),
                newUser.get("name").getAsString(),
                newUser.get("img").getAsString(),
                newUser.get("phone").getAsString(),
                newUser.get("company").getAsString(),
                newUser.get("city").getAsString(),
                newUser.get("country").getAsString(),
                newUser.get("email").getAsString(),
                newUser.get("fax").getAsString(),
                newUser.get("state").getAsString(),
                newUser.get("zip").getAsString(),
                newUser.get("address").getAsString(),
                newUser.get("status").getAsString(),
                newUser.get("note").getAsString(),
                newUser.get("type").getAsString(),
                newUser.get("showroom").getAsJsonArray().toString(),
                null,
                newUser.get("orders").getAsJsonArray().toString(),
                null,
                null
            );

            TextView deallerName = (TextView) myContentsView.findViewById(R.id.deallerName);
            TextView deallerAddr = (TextView) myContentsView.findViewById(R.id.deallerAddress);

            deallerName.setText(newUser.get("name").getAsString());
            deallerAddr.setText(newUser.get("address").getAsString());

            // Runs every time the contents are built, so showing the bubble also passes this
            // dealer's lat, lng and User to the activity.
            bAct.updateDeallerLatLng(
                newUser.get("lat").getAsDouble(),
                newUser.get("lng").getAsDouble(),
                user
            );

            return myContentsView;
        } else {
            return null;
        }
    }
}
