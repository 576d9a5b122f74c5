/*
 * Robolectric tests drive the dealer and sub-dealer screens end to end against the test API:
 * signing in, opening lists and details, zooming, uploading and deleting showroom images, adding
 * dealers and sub-dealers, picking locations on maps and following directions. Each test checks
 * what the screen shows and then reads the server's answer back through api and child, so both
 * sides must agree. The helpers at the bottom reproduce the user's taps through the image chooser
 * dialog, the picker or camera result and the zoom popup's delete confirmation, idling the main
 * looper between steps so that posted UI work runs before the next tap.
 */
package com.talbevik.app.talbevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.talbevik.app.talbevik.AccountTest.api;
import static com.talbevik.app.talbevik.AccountTest.child;
import static com.talbevik.app.talbevik.AccountTest.dealerSeenByManager;
import static com.talbevik.app.talbevik.AccountTest.deviceAt;
import static com.talbevik.app.talbevik.AccountTest.markerAt;
import static com.talbevik.app.talbevik.AccountTest.noPosition;
import static com.talbevik.app.talbevik.AccountTest.row;
import static com.talbevik.app.talbevik.AccountTest.startedClass;
import static com.talbevik.app.talbevik.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DealerTest extends AppTest {

    @Test
    public void dealerAndSubDealerListsOpenTheirDetails() throws Exception {
        ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
        profile.findViewById(R.id.deallers).performClick();
        DealersActivity dealers = next(profile, DealersActivity.class);
        row(dealers.list, "Harbor Tile Studio");
        // Every dealer that account 1 receives with the manager token must appear among the list's
        // texts, so a dealer dropped by the adapter fails here even when the Harbor row exists.
        for (JsonElement d : api(1, "tok-manager").getAsJsonArray("dealers"))
            assertTrue(texts(dealers.list).contains(d.getAsJsonObject().get("name").getAsString()));
        row(dealers.list, "Harbor Tile Studio").findViewById(R.id.deallerWrap).performClick();
        DeallerDetailsActivity harbor = next(dealers, DeallerDetailsActivity.class);
        assertEquals("Harbor Tile Studio", harbor.ddName.getText().toString());
        // Harbor Tile Studio is the dealer with id 2, which signs in as dealer1; the later tests
        // depend on that too.
        assertEquals("310-555-0120", harbor.ddNumber.getText().toString());

        harbor.ddSubDealers.performClick();
        SubDealersActivity subs = next(harbor, SubDealersActivity.class);
        row(subs.list, "Bayside Bath and Kitchen").findViewById(R.id.deallerWrap).performClick();
        SubDealerDetailsActivity bayside = next(subs, SubDealerDetailsActivity.class);
        assertEquals("Bayside Bath and Kitchen", bayside.ddName.getText().toString());
        assertEquals("bayside@bathkitchen.test", bayside.ddEmail.getText().toString());
    }

    @Test
    public void managerZoomsUploadsAndDeletesADealersShowroomImages() throws Exception {
        // n is read from the server before the screen opens, so every later count is checked
        // against it: one more after the upload and back to n after the delete.
        final int n = child(api(1, "tok-manager"), "dealers", "Harbor Tile Studio").getAsJsonArray("showroom").size();
        final DeallerDetailsActivity d = dealerSeenByManager("Harbor Tile Studio");
        // The user's string form is captured now and compared at the end, after the upload and
        // delete have refreshed the profile.
        String listed = d.user.toString();
        waitFor(() -> d.list.getChildCount() == n);
        // The last thumbnail sits at index n - 1, and the zoom pager must open on that same index.
        // With three images, the third thumbnail opens page 2.
        d.list.getChildAt(n - 1).findViewById(R.id.ddProdImg).performClick();
        assertEquals(View.VISIBLE, d.imgZoomPopup.getVisibility());
        assertEquals(n - 1, d.imgZoomViewPager.getCurrentItem());
        d.imgZoomClose.performClick();
        assertEquals(View.GONE, d.imgZoomPopup.getVisibility());

        uploadFromGallery(d, d.addDealerImg);
        // Both conditions are needed: the adapter gets the new item before the progress bar hides,
        // and the toast is only checked once the whole upload has finished.
        waitFor(() -> d.list.getAdapter().getItemCount() == n + 1 && d.deallerPB.getVisibility() == View.GONE);
        assertEquals("Image has been uploaded", ShadowToast.getTextOfLatestToast());
        JsonArray shown = child(api(1, "tok-manager"), "dealers", "Harbor Tile Studio").getAsJsonArray("showroom");
        assertEquals(n + 1, shown.size());
        // The new image is appended at index n, and its URL must serve exactly the bytes the fake
        // gallery supplied.
        assertArrayEquals(PICKED, served(shown.get(n).getAsString()));

        deleteShown(d, d.list, n);
        waitFor(() -> d.list.getAdapter().getItemCount() == n && d.deallerPB.getVisibility() == View.GONE);
        assertEquals(n, child(api(1, "tok-manager"), "dealers", "Harbor Tile Studio").getAsJsonArray("showroom").size());
        // The stored URL from before the delete no longer returns the picked bytes, so the file
        // itself was removed and not only its entry in the list.
        assertFalse(Arrays.equals(PICKED, served(shown.get(n).getAsString())));
        // The refreshed profile is the dealer as the list built it, all fields kept.
        assertEquals(listed, d.user.toString());
    }

    @Test
    public void managerUploadsACameraShotAndTheRefreshKeepsTheSavedLocation() throws Exception {
        final DeallerDetailsActivity d = dealerSeenByManager("Harbor Tile Studio");
        final int n = child(api(1, "tok-manager"), "dealers", "Harbor Tile Studio").getAsJsonArray("showroom").size();
        waitFor(() -> d.list.getChildCount() == n);
        uploadFromCamera(d, d.addDealerImg);
        waitFor(() -> d.list.getAdapter().getItemCount() == n + 1 && d.deallerPB.getVisibility() == View.GONE);
        assertEquals(n + 1, child(api(1, "tok-manager"), "dealers", "Harbor Tile Studio").getAsJsonArray("showroom").size());
        // The refreshed signed-in user is saved with its location.
        assertEquals(34.0489, UserSingleton.getInstance().getUser().lat, 1e-9);

        // A user with no location comes back with JSON null lat and lng.
        noPosition();
        deleteShown(d, d.list, n);
        waitFor(() -> d.list.getAdapter().getItemCount() == n && d.deallerPB.getVisibility() == View.GONE);
        // After noPosition the refresh must leave lat as Java null, not zero.
        assertNull(UserSingleton.getInstance().getUser().lat);
        // A failed delete hides the progress and says why.
        serverError("api/v2/DeleteFile.php");
        // After the earlier delete the list holds n items again, so n - 1 is the last one still
        // shown.
        deleteShown(d, d.list, n - 1);
        waitFor(() -> d.deallerPB.getVisibility() == View.GONE);
        // The toast starts with the HTTP status of the forced failure, 500 here.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP 500"));
    }

    @Test
    public void dealerDetailsLinksForTheManagerAndTheDealer() throws Exception {
        deviceAt(34.0489, -118.2606, true);
        DeallerDetailsActivity d = dealerSeenByManager("Harbor Tile Studio");
        // A manager sees notes and directions, not the dealer's own rows.
        assertEquals(View.GONE, d.findViewById(R.id.ddLogoutWrap).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.addSubDealerWrap).getVisibility());
        d.ddNotes.performClick();
        // Created but not shown: its rows load a fixed image from the web.
        Intent notesIntent = shadowOf(d).getNextStartedActivity();
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, notesIntent).create().get();
        // Ten notes are expected from the notes endpoint. The activity is only created, not
        // resumed, so its rows never load their images.
        assertEquals(10, notes.list.getAdapter().getItemCount());
        d.ddGetDirection.performClick();
        Intent route = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The device position 34.0489, -118.2606 is formatted to six decimals, so saddr reads
        // 34.048900,-118.260600. The message argument prints the whole URL when the check fails.
        assertTrue(route.getDataString(), route.getDataString().contains("saddr=34.048900,-118.260600"));
        // The destination is Harbor's stored position, also at six decimals.
        assertTrue(route.getDataString().contains("daddr=33.790100,-118.193700"));
        shadowOf(d).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // The manager's edit intent carries the dealer under the key dealer. The dealer's own
        // add-sub-dealer intent uses the key user instead, both with id 2.
        assertEquals(2, ((User) edit.getParcelableExtra("dealer")).id);

        final DeallerDetailsActivity own = next(signIn("dealer1", "secret"), DeallerDetailsActivity.class);
        // Signed in as itself, the dealer has no notes row, the reverse of the manager's view
        // above.
        assertEquals(View.GONE, own.findViewById(R.id.notesWrapp).getVisibility());
        own.addSubDealer.performClick();
        Intent add = shadowOf(own).getNextStartedActivity();
        assertEquals(AddSubDealerActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, ((User) add.getParcelableExtra("user")).id);
        shadowOf(own).clickMenuItem(R.id.action_edit);
        assertEquals("EditProfileActivity", startedClass(own));
        // The dealer deletes an image of its own showroom.
        final int n = api(2, "tok-dealer1").getAsJsonArray("showroom").size();
        // The dealer removes its first image, and the count read through the dealer's own token
        // drops by one.
        deleteShown(own, own.list, 0);
        waitFor(() -> own.list.getAdapter().getItemCount() == n - 1 && own.deallerPB.getVisibility() == View.GONE);
        assertEquals(n - 1, api(2, "tok-dealer1").getAsJsonArray("showroom").size());
    }

    @Test
    public void dealerSeesASubDealersSwitchesShowroomDirectionsAndDeletesIt() throws Exception {
        // A sub-dealer of dealer1 with discount and orders on, prices off.
        assertEquals("", MMApp.httpService.registrationSubDealerFromDealer("pier", "pw", "Pier Tile Corner", "562-555-0150",
                "Pier Tile", "Long Beach", "pier@tile.test", "", "1 Pier Rd", "CA", "", "", 2, "tok-dealer1",
                1, 0, 1, 33.76, -118.19, 0, "0").execute().body().get("errorMessage").getAsString());
        deviceAt(33.79, -118.19, true);
        DeallerDetailsActivity own = next(signIn("dealer1", "secret"), DeallerDetailsActivity.class);
        own.ddSubDealers.performClick();
        SubDealersActivity subs = next(own, SubDealersActivity.class);
        row(subs.list, "Pier Tile Corner").findViewById(R.id.deallerWrap).performClick();
        final SubDealerDetailsActivity sub = next(subs, SubDealerDetailsActivity.class);
        String listed = sub.user.toString();
        assertEquals(View.VISIBLE, sub.findViewById(R.id.sdWrap).getVisibility());
        assertTrue(sub.sddShowDiscount.isChecked());
        assertTrue(!sub.sddShowPrice.isChecked());
        assertTrue(sub.sddEnableOrder.isChecked());
        sub.ddGetDirection.performClick();
        String route = shadowOf(sub).getNextStartedActivity().getDataString();
        // The device at 33.79, -118.19 becomes saddr=33.790000,-118.190000, and the sub-dealer's
        // 33.76 becomes daddr=33.760000.
        assertTrue(route, route.contains("saddr=33.790000,-118.190000") && route.contains("daddr=33.760000,-118.190000"));

        uploadFromGallery(sub, sub.addDealerImg);
        waitFor(() -> sub.list.getAdapter().getItemCount() == 1 && sub.deallerPB.getVisibility() == View.GONE);
        // The new sub-dealer had no images, so a single upload gives exactly one.
        assertEquals(1, child(api(2, "tok-dealer1"), "subDealers", "Pier Tile Corner").getAsJsonArray("showroom").size());
        // The refreshed dealer is stored whole, so it still reads back.
        assertEquals("dealer", UserSingleton.getInstance().getUser().type);
        deleteShown(sub, sub.list, 0);
        waitFor(() -> sub.list.getAdapter().getItemCount() == 0 && sub.deallerPB.getVisibility() == View.GONE);
        assertEquals(0, child(api(2, "tok-dealer1"), "subDealers", "Pier Tile Corner").getAsJsonArray("showroom").size());
        // The sub-dealer object the screen holds is unchanged by the upload and delete refreshes.
        assertEquals(listed, sub.user.toString());
        // A camera photo (the dealer has no position now); a failed delete hides the progress, says why.
        noPosition();
        uploadFromCamera(sub, sub.addDealerImg);
        waitFor(() -> sub.list.getAdapter().getItemCount() == 1 && sub.deallerPB.getVisibility() == View.GONE);
        serverError("api/v2/DeleteFile.php");
        deleteShown(sub, sub.list, 0);
        waitFor(() -> sub.deallerPB.getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP 500"));

        shadowOf(sub).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(sub).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        // For a sub-dealer the edit intent uses the extra key subDealer.
        assertEquals("Pier Tile Corner", ((User) edit.getParcelableExtra("subDealer")).name);

        sub.ddDelete.performClick();
        // Deleting the sub-dealer closes the screen, and only then is the server checked for its
        // absence.
        waitFor(sub::isFinishing);
        assertNull(child(api(2, "tok-dealer1"), "subDealers", "Pier Tile Corner"));
    }

    @Test
    public void managerAddsADealerAtTheLocationPickedOnTheFullMap() throws Exception {
        ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
        profile.findViewById(R.id.addDealler).performClick();
        final AddDeallerActivity add = next(profile, AddDeallerActivity.class);
        GoogleMap map = mapOf(add);
        type(add, R.id.regDLogin, "coast");
        type(add, R.id.regDPass, "pw");
        type(add, R.id.regDName, "Coastline Tile");
        type(add, R.id.regDEmail, "hi@coastline.test");

        add.setLocation.performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // setup runs the whole lifecycle, so the picker's map fragment is attached and can deliver
        // mMap.
        MapsSetLocationActivity pick = Robolectric.buildActivity(MapsSetLocationActivity.class, request.intent).setup().get();
        waitFor(() -> pick.mMap != null);
        pick.mMap.performMapClick(new LatLng(33.9, -118.1));
        // A single map click both chooses the point and finishes the picker.
        assertTrue(pick.isFinishing());
        // The picker's result is handed back to the add screen by hand, using the picker's own
        // result code and intent.
        shadowOf(add).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The returned point must be drawn as a marker on the add screen's own map.
        assertTrue(markerAt(map, 33.9, -118.1));

        add.btnReg.performClick();
        waitFor(add::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Dealer Coastline Tile has been added"));
        JsonObject dealer = child(api(1, "tok-manager"), "dealers", "Coastline Tile");
        assertEquals("coast", dealer.get("login").getAsString());
        // The saved lat and lng are the map click's values, not a geocoded address.
        assertEquals(33.9, dealer.get("lat").getAsDouble(), 1e-9);
        assertEquals(-118.1, dealer.get("lng").getAsDouble(), 1e-9);
    }

    @Test
    public void addingADealerWithATakenLoginShowsTheServersMessage() throws Exception {
        ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
        profile.findViewById(R.id.addDealler).performClick();
        AddDeallerActivity add = next(profile, AddDeallerActivity.class);
        type(add, R.id.regDLogin, "dealer2");
        type(add, R.id.regDPass, "pw");
        type(add, R.id.regDName, "Second Eastside");
        add.btnReg.performClick();
        // The test waits for this exact message, which comes from the server; the screen must stay
        // open afterwards.
        waitFor(() -> "Login dealer2 is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!add.isFinishing());
    }

    @Test
    public void aNewerAddressCancelsTheEarlierLookup() throws Exception {
        // The lookup of "Los Angeles" is answered late; by then "Chicago" has replaced it.
        AndroidNetworking.initialize(RuntimeEnvironment.getApplication(), new OkHttpClient.Builder().addInterceptor(chain -> {
            // Only the Los Angeles lookup is held back by 500 ms, so its reply arrives after
            // Chicago's.
            if ("Los Angeles".equals(chain.request().url().queryParameter("address"))) pause(500);
            return chain.proceed(chain.request());
        }).build());
        // The interceptor replaces the app's networking client, and the finally block puts the
        // default one back even if an assertion fails, so later tests are not slowed down.
        try {
            ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
            profile.findViewById(R.id.addDealler).performClick();
            AddDeallerActivity add = next(profile, AddDeallerActivity.class);
            laterAddressWins(mapOf(add), add.regAddress);

            DeallerDetailsActivity own = next(signIn("dealer1", "secret"), DeallerDetailsActivity.class);
            own.addSubDealer.performClick();
            AddSubDealerActivity sub = next(own, AddSubDealerActivity.class);
            // The add-sub-dealer screen must cancel the earlier lookup in the same way as the
            // add-dealer screen.
            laterAddressWins(mapOf(sub), sub.regAddress);
        } finally {
            AndroidNetworking.initialize(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void dealerAddsASubDealerWithItsSwitchesAndPricePercent() throws Exception {
        // The device's geocoder finds no address for the GPS position.
        deviceAt(33.79, -118.19, true);
        DeallerDetailsActivity own = next(signIn("dealer1", "secret"), DeallerDetailsActivity.class);
        own.addSubDealer.performClick();
        final AddSubDealerActivity add = next(own, AddSubDealerActivity.class);
        GoogleMap map = mapOf(add);
        type(add, R.id.regSDLogin, "kids");
        type(add, R.id.regSDPass, "pw");
        type(add, R.id.regSDName, "Harbor Kids Tiles");
        add.regShowDiscount.setChecked(true);
        add.regEnableOrder.setChecked(true);
        add.sAddEnableCustomPrice.setChecked(true);
        // Minus at zero keeps the value at 0%, so it never goes negative.
        add.numberAddMinusAP.performClick();
        assertEquals("0%", add.apAddInput.getText().toString());
        add.numberAddPlusAP.performClick();
        add.numberAddPlusAP.performClick();
        // Two presses of plus from zero give 1.0%, so each step adds 0.5 as the test expects: 0 to
        // 0.5 to 1.0.
        assertEquals("1.0%", add.apAddInput.getText().toString());
        map.performMapClick(new LatLng(33.8, -118.15));
        // A reply that succeeds may come without an errorMessage.
        serverAnswers("api/v2/RegisterSubdealer.php", answer -> {
            answer.remove("errorMessage");
            return answer;
        });

        add.btnReg.performClick();
        waitFor(add::isFinishing);
        JsonObject sub = child(api(2, "tok-dealer1"), "subDealers", "Harbor Kids Tiles");
        assertEquals(1, sub.get("enable_discount").getAsInt());
        // Custom price is on, yet enable_price stays 0, because regEnableOrder and regShowDiscount
        // are the only switches set. The percent goes separately into extra and extra_value.
        assertEquals(0, sub.get("enable_price").getAsInt());
        assertEquals(1, sub.get("enable_order").getAsInt());
        assertEquals(1, sub.get("extra").getAsInt());
        assertEquals(1.0, sub.get("extra_value").getAsDouble(), 1e-9);
        // The point comes from the map click, since the geocoder has no address for the device
        // position.
        assertEquals(33.8, sub.get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void dealersMapDrawsTheRouteToTheChosenDealerAndOpensItsProfile() throws Exception {
        deviceAt(34.0489, -118.2606, true);
        ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
        profile.findViewById(R.id.goToMap).performClick();
        final MapsActivity maps = next(profile, MapsActivity.class);
        waitFor(() -> maps.mMap != null);
        int located = 0;
        for (JsonElement e : api(1, "tok-manager").getAsJsonArray("dealers"))
            if (!e.getAsJsonObject().get("lat").getAsString().isEmpty()) located++;
        assertEquals(located, maps.mMap.getMarkers().size());
        Marker harbor = null;
        for (Marker m : maps.mMap.getMarkers()) if (m.getTitle().equals("Harbor Tile Studio")) harbor = m;
        // A marker's snippet holds the dealer as JSON, and its id, 2, links Harbor's marker to the
        // dealer record.
        assertEquals(2, new com.google.gson.JsonParser().parse(harbor.getSnippet()).getAsJsonObject().get("id").getAsInt());

        harbor.showInfoWindow();
        assertTrue(texts(maps.mMap.getShownInfoWindowView()).contains("2100 Pacific Ave"));
        assertEquals(View.VISIBLE, maps.mapBtnsWrapp.getVisibility());
        maps.deallerRoute.performClick();
        // The route is requested over the network, so the test waits until one polyline has been
        // drawn.
        waitFor(() -> maps.mMap.getPolylines().size() == 1);
        List<LatLng> points = maps.mMap.getPolylines().get(0).getPoints();
        assertEquals(34.0489, points.get(0).latitude, 1e-5);
        // The route starts at the device latitude and ends at Harbor's longitude, -118.1937,
        // checked to 1e-5.
        assertEquals(-118.1937, points.get(points.size() - 1).longitude, 1e-5);
        maps.clearMap.performClick();
        assertEquals(0, maps.mMap.getPolylines().size());

        maps.deallerProfile.performClick();
        DeallerDetailsActivity d = next(maps, DeallerDetailsActivity.class);
        assertEquals("Harbor Tile Studio", d.ddName.getText().toString());
        // The dealer as the dealers list builds it.
        assertEquals("dealer1", d.user.login);
        assertEquals(10, d.user.discount);
        // The profile opened from the map carries the dealer's login, discount and sub-dealer
        // names, so it was built from the full list entry and not from the marker alone.
        assertTrue(d.user.subDealers.contains("Bayside Bath and Kitchen"));
    }

    // ---- helpers

    private static void laterAddressWins(final GoogleMap map, EditText address) throws Exception {
        address.setText("Los Angeles");
        address.setText("Chicago");
        // The Chicago marker at 41.8781, -87.6298 appears first, because the Los Angeles reply is
        // still held back.
        waitFor(() -> markerAt(map, 41.8781, -87.6298));
        // 800 ms is longer than the 500 ms hold, so the stale Los Angeles reply has arrived by
        // now.
        pause(800);
        // Idling runs any callback the late reply posted. If it were not cancelled, it would move
        // the marker away from Chicago.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(markerAt(map, 41.8781, -87.6298));
    }

    static GoogleMap mapOf(FragmentActivity a) throws Exception {
        // A one-element array lets the callback lambda store the map, because a local variable
        // captured by a lambda cannot be reassigned.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers the map through its callback, so the method waits until the
        // callback has stored it.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The InterruptedException is rethrown unchecked, so pause can be called from lambdas
            // and from methods that declare no exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * These bytes are the image content the fake gallery supplies, so the tests can compare them
     * with what the server stores.
     */
    static final byte[] PICKED = {(byte) 0xff, (byte) 0xd8, 1, 2};

    static byte[] served(String url) throws Exception {
        // A fresh OkHttpClient fetches the URL outside the app's networking setup and reads the
        // whole body, so the bytes can be compared directly.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** Taps the add-image button, chooses Gallery and picks PICKED there. */
    static void uploadFromGallery(Activity screen, View addButton) {
        // Pending main-thread work runs first, so the button's visibility reflects the finished
        // screen state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, addButton.getVisibility());
        addButton.performClick();
        // The positive button chooses Gallery, and the negative button used by uploadFromCamera
        // chooses Camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // nanoTime makes each URI unique, so a second upload in the same test never meets an
        // earlier registration.
        Uri image = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // Opening this URI through the resolver yields the PICKED bytes.
        shadowOf(screen.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(PICKED));
        // The pick result arrives with RESULT_OK and the URI as its data, as a real gallery would
        // return it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Taps the add-image button, chooses Camera and takes a photo, which comes as a Bitmap extra. */
    static void uploadFromCamera(Activity screen, View addButton) {
        addButton.performClick();
        // Unlike uploadFromGallery, the button's visibility is not checked first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A 4 by 4 bitmap is enough for the camera path, which receives the photo as the data
        // extra and not as a file.
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** Opens the thumbnail at position in the zoom popup and deletes it there. */
    static void deleteShown(Activity screen, RecyclerView thumbs, int position) throws Exception {
        // The thumbnail at position must be laid out before it can be tapped, and rows appear only
        // after the adapter binds them.
        waitFor(() -> thumbs.getChildCount() > position);
        thumbs.getChildAt(position).findViewById(R.id.ddProdImg).performClick();
        // Idling lets the zoom popup open, so its delete button is shown before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.prodImgDelete).performClick();
        // The positive button confirms the delete. The caller then waits for the list and the
        // progress bar to settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
