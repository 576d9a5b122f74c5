/*
 * Robolectric tests of a dealer's orders: the list of placed orders and its read-only detail
 * screen, orders a manager sends that are accepted with a signature or declined, and the way
 * recycled rows reset their status colour, image and piece text. The tests sign in through
 * CartTest.signInAs, open the dealer profile or an order screen directly with order_id or user
 * extras, and read the results from views, toasts and the server's own answers fetched with
 * CartTest.get. Where an edge case needs it, serverAnswers rewrites OrderDetail answers, for
 * instance to give a null discount or an extra product line.
 */
package com.talbevik.app.talbevik;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.talbevik.app.talbevik.CartTest.get;
import static com.talbevik.app.talbevik.CartTest.lastOrder;
import static com.talbevik.app.talbevik.CartTest.rebind;
import static com.talbevik.app.talbevik.CartTest.setCart;
import static com.talbevik.app.talbevik.CartTest.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {

    @Test
    public void ordersListOpensTheOrderDetails() throws Exception {
        signInAs("dealer1");
        DeallerDetailsActivity profile = Robolectric.buildActivity(DeallerDetailsActivity.class).setup().get();
        // ddOrders opens the list of placed orders, and ddManagerOrders (below) opens the orders
        // waiting for confirmation.
        profile.ddOrders.performClick();
        OrdersActivity orders = next(profile, OrdersActivity.class);
        View row = row(orders.list, "2024-04-18 10:15");
        // 10 x 24 less 10 % = 216, plus one sample at 5.
        assertTrue(texts(row).containsAll(Arrays.asList("11", "221.0")));
        row.findViewById(R.id.orderItemWrap).performClick();

        final OrderDetailsActivity detail = next(orders, OrderDetailsActivity.class);
        // The tapped row leads to order 501.
        assertEquals(501, detail.orderId);
        final TabLayout tabs = detail.findViewById(R.id.tabs);
        // Tab titles carry item counts and are set only once the detail answer arrives, so the
        // test waits on the samples tab text.
        waitFor(() -> "SAMPLES (1)".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals("PRODUCTS (10)", tabs.getTabAt(0).getText());
        // Moving the pager and then selecting tab 0 checks that selecting a tab drives the pager
        // back.
        detail.viewPager.setCurrentItem(1);
        tabs.getTabAt(0).select();
        assertEquals(0, detail.viewPager.getCurrentItem());
        assertEquals("240.0", detail.totalProducts.getText().toString());
        // The discount label shows the order's percentage as a negative value.
        assertEquals("TOTAL: (Products) -10%", detail.totalProductsDisc.getText().toString());
        assertEquals("216.0", detail.totalProductsDiscPrice.getText().toString());
        assertEquals("5.0", detail.totalSamples.getText().toString());
        assertEquals("221.0", detail.total.getText().toString());
        // Each tab's list holds one line: the ten MR-201 pieces on the products tab and the sample
        // on the samples tab.
        waitFor(() -> detail.fragOrders.rv.getChildCount() == 1 && detail.fragOrdersSample.rv.getChildCount() == 1);
        assertTrue(texts(detail.fragOrders.rv.getChildAt(0)).containsAll(Arrays.asList("MR-201", "$24.0", "$240.0", "10")));
        assertTrue(texts(detail.fragOrdersSample.rv.getChildAt(0)).contains("MR-201-S"));
        // The read-only view has no PO field or accept/decline buttons.
        assertFalse(texts(detail.getWindow().getDecorView()).contains("DECLINE ORDER"));
    }

    @Test
    public void orderFromTheManagerIsAcceptedWithASignature() throws Exception {
        signInAs("dealer1");
        DeallerDetailsActivity profile = Robolectric.buildActivity(DeallerDetailsActivity.class).setup().get();
        profile.ddManagerOrders.performClick();
        OrdersManagerActivity toConfirm = next(profile, OrdersManagerActivity.class);
        // Exactly one order waits for dealer1 to confirm it.
        assertEquals(1, toConfirm.list.getAdapter().getItemCount());
        row(toConfirm.list, "2024-04-25 14:40").findViewById(R.id.orderItemWrap).performClick();

        final OrderManagerDetailsActivity detail = next(toConfirm, OrderManagerDetailsActivity.class);
        // Waiting for order 502's total of 468.0 ensures the detail answer is bound before the PO
        // is typed.
        waitFor(() -> "468.0".equals(detail.total.getText().toString()));
        detail.cartPO.setText("HT-502");
        // Accepting goes through PaintActivity in order mode to collect the signature, carrying
        // the order id.
        detail.acceptOrder.performClick();
        PaintActivity paint = next(detail, PaintActivity.class);
        assertTrue(paint.isOrder);
        assertEquals(502, paint.orderId);

        // Storage permission is granted before the signature is confirmed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        paint.shipVia.setText("Pickup");
        paint.acceptOrderSingature.performClick();
        // The confirmation is reported by a toast, and then ShopActivity is started.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("has been confirmed"));
        assertEquals(ShopActivity.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
        // Reading the order back from the server shows that the accept request stored confirm, the
        // PO number, ship-to, ship-via and the signature; ship_to was never typed in this test.
        JsonObject order = get("OrderDetail.php?user_id=2&token=tok-dealer1&order_id=502").getAsJsonObject("data");
        assertEquals("1", order.get("confirm").getAsString());
        assertEquals("HT-502", order.get("po_num").getAsString());
        assertEquals("2100 Pacific Ave", order.get("ship_to").getAsString());
        assertEquals("Pickup", order.get("ship_via").getAsString());
        assertTrue(order.has("signature"));
    }

    @Test
    public void declinedOrderIsDeleted() throws Exception {
        // User 1, with the manager token, builds a cart of one MS-101 and sends it as an order to
        // dealer 3, the dealer2 account.
        setCart(1, "tok-manager", "MS-101", "1");
        get("AddOrderManager.php?user_id=1&token=tok-manager&dealer_id=3");
        signInAs("dealer2");
        // The newest entry in orders_manager is the order just sent.
        int id = lastOrder(get("GetUser.php?user_id=3&token=tok-dealer2"), "orders_manager").get("id").getAsInt();
        // An order with no discount has JSON null there: no discount row.
        serverAnswers("api/v2/OrderDetail.php", answer -> {
            // The discount becomes JSON null, which the detail screen must treat as no discount
            // instead of failing.
            answer.getAsJsonObject("data").add("discount", JsonNull.INSTANCE);
            return answer;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderManagerDetailsActivity.class).putExtra("order_id", id);
        final OrderManagerDetailsActivity detail = Robolectric.buildActivity(OrderManagerDetailsActivity.class, intent).setup().get();
        waitFor(() -> "PRODUCTS (1)".equals(String.valueOf(detail.tabLayout.getTabAt(0).getText())));
        // A null discount hides the discount row.
        assertEquals(View.GONE, detail.cartDiscWrap.getVisibility());
        detail.viewPager.setCurrentItem(1);
        detail.tabLayout.getTabAt(0).select();
        assertEquals(0, detail.viewPager.getCurrentItem());
        detail.declineOrder.performClick();
        // Declining deletes the order on the server and closes the screen.
        waitFor(detail::isFinishing);
        assertEquals("Order has been deleted.", ShadowToast.getTextOfLatestToast());
        // The deleted id must no longer be among dealer 3's orders.
        for (JsonElement o : get("GetUser.php?user_id=3&token=tok-dealer2").getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("orders"))
            assertTrue(o.getAsJsonObject().get("id").getAsInt() != id);
    }

    @Test
    public void recycledRowsShowTheirOwnStatusAreaAndImage() throws Exception {
        // Order 501's product line comes again, by piece and without an image; no discount (null).
        serverAnswers("api/v2/OrderDetail.php", answer -> {
            JsonArray products = answer.getAsJsonObject("data").getAsJsonArray("products");
            // deepCopy leaves the original line unchanged; the copy differs only in its per-piece
            // size text and its empty image.
            JsonObject pcs = products.get(0).getAsJsonObject().deepCopy();
            pcs.addProperty("product_sq_ft", "10.0 sq ft");
            pcs.addProperty("product_img", "");
            products.add(pcs);
            answer.getAsJsonObject("data").add("discount", JsonNull.INSTANCE);
            return answer;
        });
        signInAs("dealer1");
        User user = UserSingleton.getInstance().getUser();
        // Both lists now show the same two orders, so in each activity row 0 can be rebound to
        // item 1, the unconfirmed one.
        user.ordersManager = user.orders; // 501 confirmed, then 502 not
        for (Class<? extends OrdersActivity> cls : Arrays.asList(OrdersActivity.class, OrdersManagerActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("user", user);
            OrdersActivity orders = Robolectric.buildActivity(cls, intent).setup().get();
            // Row 0 first showed the confirmed order; rebound to item 1, it must show that order's
            // date and the placeholder status colour, not the colour left from item 0.
            View row = rebind(orders.list, 0, 1);
            assertTrue(texts(row).contains("2024-04-25 14:40"));
            assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.placeholder),
                    ((ColorDrawable) row.findViewById(R.id.orderStatus).getBackground()).getColor());
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("order_id", 501);
        final OrderDetailsActivity detail = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // Once the copy is added there are two product lines, and at least one row must be
        // attached before rebinding.
        waitFor(() -> detail.fragOrders.adapter.getItemCount() == 2 && detail.fragOrders.rv.getChildCount() > 0);
        assertEquals(View.GONE, detail.cartDiscWrap.getVisibility());
        View row = rebind(detail.fragOrders.rv, 0, 1);
        // A second of main-looper time lets image work started by the rebind finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty product_img leaves the GradientDrawable placeholder instead of the first line's
        // image.
        assertTrue(((ImageView) row.findViewById(R.id.cartProdImg)).getDrawable() instanceof GradientDrawable);
        rebind(detail.fragOrders.rv, 0, 0);
        // Bound back to the first line, the row's piece text set for the copy is cleared to empty.
        assertEquals("", ((TextView) row.findViewById(R.id.cartProdPcs)).getText().toString());
    }

    /** The list row showing the text. */
    private static View row(RecyclerView list, String text) {
        // Only attached rows are searched, and the method throws when no row has the text.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with " + text);
    }
}
