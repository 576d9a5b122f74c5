/*
 * Robolectric tests that drive the shop screens through their views: the collection list, product
 * grids, sub-category tabs, the gallery with its zoomable popup, the product filter and plain and
 * advanced search. Each test builds an activity, waits with filled or waitFor until data loaded in
 * the background reaches an adapter, then taps rows fetched by row. Started screens are checked
 * through the shadow's queue of started intents or the inherited next helper. serverAnswers
 * reshapes one endpoint's JSON answer before it is served and serverError makes one endpoint fail,
 * each for a single test.
 */
package com.talbevik.app.talbevik;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.adapter.CollectionAdapter;
import com.talbevik.app.talbevik.adapter.ProductSelectionExpandableAdapter;
import com.talbevik.app.talbevik.custom_views.TouchImageView;
import com.talbevik.app.talbevik.singleton.CacheSingletone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop jobs: collections, product grids, sub-categories, gallery, filter and search. */
public class ShopTest extends AppTest {

    /** The row at pos, scrolled into view. */
    static View row(RecyclerView rv, int pos) {
        // scrollToPosition only requests a layout; idling the main looper runs it, since otherwise
        // an offscreen row has no view holder, findViewHolderForAdapterPosition returns null and
        // reading itemView throws.
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The list once its adapter holds items. */
    static RecyclerView filled(final RecyclerView rv) throws Exception {
        // The adapter is checked for null first because the list exists before its data arrives;
        // the idle afterwards lets the layout bind rows so row and texts can see them.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible, so its views
     * can be found and tapped at once.
     */
    static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void collectionTapOpensGridOrCategoryList() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        RecyclerView list = filled((RecyclerView) shop.findViewById(R.id.collectionsList));
        // The category answer is cached under "httpCat", so finding a collection name there shows
        // the list was built from that response.
        assertTrue(CacheSingletone.getInstance().getCache("httpCat").contains("Glass Mosaics"));

        row(list, 0).findViewById(R.id.listTypeImage).performClick(); // Glass Mosaics, no children
        // A collection without children goes straight to the product grid, carrying its name as
        // collName and its category id as catId.
        Intent grid = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductsGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("Glass Mosaics", grid.getStringExtra("collName"));
        assertEquals(10, grid.getIntExtra("catId", 0));

        row(list, 1).findViewById(R.id.listTypeImage).performClick(); // Natural Stone, has children
        // A collection with children opens the sub-category list instead, titled with the
        // collection's name.
        CategoryListActivity cats = next(shop, CategoryListActivity.class);
        assertEquals(20, cats.getIntent().getIntExtra("catId", 0));
        assertEquals("Natural Stone", cats.getTitle().toString());
    }

    @Test
    public void drawerAndCollectionsServeTheirOwnScreen() throws Exception {
        // Signing in can leave started intents queued; the loop below drains the application's
        // queue so that next(shop, …) later sees only the intent from the Profile tap.
        signIn("subdealer", "secret");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        RecyclerView list = filled((RecyclerView) shop.findViewById(R.id.collectionsList));
        // Another shop screen and the about screen, opened and closed, leave nothing behind.
        Robolectric.buildActivity(ShopActivity.class).setup().destroy();
        Robolectric.buildActivity(AboutActivity.class).setup().destroy();
        // mAct is compared by identity, so any later shop instance taking over the shared adapter
        // would fail this check.
        assertSame(shop, ((CollectionAdapter) list.getAdapter()).mAct);
        // The shop's drawer sends a sub-dealer's Profile to the sub-dealer page (the about
        // screen's sends it to the dealer page).
        row(shop.drawerMenu, 4).performClick();
        next(shop, SubDealerDetailsActivity.class);
    }

    @Test
    public void collectionGridOpensProductByCode() throws Exception {
        // These are the same extras a collection tap sends; catId 30 selects the Metal Accents
        // category.
        ProductsGridActivity act = start(ProductsGridActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductsGridActivity.class)
                .putExtra("collName", "Metal Accents").putExtra("catId", 30));
        RecyclerView grid = filled((RecyclerView) act.findViewById(R.id.productsGrid));
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(texts(grid).containsAll(Arrays.asList("MT-301", "Copper Penny Round")));

        // Row 1 is the second product, and the details screen receives its code as productId
        // rather than a numeric id.
        row(grid, 1).performClick();
        ProductDetailsActivity det = next(act, ProductDetailsActivity.class);
        assertEquals("MT-302", det.getIntent().getStringExtra("productId"));
    }

    @Test
    public void subCategoryOpensItsTabOfProducts() throws Exception {
        CategoryListActivity cats = start(CategoryListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class)
                .putExtra("collName", "Natural Stone").putExtra("catId", 20));
        RecyclerView list = filled((RecyclerView) cats.findViewById(R.id.categoryList));
        assertEquals(Arrays.asList("Marble", "Travertine"), texts(list));

