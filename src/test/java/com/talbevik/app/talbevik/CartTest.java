/*
 * Tests the cart screen against the API stub: lines and totals, plus, minus and remove, row
 * rebinding, a signed order placed through the signature screen, and a manager placing its own
 * order or sending the cart to a dealer. Each test first sets the cart on the server with setCart,
 * through plain OkHttp GETs that bypass the app. It then signs in with signInAs and builds
 * CartActivity. Checks read server state back with get, cartData, line and lastOrder. get asserts
 * an empty errorMessage, so any helper request that fails stops the test at once.
 */
package com.talbevik.app.talbevik;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.custom_views.DrawingView;
import com.talbevik.app.talbevik.singleton.CacheSingletone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends AppTest {

    @Test
    public void cartShowsLinesAndTotalsAndEditsThem() throws Exception {
        // dealer1 is user 2: five of MS-101 as products and two of the sample MS-101-S. The -S
        // suffix routes the sample to AddCartSample.
        setCart(2, "tok-dealer1", "MS-101", "5", "MS-101-S", "2");
        // signInAs drains the screens the sign-in opened, so later intent checks see only the
        // cart's.
        signInAs("dealer1");
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Both lists load asynchronously, and each should hold one row.
        waitFor(() -> cart.fragProd.list.getChildCount() == 1 && cart.fragSample.list.getChildCount() == 1);
        TabLayout tabs = cart.findViewById(R.id.tabs);
        // Each tab label carries its count in parentheses.
        assertEquals("PRODUCTS (5)", tabs.getTabAt(0).getText());
        assertEquals("SAMPLES (2)", tabs.getTabAt(1).getText());
        // After a swipe the page's tab is the selected one, so a tap on the other moves back.
        cart.viewPager.setCurrentItem(1);
        // Without the sync, the tab would still count as selected after the swipe, and the tap
        // would not move the pager.
        tabs.getTabAt(0).select();
        assertEquals(0, cart.viewPager.getCurrentItem());
        // 5 x 18 = 90, less the dealer's 10 % = 81, plus samples 2 x 3 = 6.
        assertEquals("7", cart.unitTotal.getText().toString());
        // The undiscounted products total is 5 × 18 = 90.0.
        assertEquals("90.0", cart.totalProducts.getText().toString());
        assertEquals("TOTAL: (Products) -10%", cart.totalProductsDisc.getText().toString());
        assertEquals("81.0", cart.totalProductsDiscPrice.getText().toString());
        assertEquals("6.0", cart.totalSamples.getText().toString());
        // The grand total is 81.0 + 6.0 = 87.0.
        assertEquals("87.0", cart.total.getText().toString());
        assertEquals("7", CacheSingletone.getInstance().getCache("cartTotal"));

        View product = cart.fragProd.list.getChildAt(0);
        assertTrue(texts(product).containsAll(Arrays.asList("MS-101", "$18.0", "$90.0", "5")));
        // Plus raises the product to 6 on the server, and the unit total follows as 8.
        product.findViewById(R.id.numberCartPlus).performClick();
        waitFor(() -> "8".equals(cart.unitTotal.getText().toString()));
        assertEquals("8", CacheSingletone.getInstance().getCache("cartTotal"));
        assertEquals(6, line(cartData(2, "tok-dealer1"), "products", "MS-101").get("product_count").getAsInt());

        // Minus stops at 1.
        View sample = cart.fragSample.list.getChildAt(0);
        // The first minus takes the sample from 2 to 1, so the unit total drops to 7.
        sample.findViewById(R.id.numberCartMinus).performClick();
        waitFor(() -> "7".equals(cart.unitTotal.getText().toString()));
        // The row is looked up again after the refresh, rather than reusing the earlier view.
        sample = cart.fragSample.list.getChildAt(0);
        // At 1, minus leaves the count unchanged, so the test waits on the progress bar, not on a
        // total.
        sample.findViewById(R.id.numberCartMinus).performClick();
        waitFor(() -> cart.cartPB.getVisibility() == View.GONE);
        assertEquals(1, line(cartData(2, "tok-dealer1"), "samples", "MS-101-S").get("product_count").getAsInt());

        cart.fragProd.list.getChildAt(0).findViewById(R.id.removeFromCart).performClick();
        waitFor(() -> cart.fragProd.list.getChildCount() == 0);
        cart.fragSample.list.getChildAt(0).findViewById(R.id.removeFromCart).performClick();
        // With both lines removed, the empty-cart view shows, and the cached total is cleared to
        // "".
        waitFor(() -> cart.cartEmpty.getVisibility() == View.VISIBLE);
        assertTrue(texts(cart.cartEmpty).contains("Your cart is empty"));
        assertEquals("", CacheSingletone.getInstance().getCache("cartTotal"));
        assertEquals(0, cartData(2, "tok-dealer1").get("total_count").getAsInt());
    }

    @Test
    public void recycledRowShowsNoAreaForALineByTheSquareFoot() throws Exception {
        // MT-301 is sold by piece, 0.5 sq.ft each; MS-101 by the square foot.
        setCart(2, "tok-dealer1", "MT-301", "4", "MS-101", "1");
        signInAs("dealer1");
        // A cart with no discount may have JSON null there: no discount row.
        serverAnswers("api/v2/GetCart.php", answer -> {
            answer.getAsJsonObject("data").add("discount", JsonNull.INSTANCE);
            return answer;
        });
        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Both items must be in the adapter, and at least one row laid out, before holders can be
        // found.
        waitFor(() -> cart.fragProd.list.getAdapter().getItemCount() == 2 && cart.fragProd.list.getChildCount() > 0);
        // With a null discount, the whole discount row is hidden.
        assertEquals(View.GONE, cart.cartDiscWrap.getVisibility());
        assertTrue(texts(cart.fragProd.list.getChildAt(0)).contains("2.0 sq ft"));
        // Binds MS-101 into the row that showed MT-301, to check the area text is cleared rather
        // than left over.
        View row = rebind(cart.fragProd.list, 0, 1);
        assertTrue(texts(row).contains("MS-101"));
        assertEquals("", ((TextView) row.findViewById(R.id.cartProdPcs)).getText().toString());
    }

    /** Binds the list's row at position from to the item at to, as a recycled row; returns the row. */
    @SuppressWarnings("unchecked")
    static View rebind(RecyclerView list, int from, int to) {
        // Holds only for a position that is currently laid out. Otherwise the holder is null.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        // Calls the adapter directly, as the RecyclerView would when reusing a row.
        list.getAdapter().onBindViewHolder(holder, to);
        return holder.itemView;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void placedOrderIsSignedAndEmptiesTheCart() throws Exception {
        // dealer2 is user 3, with two of MR-201 in its cart.
        setCart(3, "tok-dealer2", "MR-201", "2");
        signInAs("dealer2");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitFor(() -> cart.cartPB.getVisibility() == View.GONE);
        cart.acceptOrder.performClick();
        // Without a PO number, the order is refused with a toast, and no screen starts.
        assertEquals("Pleace add your PO №", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
        cart.cartPO.setText("ES-90");
        cart.acceptOrder.performClick();
        // With a PO number, the cart opens the signature screen.
        PaintActivity paint = next(cart, PaintActivity.class);

        // Storage permission is granted before the signature image is saved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawingView dv = (DrawingView) ((ViewGroup) paint.findViewById(R.id.drawingViewBlock)).getChildAt(0);
        // A pencil line along y = 20 from x = 20 to 120. The eraser then clears x = 60 to 80 on
        // it, and a second pencil line runs along y = 60.
        stroke(dv, 20, 20, 120, 20);
        shadowOf(paint).clickMenuItem(R.id.action_erace);
        stroke(dv, 60, 20, 80, 20);
        shadowOf(paint).clickMenuItem(R.id.action_paint);
        stroke(dv, 20, 60, 120, 60);

        // Ship To comes from the address; an empty Ship Via gets the dialog and sends nothing.
        assertEquals("45 E Colorado Blvd", paint.shipTo.getText().toString());
        paint.acceptOrderSingature.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Ship To and Ship Via"));
        paint.shipVia.setText("FedEx Freight");
        paint.acceptOrderSingature.performClick();
        // Waits for both the cleared cart total and the placed-order toast.
        waitFor(() -> "".equals(CacheSingletone.getInstance().getCache("cartTotal")) && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("has been placed"));
        assertEquals(ShopActivity.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());

        // The signature file: pencil strokes black, the erased stretch white again.
        BufferedImage png = ImageIO.read(new File(paint.getCacheDir(), "signature.png"));
        // Opaque black at x = 40 on the first stroke, opaque white at x = 70 in the erased
        // stretch, and black again at x = 70 on the second stroke.
        assertEquals(0xff000000, png.getRGB(40, 20));
        assertEquals(0xffffffff, png.getRGB(70, 20));
        assertEquals(0xff000000, png.getRGB(70, 60));

        assertEquals(0, cartData(3, "tok-dealer2").get("total_count").getAsInt());
        // lastOrder unwraps the raw GetUser answer and takes the order with the highest id.
        JsonObject order = lastOrder(get("GetUser.php?user_id=3&token=tok-dealer2"), "orders");
        JsonObject detail = get("OrderDetail.php?user_id=3&token=tok-dealer2&order_id=" + order.get("id").getAsInt()).getAsJsonObject("data");
        assertEquals("ES-90", detail.get("po_num").getAsString());
        assertEquals("45 E Colorado Blvd", detail.get("ship_to").getAsString());
        assertEquals("FedEx Freight", detail.get("ship_via").getAsString());
        assertTrue(detail.has("signature"));
        // The order keeps the cart's line with its count of 2.
        assertEquals(2, line(detail, "products", "MR-201").get("product_count").getAsInt());
        // The dealer's order is also one of its manager's.
        assertEquals(order.get("id"), lastOrder(get("GetUser.php?user_id=1&token=tok-manager"), "orders_manager").get("id"));
    }

    @Test
    public void managerPlacesOwnOrderOrSendsTheCartToADealer() throws Exception {
        // The manager is user 1, with three of NW-651 in its cart.
        setCart(1, "tok-manager", "NW-651", "3");
        signInAs("manager");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        waitFor(() -> cart.cartPB.getVisibility() == View.GONE);
        // No discount for a manager: the whole discount row is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.cartDiscWrap).getVisibility());
        cart.cartPO.setText("M-1");
        cart.acceptOrder.performClick();
        // For a manager the accept button opens CreateManagerOrder rather than the signature
        // screen.
        CreateManagerOrder create = next(cart, CreateManagerOrder.class);

        create.findViewById(R.id.myOrder).performClick();
        // The intent is checked but not launched, and it carries the typed PO number.
        Intent paint = shadowOf(create).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals("M-1", paint.getStringExtra("po_number"));

        ListView dealers = create.findViewById(R.id.orderDealerList);
        // The shadow lays out the ListView's rows so they can be searched.
        shadowOf(dealers).populateItems();
        View row = null;
        for (int i = 0; i < dealers.getChildCount(); i++)
            if (texts(dealers.getChildAt(i)).contains("Eastside Mosaic Gallery")) row = dealers.getChildAt(i);
        // row stays null, and this line throws, if no row shows that dealer.
        row.findViewById(R.id.deallerWrap).performClick();
        waitFor(() -> create.progBar.getVisibility() == View.GONE);
        assertEquals(ShopActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // Sending the cart to a dealer empties the manager's cart on the server.
        assertEquals(0, cartData(1, "tok-manager").get("total_count").getAsInt());
        // The order reaches dealer2, user 3, under orders_manager, unconfirmed ("0"), with all 3
        // units.
        JsonObject dealer = get("GetUser.php?user_id=3&token=tok-dealer2").getAsJsonArray("data").get(0).getAsJsonObject();
        JsonObject sent = lastOrder(dealer, "orders_manager");
        assertEquals("0", sent.get("confirm").getAsString());
        assertEquals(3, sent.get("total_count").getAsInt());
    }

    // ---- helpers ----

    /** Signs in and forgets the screens the login opened. */
    static void signInAs(String login) throws Exception {
        // Uses the shared test password. The loop below discards every intent the sign-in started.
        signIn(login, "secret");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static void stroke(DrawingView dv, float x1, float y1, float x2, float y2) {
        // All events share a down time t and use event times t to t + 11.
        long t = SystemClock.uptimeMillis();
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten evenly spaced moves. From x = 20 to 120 that is steps of 10.
        for (int i = 1; i <= 10; i++)
            dv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Empties the user's cart on the stand-in and adds product (or sample) code / count pairs. */
    static void setCart(int userId, String token, String... codeCount) throws Exception {
        // The same id and token pair is sent with every cart request.
        String auth = "user_id=" + userId + "&token=" + token;
        get("DeleteCart.php?" + auth);
        // Reads the arguments in code and count pairs. Codes ending in -S go to the sample
        // endpoint.
        for (int i = 0; i < codeCount.length; i += 2)
            get((codeCount[i].endsWith("-S") ? "AddCartSample.php?" : "AddCartProduct.php?") + auth
                    + "&product_code=" + codeCount[i] + "&count=" + codeCount[i + 1]);
    }

    static JsonObject cartData(int userId, String token) throws Exception {
        // Returns the cart's data object, with its products, samples and total_count.
        return get("GetCart.php?user_id=" + userId + "&token=" + token).getAsJsonObject("data");
    }

    static JsonObject line(JsonObject data, String list, String code) {
        // Matches on product_code and returns null when the list has no such line.
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get("product_code").getAsString().equals(code)) return e.getAsJsonObject();
        return null;
    }

    /** The newest order in the user's list ("orders" or "orders_manager"). */
    static JsonObject lastOrder(JsonObject user, String list) {
        // Accepts a raw GetUser answer or an already-unwrapped user object.
        if (user.has("data")) user = user.getAsJsonArray("data").get(0).getAsJsonObject();
        JsonObject last = null;
        for (JsonElement e : user.getAsJsonArray(list))
            if (last == null || e.getAsJsonObject().get("id").getAsInt() > last.get("id").getAsInt()) last = e.getAsJsonObject();
        return last;
    }

    /** A GET straight to the stand-in's api/v2/ path. */
    static JsonObject get(String path) throws Exception {
        // The path is appended after api/v2/ on the stub's base URL, with its query already in
        // place.
        Request req = new Request.Builder().url(api.baseUrl() + "api/v2/" + path).build();
        // A new client sends each request synchronously, apart from the app's HTTP service.
        String body = new OkHttpClient().newCall(req).execute().body().string();
        JsonObject res = JsonParser.parseString(body).getAsJsonObject();
        // The whole body serves as the failure message, so a server error shows in full.
        assertEquals(body, "", res.get("errorMessage").getAsString());
        return res;
    }
}
