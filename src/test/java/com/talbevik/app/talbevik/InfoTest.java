/*
 * Robolectric tests for the information side of the app: the about screen with its story, news,
 * tools and contact tabs, the tools screen's catalogue, display option, price book and
 * installation pages, and push notifications that lead to news. The tests build activities with
 * Robolectric, wait for lists the server fills, tap rows or buttons, and then check the next
 * started activity, the fragment in mainFragsContainer, a toast or the URL a WebView loaded. Some
 * tests first reshape one server answer with serverAnswers to reach edge cases such as a catalogue
 * without images or a refused request. Helpers at the end open ToolsActivity on a page, find rows
 * by their text and look up shown fragments.
 */
package com.talbevik.app.talbevik;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.fragment.FragmentAbout;
import com.talbevik.app.talbevik.fragment.FragmentContactUs;
import com.talbevik.app.talbevik.fragment.FragmentNews;
import com.talbevik.app.talbevik.fragment.FragmentPriceList;
import com.talbevik.app.talbevik.fragment.FragmentSubCatalog;
import com.talbevik.app.talbevik.services.FireBaseMessagingService;
import com.talbevik.app.talbevik.services.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static com.talbevik.app.talbevik.CartTest.rebind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppTest {

    @Test
    public void aboutShowsStoryNewsToolsAndContact() throws Exception {
        // setup() runs the activity through create, start and resume, so the pager and its first
        // fragment exist before the assertions; the screen starts on tab 0, the about page.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TabLayout tabs = (TabLayout) about.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) about.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(MMApp.apiBaseUrl + "mobile/about.php", loadedUrl(frag(about, FragmentAbout.class).aboutWebView));

        // NEWS: the list from GetNews; a tap shows the item's text and one row per image.
        tabs.getTabAt(1).select();
        // Selecting a tab must move the pager, so tab index and page index stay equal: tab 1 is
        // page 1.
        assertEquals(1, pager.getCurrentItem());
        final RecyclerView news = frag(about, FragmentNews.class).newsList;
        // The list starts empty and is filled once the news answer arrives, so rows are read only
        // after at least one child is attached.
        waitFor(() -> news.getChildCount() > 0);
        // The expected text is read from api.catalog() rather than written in, so it follows
        // whatever first news item that returns.
        JsonObject first = api.catalog().getAsJsonArray("news").get(0).getAsJsonObject();
        assertEquals(first.get("name").getAsString(), texts(news.getChildAt(0)).get(0));
        news.getChildAt(0).performClick();
        NewsSingleActivity single = next(about, NewsSingleActivity.class);
        assertEquals(first.get("name").getAsString(), single.getTitle().toString());
        assertTrue(texts(single.newsDetailsView).contains(first.get("text").getAsString()));
        // The adapter holds one text row plus one row per image, so a news item with 2 images
        // gives a count of 3.
        assertEquals(first.getAsJsonArray("images").size() + 1, single.adapter.getItemCount());

        // TOOLS: each button opens ToolsActivity on its page.
        tabs.getTabAt(2).select();
        // Idling the main looper lets the pager attach the tools page before its button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        about.findViewById(R.id.btnPriceList).performClick();
        ToolsActivity tools = next(about, ToolsActivity.class);
        // The price list button opens ToolsActivity with the price list fragment placed in
        // mainFragsContainer.
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.mainFragsContainer) instanceof FragmentPriceList);

        // CONTACT US: the contact page in the same WebView layout.
        tabs.getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Contact takes the same WebView path as about, loading the contact page under apiBaseUrl.
        assertEquals(MMApp.apiBaseUrl + "mobile/contact.php", loadedUrl(frag(about, FragmentContactUs.class).contactWebView));
    }

    @Test
    public void catalogueOpensSubCataloguesThenItsPages() throws Exception {
        // The last catalogue comes without images.
        serverAnswers("api/v2/GetNewCatalog.php", answer -> {
            // Index 2 is the third catalogue, and an empty img array is what "without images"
            // means here.
            answer.getAsJsonObject("data").getAsJsonArray("catalogs").get(2).getAsJsonObject().add("img", new JsonArray());
            return answer;
        });
        ToolsActivity tools = tools(0);
        RecyclerView list = waitForList(tools.findViewById(R.id.catalogList));
        // The list has one row per catalogue in the answer.
        assertEquals(api.catalog().getAsJsonArray("catalogs").size(), list.getAdapter().getItemCount());
        // A row recycled for it shows the placeholder, not the first catalogue's cover.
        View row = rebind(list, 0, 2);
        // A second of main-looper time lets any image request posted during the rebind finish, so
        // a stale cover left from item 0 would already show by the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((ImageView) row.findViewById(R.id.catalogImg)).getDrawable() instanceof GradientDrawable);

        // "Collection Brochures" has sub-catalogues: the sub-catalogue page with the Up arrow.
        clickRow(list, "Collection Brochures");
        FragmentSubCatalog sub = (FragmentSubCatalog) tools.getSupportFragmentManager().findFragmentById(R.id.mainFragsContainer);
        // Only the DISPLAY_HOME_AS_UP bit is tested, so other display option bits do not affect
        // the result.
        assertTrue((tools.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Collection Brochures has three sub-catalogue rows.
        assertEquals(3, waitForList(sub.recyclerView).getChildCount());
        // "Metal Brochures" has its own sub-catalogues (tAct must be set for this tap).
        clickRow(sub.recyclerView, "Metal Brochures");
        FragmentSubCatalog subSub = (FragmentSubCatalog) tools.getSupportFragmentManager().findFragmentById(R.id.mainFragsContainer);
        // The second level is a new fragment instance, and both transactions are kept on the back
        // stack, which gives 2 entries.
        assertNotSame(sub, subSub);
        assertEquals(2, tools.getSupportFragmentManager().getBackStackEntryCount());
        clickRow(waitForList(subSub.recyclerView), "Copper Brochure");

        // Details: the pages after the cover, one thumbnail per image; a thumbnail moves the pager.
        CatalogDetailsActivity details = next(tools, CatalogDetailsActivity.class);
        assertEquals("Copper Brochure", details.getTitle().toString());
        // The pager holds the 3 pages after the cover.
        assertEquals(3, details.catalogVP.getAdapter().getCount());
        // Idling lets the thumbnail list lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, details.catalogRV.getChildCount());
        // There are 4 thumbnails and 3 pages, so thumbnail i moves the pager to page i - 1:
        // thumbnail 3 selects page 2.
        details.catalogRV.getChildAt(3).findViewById(R.id.catalogPagerIV).performClick();
        assertEquals(2, details.catalogVP.getCurrentItem());

        // Up goes back one page.
        tools.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Up pops one back stack entry, from 2 to 1, which leaves the first sub-catalogue shown.
        assertEquals(1, tools.getSupportFragmentManager().getBackStackEntryCount());

        // A row tapped once the screen's state is saved, as it goes to the background, still opens.
        ActivityController<ToolsActivity> bg = Robolectric.buildActivity(ToolsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("page", 0)).setup();
        RecyclerView bgList = waitForList(bg.get().findViewById(R.id.catalogList));
        // After pause, stop and saveInstanceState the FragmentManager counts its state as saved,
        // and a plain commit at that point throws IllegalStateException; the tap below must still
        // replace the fragment.
        bg.pause().stop().saveInstanceState(new Bundle());
        clickRow(bgList, "Collection Brochures");
        assertTrue(bg.get().getSupportFragmentManager().findFragmentById(R.id.mainFragsContainer) instanceof FragmentSubCatalog);
    }

    @Test
    public void displayOptionsAndPriceBooksOpenInWebView() throws Exception {
        ToolsActivity options = tools(1);
        clickRow(waitForList(options.findViewById(R.id.doList)), "Floor Display Stand");
        WebViewActivity html = next(options, WebViewActivity.class);
        assertEquals("Floor Display Stand", html.getTitle().toString());
        // Display options hand their HTML to WebViewActivity in the htmlContent extra instead of a
        // URL.
        assertTrue(html.getIntent().getStringExtra("htmlContent").contains("Holds 24 sample boards"));

        ToolsActivity prices = tools(2);
        clickRow(waitForList(prices.findViewById(R.id.priceList)), "Price Book 2024");
        WebViewActivity doc = next(prices, WebViewActivity.class);
        // Price books are PDF files under the server's files path, loaded through a document
        // viewer URL that carries the file address as its url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + api.baseUrl() + "files/price-book-2024.pdf",
                loadedUrl(doc.webViewContainer));
    }

    @Test
    public void displayOptionsRefusedWithoutDataShowTheServersMessage() throws Exception {
        serverAnswers("api/v2/GetDisplayOptions.php", answer -> {
            // With an error status, a message and a null data field, the screen must show
            // errorMessage as a toast instead of reading data.
            answer.addProperty("status", "error");
            answer.addProperty("errorMessage", "No display options");
            answer.add("data", JsonNull.INSTANCE);
            return answer;
        });
        tools(1);
        // The toast appears only after the request returns, so the test waits for its text.
        waitFor(() -> "No display options".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void installationGuideOpensItsZoomableImage() throws Exception {
        ToolsActivity tools = tools(3);
        clickRow(waitForList(tools.findViewById(R.id.installationList)), "Setting mosaic sheets");
        final InstallationDetailsActivity details = next(tools, InstallationDetailsActivity.class);
        assertEquals("Setting mosaic sheets", details.getTitle().toString());
        // The intent carries the full image URL, built from the server base and the
        // img/installation path.
        assertEquals(api.baseUrl() + "img/installation/setting-steps.jpg", details.getIntent().getStringExtra("instImg"));
        // The zoomable view shows the image; Picasso delivers in timed batches, so the clock moves on.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return details.instImg.getDrawable() != null;
        });
    }

    @Test
    public void pushPostsNotificationThatOpensNews() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("type", "news");
        FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);
        // The message carries data of type news plus a notification part with a title and a body.
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("New arrivals", "Sunset and Mist are in")));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the message.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New arrivals", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Sunset and Mist are in", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The tap intent is read back from the notification's PendingIntent and replayed to build
        // AboutActivity, which opens on the news tab, page 1.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap).setup().get();
        ViewPager pager = (ViewPager) about.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        ((TabLayout) about.findViewById(R.id.tabs)).getTabAt(0).select();
        // The pager is not locked on news, so tab 0 still works afterwards.
        assertEquals(0, pager.getCurrentItem());

        // A data-only push posts its notification too, with no title.
        service.onMessageReceived(new RemoteMessage(data, null));
        // Without a notification part the title extra is an empty text; String.valueOf of a null
        // title would give "null", so this check also rules that out.
        assertEquals("", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // The token service takes the refreshed token (it sends it nowhere).
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
    }

    @Test
    public void tappedBackgroundPushForwardsToNewsAndPlainOpenToAbout() throws Exception {
        // The notification a background push shows opens its click_action.
        Intent push = new Intent("BackgroundNotificationHandler").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("type", "news").putExtra("id", "2");
        // The manifest resolves this action, with the default category and the app package, to
        // BackgroundNotificationHandler; this is how the push's click_action reaches it.
        assertEquals(BackgroundNotificationHandler.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(push, 0).activityInfo.name);

        BackgroundNotificationHandler handler = Robolectric.buildActivity(BackgroundNotificationHandler.class, push).setup().get();
        // By the end of setup the handler is already finishing, because it only forwards to
        // another screen.
        assertTrue(handler.isFinishing());
        Intent open = shadowOf(handler).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
        // The push extras arrive as one JSON string in openNews, with type and id kept as strings.
        JsonObject payload = JsonParser.parseString(open.getStringExtra("openNews")).getAsJsonObject();
        assertEquals("news", payload.get("type").getAsString());
        assertEquals("2", payload.get("id").getAsString());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        // That extra alone makes AboutActivity open on the news page.
        assertEquals(1, ((ViewPager) about.findViewById(R.id.viewPager)).getCurrentItem());

        // Without a push payload it just opens the about screen.
        handler = Robolectric.buildActivity(BackgroundNotificationHandler.class).setup().get();
        open = shadowOf(handler).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
        // Started without extras, the handler still opens AboutActivity but adds no openNews.
        assertFalse(open.hasExtra("openNews"));
    }

    // ---- helpers ----

    /** ToolsActivity as FragmentToolsTab opens it. */
    private static ToolsActivity tools(int page) {
        // The tests use these page values: 0 for catalogues, 1 for display options, 2 for price
        // books and 3 for installation guides.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ToolsActivity.class).putExtra("page", page);
        return Robolectric.buildActivity(ToolsActivity.class, i).setup().get();
    }

    private static RecyclerView waitForList(View v) throws Exception {
        final RecyclerView list = (RecyclerView) v;
        // Lists fill asynchronously, so a list with attached children has had its answer bound.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps the row that shows the given name. */
    private static void clickRow(RecyclerView list, String name) {
        // Only attached children are searched, so the row must be laid out on screen; a missing
        // row fails with the texts that were seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                // Idling runs the fragment transaction or activity start that the click posted, so
                // callers can inspect the result right away.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not in " + texts(list));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T frag(AppCompatActivity act, Class<T> cls) {
        // Only the activity's top-level fragments are searched, and the first one of the type is
        // returned; fragments nested in child managers are not found.
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static String loadedUrl(WebView wv) {
        // Robolectric's WebView shadow records the last URL passed to loadUrl, and nothing is
        // fetched.
        return shadowOf(wv).getLastLoadedUrl();
    }
}