        // Tapping Travertine, row 1, must open the tab grid with the tab at the same index already
        // selected.
        row(list, 1).performClick();
        ProductsTabGridActivity tabs = next(cats, ProductsTabGridActivity.class);
        // The 200 ms idle lets the pager settle on the tab given by the intent and attach its page
        // fragments.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TabLayout tl = (TabLayout) tabs.findViewById(R.id.tabs);
        assertEquals(2, tl.getTabCount());
        ViewPager vp = (ViewPager) tabs.findViewById(R.id.prodViewPager);
        assertEquals(1, vp.getCurrentItem());
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this tag finds the fragment for position 1.
        List<String> shown = texts(tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.prodViewPager + ":1").getView());
        assertTrue(shown.toString(), shown.contains("TR-211"));
        // The tab of the page shown is the selected one, so a tap on the first moves back.
        tl.getTabAt(0).select();
        assertEquals(0, vp.getCurrentItem());
    }

    @Test
    public void galleryOpensDetailsAndZoomsAtTheTappedImage() throws Exception {
        // The last pool image comes without a caption.
        serverAnswers("api/v2/GetGallery.php", answer -> {
            // Gallery entry 2 is the pool set and image 3 its fourth picture; the text key is
            // removed outright, so the missing-field case is what gets tested.
            JsonArray imgs = answer.getAsJsonObject("data").getAsJsonArray("gallery").get(2).getAsJsonObject().getAsJsonArray("imgs");
            imgs.get(3).getAsJsonObject().remove("text");
            return answer;
        });
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ((TabLayout) shop.findViewById(R.id.tabs)).getTabAt(1).select();
        // The gallery grid sits behind the shop's second tab, index 1.
        RecyclerView grid = filled((RecyclerView) shop.findViewById(R.id.galleryGrid));
        assertEquals(3, grid.getAdapter().getItemCount());

        // The details screen takes its title from the tapped gallery entry.
        row(grid, 2).findViewById(R.id.galleryImg).performClick();
        GalleryDetailsActivity det = next(shop, GalleryDetailsActivity.class);
        assertEquals("Pools and Outdoor", det.getTitle().toString());
        RecyclerView imgs = filled((RecyclerView) det.findViewById(R.id.gallDetGrid));
        assertEquals(4, imgs.getAdapter().getItemCount());
        // The popup stays hidden until an image in the details grid is tapped.
        assertEquals(View.GONE, det.findViewById(R.id.gallPopup).getVisibility());

        row(imgs, 1).findViewById(R.id.gallDetImg).performClick();
        assertEquals(View.VISIBLE, det.findViewById(R.id.gallPopup).getVisibility());
        ViewPager vp = (ViewPager) det.findViewById(R.id.gallPopupVP);
        // Pages are tagged "gall-<position>", and the 100 ms idle lets the pager move to the
        // tapped image, position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, vp.getCurrentItem());
        View page = vp.findViewWithTag("gall-1");
        assertTrue(texts(page).contains("Walnut Travertine Square"));

        // A double tap zooms the image in.
        final TouchImageView img = (TouchImageView) page.findViewById(R.id.gallDetPopupImg);
        // Picasso batches its results on a delay, so the clock must move.
        for (int i = 0; i < 100 && (img.getDrawable() == null || img.getWidth() == 0); i++) {
            // Each pass advances the looper clock 50 ms and sleeps 10 ms of real time for the
            // image load; after at most 100 passes the test goes on, with the image drawn and laid
            // out or not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Two taps at the view's centre, each 50 ms long and starting 150 ms apart, fall inside
        // the platform's default double-tap timeout of 300 ms.
        long t = SystemClock.uptimeMillis();
        float x = img.getWidth() / 2f, y = img.getHeight() / 2f;
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // The test takes a MATRIX scale type as the sign that the view has zoomed.
        assertEquals(ImageView.ScaleType.MATRIX, img.getScaleType());

        // The close button hides the whole popup again.
        det.findViewById(R.id.gallPopupClose).performClick();
        assertEquals(View.GONE, det.findViewById(R.id.gallPopup).getVisibility());

        // The image without a caption opens with the caption area hidden.
        row(imgs, 3).findViewById(R.id.gallDetImg).performClick();
        // The idle lets the pager move to position 3 so its page, tagged "gall-3", exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, vp.findViewWithTag("gall-3").findViewById(R.id.gallDetPopupTextWrap).getVisibility());
    }

    @Test
    public void shopShowsTheCategoryFailureAndAnEmptyGalleryWithoutData() throws Exception {
        // Categories fail with a server error while the gallery answer has its data replaced by an
        // empty string; the one-element array lets the lambda set the flag from inside.
        serverError("api/v2/GetCategory.php");
        final boolean[] served = {false};
        serverAnswers("api/v2/GetGallery.php", answer -> {
            answer.addProperty("data", "");
            served[0] = true;
            return answer;
        });
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ((TabLayout) shop.findViewById(R.id.tabs)).getTabAt(1).select();
        // String.valueOf turns a missing toast into "null", so the check is false rather than
        // throwing until the error toast shows.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("HTTP 500"));
        // The collections progress bar must be hidden after the failure, not left spinning.
        assertEquals(View.GONE, shop.findViewById(R.id.collPB).getVisibility());
        waitFor(() -> served[0]);
        // After the gallery answer is served, 30 rounds of a 10 ms sleep and a looper idle give
        // the response time to reach the main thread before the empty grid is checked.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ((RecyclerView) shop.findViewById(R.id.galleryGrid)).getAdapter().getItemCount());
    }

    /** The first view under root that shows the text, or null. */
    static View withText(View root, String text) {
        // Depth-first, children in order, exact text match; check boxes are TextViews, so an
        // option's check box is itself the view returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** Taps the option's check box in the filter group, opened alone. */
    static void check(ExpandableListView lv, int group, String option) {
        // Collapsing every group and opening only the wanted one means withText can only find the
        // option in that group; an option that is not shown makes performClick throw on null.
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) lv.collapseGroup(g);
        lv.expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        withText(lv, option).performClick();
    }

    @Test
    public void filterShowsTheMatchingProductsAndClearEmptiesTheChoice() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ((TabLayout) shop.findViewById(R.id.tabs)).getTabAt(2).select();
        final ExpandableListView lv = (ExpandableListView) shop.findViewById(R.id.prodSelectionExpand);
        // The filter groups load in the background; five groups are expected, and the options used
        // below sit in groups 0, 2 and 3.
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 5);
        ProductSelectionExpandableAdapter adapter = (ProductSelectionExpandableAdapter) lv.getExpandableListAdapter();

        check(lv, 3, "Hexagon");
        // Clear must empty the adapter's styles set at once, while the check box shows unchecked
        // only after an idle rebinds the rows.
        shop.findViewById(R.id.clearFilter).performClick();
        assertTrue(adapter.styles.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) withText(lv, "Hexagon")).isChecked());

        check(lv, 0, "Glass");
        check(lv, 2, "Pool");
        shop.findViewById(R.id.applyFilter).performClick();
        // The filter request runs in the background; peek leaves the intent queued so next can
        // still take it.
        waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        ProductsGridActivity grid = next(shop, ProductsGridActivity.class);
        // The grid learns from the "from" extra that it shows filter results rather than a
        // collection.
        assertEquals("filter", grid.getIntent().getStringExtra("from"));
        RecyclerView rv = filled((RecyclerView) grid.findViewById(R.id.productsGrid));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(texts(rv).containsAll(Arrays.asList("MS-101", "MS-103")));
    }

    @Test
    public void filterWithNoMatchShowsTheServersMessage() throws Exception {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        ((TabLayout) shop.findViewById(R.id.tabs)).getTabAt(2).select();
        final ExpandableListView lv = (ExpandableListView) shop.findViewById(R.id.prodSelectionExpand);
        waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 5);
        // Metal together with Pool matches no product, so the server answers with a message
        // instead of a list.
        check(lv, 0, "Metal");
        check(lv, 2, "Pool");
        shop.findViewById(R.id.applyFilter).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No products match the selected filter"));
        // No grid may open when the filter has no match.
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    @Test
    public void searchAndAdvancedSearchShowTheirResults() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.snText)).setText("glass");
        search.findViewById(R.id.snSearchBtn).performClick();
        SearchResultActivity res = next(search, SearchResultActivity.class);
        RecyclerView rv = filled((RecyclerView) res.findViewById(R.id.searchRResult));
        // A plain search for "glass" gives four products.
        assertEquals(4, rv.getAdapter().getItemCount());
        // Only the category-65 product wears the "new" label.
        for (int i = 0; i < 4; i++) {
            View card = row(rv, i);
            // The product with code NW-651 is the category-65 one, so its card alone shows the
            // label.
            boolean isNew = ((TextView) card.findViewById(R.id.prodCat)).getText().toString().equals("NW-651");
            assertEquals(isNew ? View.VISIBLE : View.GONE, card.findViewById(R.id.newLabel).getVisibility());
        }

        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(1).select();
        ((EditText) search.findViewById(R.id.saMaterial)).setText("marble");
        ((EditText) search.findViewById(R.id.saThickness)).setText("10 mm");
        search.findViewById(R.id.saSearchBtn).performClick();
        // The advanced tab searches by material and thickness and opens a new result screen.
        res = next(search, SearchResultActivity.class);
        rv = filled((RecyclerView) res.findViewById(R.id.searchRResult));
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(texts(rv).containsAll(Arrays.asList("MR-201", "MR-202")));
    }

    @Test
    public void emptySearchGivesTheFragmentsToast() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.snSearchBtn).performClick();
        // Both search tabs use the same toast; reset clears it between them so the second check
        // cannot pass on the first toast.
        assertEquals("Pleace enter search text", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        search.findViewById(R.id.saSearchBtn).performClick();
        assertEquals("Pleace enter search text", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
