/*
 * Drives the app's account screens end to end under Robolectric against the API stub that AppTest
 * starts: sign-in, refused sign-in, password reset, sign-up with map marker placement, profile
 * navigation and editing, deletion of dealers and sub-dealers, and logout from each profile kind.
 * Each test builds activities, types into fields and clicks. Then waitFor pumps the main looper
 * until the asynchronous answer shows up in a toast, a dialog, a singleton or the stub's own data.
 * Moves between screens are followed with next, which consumes the last started intent, so each
 * next must follow the click that started that screen. Answers changed through serverAnswers or
 * noPosition hold only until the test ends.
 */
package com.talbevik.app.talbevik;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.fragment.FragmentSignUp;
import com.talbevik.app.talbevik.http.HttpService;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void loginStoresTheUserFetchesTheBadgeAndOpensTheDealerProfile() throws Exception {
        // setup() runs create, start and resume, so the views can be found right away.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TabLayout tabs = login.findViewById(R.id.tabs);
        assertEquals("LOGIN", tabs.getTabAt(0).getText());
        assertEquals("SIGN UP", tabs.getTabAt(1).getText());
        type(login, R.id.loginLogin, "dealer1");
        type(login, R.id.loginPass, "secret");
        // The click sends the sign-in request, and its answer arrives on another thread.
        login.findViewById(R.id.button).performClick();
        // The cart holds 5 products and 2 samples.
        waitFor(() -> "7".equals(CacheSingletone.getInstance().getCache("cartTotal")));
        User user = UserSingleton.getInstance().getUser();
        assertEquals("dealer", user.type);
        assertEquals("tok-dealer1", user.token);
        // The sign-in screen closes itself once it has opened the profile.
        assertTrue(login.isFinishing());
        // next fails unless the last started intent targets the dealer profile, which proves a
        // dealer sign-in routes there.
        DeallerDetailsActivity details = next(login, DeallerDetailsActivity.class);
        assertEquals("Harbor Tile Studio", details.ddName.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyLoginTheFormsToast() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both fields are empty, and the toast is asserted with no waitFor, so this check happens
        // on the screen before any request.
        login.findViewById(R.id.button).performClick();
        assertEquals("Заполните поля", ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginLogin, "dealer1");
        type(login, R.id.loginPass, "wrong");
        login.findViewById(R.id.button).performClick();
        // This text comes from the server's answer, so the test waits for it rather than asserting
        // at once.
        waitFor(() -> "Incorrect login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSingleton.getInstance().getUser());
        // A refused sign-in leaves the screen open and stores no user.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void loginLeftWhileRunningWithoutPositionOrCartDataStillSignsIn() throws Exception {
        // A user with no location comes back with JSON null lat and lng.
        serverAnswers("api/v2/Login.php", answer -> {
            // The user sits as the first element of the answer's data array.
            JsonObject u = answer.getAsJsonArray("data").get(0).getAsJsonObject();
            u.add("lat", JsonNull.INSTANCE);
            u.add("lng", JsonNull.INSTANCE);
            return answer;
        });
        // A one-element array lets the lambda set the flag from the stub's thread.
        final boolean[] served = {false};
        serverAnswers("api/v2/GetCart.php", answer -> {
            // With data removed, the cart answer carries no counts at all.
            answer.remove("data");
            served[0] = true;
            return answer;
        });
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        type(c.get(), R.id.loginLogin, "dealer1");
        type(c.get(), R.id.loginPass, "secret");
        c.get().findViewById(R.id.button).performClick();
        // The screen is torn down right after the click, so the answers arrive with no live
        // activity. The asserts show the sign-in still completes.
        c.pause().stop().destroy();
        // served only says GetCart was answered, not that the app's callback has run on the main
        // thread.
        waitFor(() -> served[0]);
        // Thirty rounds of a 10 ms sleep and a looper idle, about 300 ms in all, give the posted
        // callbacks time to run after the answer.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("dealer", UserSingleton.getInstance().getUser().type);
        // A JSON null position stays null in the stored user rather than becoming 0.
        assertNull(UserSingleton.getInstance().getUser().lat);
        // With no cart data, the cached total is the empty string, as it is after logout.
        assertEquals("", CacheSingletone.getInstance().getCache("cartTotal"));
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPass).performClick();
        // The reset link has to open ForgotPassActivity, or next fails.
        ForgotPassActivity forgot = next(login, ForgotPassActivity.class);
        type(forgot, R.id.forgot_pass, "orders@harbortile.test");
        forgot.findViewById(R.id.button).performClick();
        // The server echoes the typed address back in its message.
        waitFor(() -> "Password reset instructions have been sent to orders@harbortile.test"
                .equals(ShadowToast.getTextOfLatestToast()));
        // A server error, or a failure that carries no message, hides the progress bar.
        serverError("api/v2/FogetPassword.php");
        forgot.findViewById(R.id.button).performClick();
        // On a server error the toast starts with the HTTP status, and the progress bar is hidden
        // again.
        waitFor(() -> forgot.loginPB.getVisibility() == View.GONE && ShadowToast.getTextOfLatestToast().startsWith("HTTP 500"));
        // Swaps the app's shared HTTP service for one whose interceptor throws IOException on
        // every call, so the request fails before it reaches any server.
        MMApp.httpService = new Retrofit.Builder().baseUrl(MMApp.apiBaseUrl).addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(chain -> { throw new IOException(); }).build()).build().create(HttpService.class);
        forgot.findViewById(R.id.button).performClick();
        // An IOException with no message has just its class name as its text, and that text is
        // what the toast shows.
        waitFor(() -> forgot.loginPB.getVisibility() == View.GONE && "java.io.IOException".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The device's geocoder finds this address for any position. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Robolectric uses this shadow in place of the real lookup. It ignores the position and
         * max and always returns the one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, "800 S Figueroa St, Los Angeles, CA");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void signUpSendsTheMarkersPositionFromGpsMapTapOrTypedAddress() throws Exception {
        deviceAt(34.0489, -118.2606, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TabLayout) login.findViewById(R.id.tabs)).getTabAt(1).select();
        // The sign-up page lives as a fragment inside the sign-in activity.
        final FragmentSignUp signUp = login.getSignUpFragment();
        // The map is created asynchronously, so mapOf waits for its callback.
        final GoogleMap map = mapOf((MapView) signUp.getView().findViewById(R.id.map));
        // The map asks for the location permission through the login screen, which hands the
        // answer on to the sign-up page.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // GPS -> Geocoder fills the address, whose geocode (Los Angeles) moves the marker.
        assertEquals("800 S Figueroa St, Los Angeles, CA", signUp.regAddress.getText().toString());
        // The geocoded point for the address differs from the GPS point, which shows the marker
        // follows the address lookup. markerAt also requires exactly one marker, so the old marker
        // was replaced, not added to.
        waitFor(() -> markerAt(map, 34.0522, -118.2437));
        // Robolectric records permission requests without answering them. The grant is set on the
        // shadow application, and the result is then delivered by hand with the request code the
        // app used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the map shows the my-location layer, and the marker moves to the device's
        // own fix.
        assertTrue(map.isMyLocationEnabled());
        assertTrue(markerAt(map, 34.0489, -118.2606));

        // A tap on the map moves the single marker to the tapped point.
        map.performMapClick(new LatLng(33.5, -117.5));
        assertTrue(markerAt(map, 33.5, -117.5));
        // Typing an address triggers a geocode, and its result moves the marker asynchronously.
        signUp.regAddress.setText("Chicago");
        waitFor(() -> markerAt(map, 41.8781, -87.6298));

        signUp.regName.setText("Lakeside Tiles");
        signUp.regEmail.setText("hi@lakeside.test");
        signUp.btnReg.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Thank you"));
        // The new dealer appears in the dealers list of the manager, user 1, with a pending
        // status.
        JsonObject added = child(api(1, "tok-manager"), "dealers", "Lakeside Tiles");
        assertEquals("pending", added.get("status").getAsString());
        assertEquals(41.8781, added.get("lat").getAsDouble(), 1e-6);
        assertEquals(-87.6298, added.get("lng").getAsDouble(), 1e-6);
        // After a successful sign-up the app restarts the sign-in screen.
        next(login, LoginActivity.class);
        // A refused sign-up shows the server's message and keeps the form.
        signUp.regEmail.setText("");
        shadowOf(login).clearNextStartedActivities();
        signUp.btnReg.performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // failing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Name and email are required"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void managerProfileOpensItsScreens() throws Exception {
        // signIn returns the sign-in screen, and a manager's sign-in opens ProfileActivity from
        // it.
        ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
        assertEquals("Mara Lindqvist", profile.profName.getText().toString());
        assertEquals("800 S Figueroa St", profile.profAddress.getText().toString());
        profile.findViewById(R.id.addDealler).performClick();
        // Each startedClass call consumes one started intent, so the clicks and checks must
        // alternate as they do here.
        assertEquals("AddDeallerActivity", startedClass(profile));
        profile.findViewById(R.id.deallers).performClick();
        assertEquals("DealersActivity", startedClass(profile));
        profile.findViewById(R.id.orders).performClick();
        Intent orders = shadowOf(profile).getNextStartedActivity();
        assertEquals(OrdersActivity.class.getName(), orders.getComponent().getClassName());
        // The orders screen receives the signed-in manager, id 1, as a parcelable extra.
        assertEquals(1, ((User) orders.getParcelableExtra("user")).id);
        profile.findViewById(R.id.goToMap).performClick();
        assertEquals("MapsActivity", startedClass(profile));
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        assertEquals("EditProfileActivity", startedClass(profile));
    }

    @Test
    public void ownProfileEditSavesPhoneAndEmailInTheirFields() throws Exception {
        ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        // The edit form is prefilled from the stored user.
        assertEquals("213-555-0100", edit.phone.getText().toString());
        edit.phone.setText("213-555-0199");
        edit.email.setText("mara@west.test");
        edit.addr.setText("Suite \"B\", 12 Pier Rd\\2");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(() -> "Your profile has been updated".equals(dialogMessage()));
        // Reads the saved fields back from the server, not from the app.
        JsonObject stored = api(1, "tok-manager");
        assertEquals("213-555-0199", stored.get("phone").getAsString());
        assertEquals("mara@west.test", stored.get("email").getAsString());
        User me = UserSingleton.getInstance().getUser();
        assertEquals("213-555-0199", me.phone);
        assertEquals("Suite \"B\", 12 Pier Rd\\2", me.address);
        // The password and token travel in the request's body, not in its logged URL.
        okhttp3.Request sent = MMApp.httpService.editUser(1, "tok-manager", "", "new-pass", "", "", "", "").request();
        assertEquals("POST", sent.method());
        assertNull(sent.url().queryParameter("pass"));
        assertNull(sent.url().queryParameter("token"));
        // The refreshed user keeps the position it had.
        assertEquals(34.0489, me.lat, 1e-6);
        // From now on GetUser answers with no position, so the second save's refresh must store a
        // null latitude.
        noPosition();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(() -> UserSingleton.getInstance().getUser().lat == null);
    }

    @Test
    public void managerEditsADealerAndDeletesIt() throws Exception {
        EditProfileActivity edit = editScreen(dealerSeenByManager("Eastside Mosaic Gallery"));
        // The dealer's login is filled into the edit form.
        assertEquals("dealer2", edit.login.getText().toString());
        assertEquals("5", edit.discount.getText().toString());
        edit.phone.setText("626-555-0199");
        edit.email.setText("sales@eastside.test");
        // An emptied discount field saves as 0.
        edit.discount.setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(() -> "Eastside Mosaic Gallery has been updated".equals(dialogMessage()));
        JsonObject dealer = child(api(1, "tok-manager"), "dealers", "Eastside Mosaic Gallery");
        assertEquals("626-555-0199", dealer.get("phone").getAsString());
        assertEquals("sales@eastside.test", dealer.get("email").getAsString());
        assertEquals(0, dealer.get("discount").getAsInt());

        // A discount of 0 shows as "0", so the dealer saves again.
        EditProfileActivity again = editScreen(dealerOf(Robolectric.buildActivity(DealersActivity.class).setup().get(), "Eastside Mosaic Gallery"));
        // A stored discount of 0 shows as "0", not as an empty field.
        assertEquals("0", again.discount.getText().toString());
        shadowOf(again).clickMenuItem(R.id.action_save);
        // The dialog from the first save would already match its message, so this save waits on
        // the progress bar instead.
        waitFor(() -> again.editPB.getVisibility() == View.GONE);
        deleteOn(again);
        // A successful delete returns to the manager's profile.
        next(again, ProfileActivity.class);
        // The deleted dealer drops out of the signed-in user's dealers once the user is refreshed.
        waitFor(() -> !UserSingleton.getInstance().getUser().dealers.contains("Eastside Mosaic Gallery"));
    }

    @Test
    public void dealerDeletesASubDealerOnItsEditScreen() throws Exception {
        // Creates the sub-dealer through the app's HTTP service as dealer1, user 2, and sends it
        // synchronously with execute(), bypassing the UI.
        MMApp.httpService.registrationSubDealerFromDealer("dock", "pw", "Dock Tiles", "", "", "", "", "", "", "", "", "",
                2, "tok-dealer1", 0, 0, 0, 33.7, -118.2, 0, "0").execute();
        deleteOn(subDealerEdit("Dock Tiles"));
        waitFor(() -> !UserSingleton.getInstance().getUser().subDealers.contains("Dock Tiles"));
    }

    @Test
    public void dealerEditsItsSubDealersSwitchesAndPrice() throws Exception {
        EditProfileActivity edit = subDealerEdit("Bayside Bath and Kitchen");
        // The edit screen starts from the sub-dealer's stored settings: discount shown, and an
        // extra of 15 shown with one decimal and a percent sign.
        assertTrue(edit.sdEditShowDiscount.isChecked());
        assertEquals("15.0%", edit.apInput.getText().toString());
        edit.email.setText("bath@bayside.test");
        edit.sdEditShowPrice.setChecked(false);
        edit.numberPlusAP.performClick();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(() -> "Bayside Bath and Kitchen has been updated".equals(dialogMessage()));
        JsonObject stored = child(api(2, "tok-dealer1"), "subDealers", "Bayside Bath and Kitchen");
        assertEquals("bath@bayside.test", stored.get("email").getAsString());
        // The phone was not edited, so the save keeps its stored value.
        assertEquals("562-555-0140", stored.get("phone").getAsString());
        // The unchecked price switch is stored as 0.
        assertEquals(0, stored.get("enable_price").getAsInt());
        assertEquals(15.5, stored.get("extra_value").getAsDouble(), 1e-9);
        edit.apInput.setText("");
        // An emptied field confirmed with Done falls back to 0 and shows as "0%".
        edit.apInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("0%", edit.apInput.getText().toString());
    }

    @Test
    public void logoutFromEachProfileClearsTheUserAndOpensLogin() throws Exception {
        // Each row holds the login, the profile screen that login opens, and that screen's logout
        // button.
        Object[][] profiles = {{"manager", ProfileActivity.class, R.id.manageLogout},
                {"dealer1", DeallerDetailsActivity.class, R.id.ddLogout},
                {"subdealer", SubDealerDetailsActivity.class, R.id.ddLogout}};
        for (Object[] p : profiles) {
            @SuppressWarnings("unchecked")
            Activity screen = next(signIn((String) p[0], "secret"), (Class<Activity>) p[1]);
            // Waits for the cart total to be filled, so the empty value checked after logout
            // proves the logout cleared it.
            waitFor(() -> !CacheSingletone.getInstance().getCache("cartTotal").equals(""));
            screen.findViewById((Integer) p[2]).performClick();
            assertNull(UserSingleton.getInstance().getUser());
            assertEquals("", CacheSingletone.getInstance().getCache("cartTotal"));
            // Logout opens the sign-in screen, and next consumes that intent before the next round
            // signs in.
            next(screen, LoginActivity.class);
        }
    }

    // ---- helpers

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The device knows its position; with granted the app may read it. */
    static void deviceAt(double lat, double lng, boolean granted) {
        // The permission is granted only on request. Otherwise the app must ask for it.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        // The fix is timestamped now, rather than at time 0.
        loc.setTime(System.currentTimeMillis());
        // The provider is enabled and given this fix as its last known location, so a query for
        // the last GPS position returns it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    static GoogleMap mapOf(MapView view) throws Exception {
        // A one-element array lets the callback hand the map out of the lambda.
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The map's only marker is at lat/lng. */
    static boolean markerAt(GoogleMap map, double lat, double lng) {
        // True only when there is exactly one marker, within 1e-6 degrees of the given point.
        List<Marker> markers = map.getMarkers();
        return markers.size() == 1 && Math.abs(markers.get(0).getPosition().latitude - lat) < 1e-6
                && Math.abs(markers.get(0).getPosition().longitude - lng) < 1e-6;
    }

    /** Until the test ends, GetUser answers JSON null lat and lng, as for a user with no position. */
    static void noPosition() {
        // Same change as the sign-in test's, but applied to GetUser. restoreAnswers undoes it
        // after the test.
        serverAnswers("api/v2/GetUser.php", answer -> {
            JsonObject u = answer.getAsJsonArray("data").get(0).getAsJsonObject();
            u.add("lat", JsonNull.INSTANCE);
            u.add("lng", JsonNull.INSTANCE);
            return answer;
        });
    }

    /** The user as the stand-in's GetUser now gives it. */
    static JsonObject api(int id, String token) throws Exception {
        // The call runs synchronously, and the user is the first element of data.
        JsonObject body = MMApp.httpService.getUser(id, token).execute().body();
        return body.get("data").getAsJsonArray().get(0).getAsJsonObject();
    }

    /** The entry of list (dealers / subDealers) with that name, or null. */
    static JsonObject child(JsonObject user, String list, String name) {
        // A linear scan by name that returns the first match, or null when there is none.
        for (JsonElement e : user.getAsJsonArray(list))
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        return null;
    }

    static String startedClass(Activity from) {
        // Fails through assertNotNull when nothing was started since the last read.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        // The short class name is relative to the app's package, for example ".ProfileActivity",
        // and removing the dot leaves "ProfileActivity".
        return i.getComponent().getShortClassName().replace(".", "");
    }
    /** Signs the manager in and opens the dealer from its dealers list. */
    static DeallerDetailsActivity dealerSeenByManager(String name) throws Exception {
        ProfileActivity profile = next(signIn("manager", "secret"), ProfileActivity.class);
        // The dealers list opens as DealersActivity, and next checks that.
        profile.findViewById(R.id.deallers).performClick();
        return dealerOf(next(profile, DealersActivity.class), name);
    }

    static DeallerDetailsActivity dealerOf(DealersActivity dealers, String name) throws Exception {
        // The tap goes to the row's deallerWrap view, where the row handles taps.
        row(dealers.list, name).findViewById(R.id.deallerWrap).performClick();
        return next(dealers, DeallerDetailsActivity.class);
    }

    /** Signs dealer1 in and opens the edit screen of its sub-dealer with that name. */
    static EditProfileActivity subDealerEdit(String name) throws Exception {
        // A dealer's sign-in opens its own profile, and from there its sub-dealers list.
        DeallerDetailsActivity own = next(signIn("dealer1", "secret"), DeallerDetailsActivity.class);
        own.ddSubDealers.performClick();
        SubDealersActivity list = next(own, SubDealersActivity.class);
        row(list.list, name).findViewById(R.id.deallerWrap).performClick();
        return editScreen(next(list, SubDealerDetailsActivity.class));
    }

    static EditProfileActivity editScreen(Activity profile) {
        // The edit menu item starts EditProfileActivity, and next builds it from that intent.
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        return next(profile, EditProfileActivity.class);
    }

    /** Deletes the edited profile through its Delete button and waits for the answer. */
    static void deleteOn(final EditProfileActivity edit) throws Exception {
        edit.deleteBtn.performClick();
        // The Delete button asks for confirmation in an alert dialog, and the positive button
        // confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The progress bar hides when the delete's answer has been handled.
        waitFor(() -> edit.editPB.getVisibility() == View.GONE);
    }

    /** The message of the dialog shown last, or null. */
    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf gives a plain string even when the message is another CharSequence.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The list's row that shows text. */
    static View row(final ListView list, String text) throws Exception {
        // Rows appear only after the list's data has loaded, so the scan waits for the first
        // child.
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // On failure, the message lists every text the list shows, to help find a misnamed row.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
