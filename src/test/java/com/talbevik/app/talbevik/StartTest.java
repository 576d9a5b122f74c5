/*
 * Robolectric tests of app launch: the splash screen must lead to the shop, whose collection list
 * shows each top-level category of the served catalog. For a signed-in user the splash first
 * refreshes the stored user from the GetUser answer, and it still opens the shop when that request
 * fails. openedShop clears the queue of started intents, launches the splash, waits until an
 * intent is queued and checks that it targets ShopActivity.
 */
package com.talbevik.app.talbevik;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.singleton.UserSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensShopWithTheCollections() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShopActivity shop = next(splash, ShopActivity.class);
        final RecyclerView list = (RecyclerView) shop.findViewById(R.id.collectionsList);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The shop must show its three tabs.
        assertEquals(3, ((android.support.design.widget.TabLayout) shop.findViewById(R.id.tabs)).getTabCount());
        List<String> names = new ArrayList<>();
        // Expected names are every category with parent_id 0 in the catalog the test server
        // serves, so counts and texts follow the data rather than fixed values.
        for (JsonElement c : api.catalog().getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("parent_id").getAsInt() == 0) names.add(c.getAsJsonObject().get("name").getAsString());
        assertEquals(names.size(), list.getAdapter().getItemCount());
        assertTrue(texts(shop.getWindow().getDecorView()).containsAll(names));
    }

    @Test
    public void launcherRefreshesTheSignedInUserThenOpensTheShop() throws Exception {
        signIn("dealer1", "secret");
        // A user with no location comes back with JSON null lat and lng.
        serverAnswers("api/v2/GetUser.php", answer -> {
            // The user is the first element of the data array; nulls replace the location and a
            // new phone number shows whether the stored user was refreshed.
            JsonObject u = answer.getAsJsonArray("data").get(0).getAsJsonObject();
            u.add("lat", JsonNull.INSTANCE);
            u.add("lng", JsonNull.INSTANCE);
            u.addProperty("phone", "310-555-0199");
            return answer;
        });
        openedShop();
        assertEquals("310-555-0199", UserSingleton.getInstance().getUser().phone);
        // JSON null lat must come through as a null field rather than failing the parse.
        assertNull(UserSingleton.getInstance().getUser().lat);

        // A server in trouble leaves the stored user as it was and still opens the shop.
        serverError("api/v2/GetUser.php");
        // With GetUser failing, the phone set by the first launch must survive.
        openedShop();
        assertEquals("310-555-0199", UserSingleton.getInstance().getUser().phone);
    }

    private static void openedShop() throws Exception {
        // Clearing first stops the wait below from passing on an intent left by an earlier launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // peek leaves the intent queued, so the assertion below can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ShopActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
