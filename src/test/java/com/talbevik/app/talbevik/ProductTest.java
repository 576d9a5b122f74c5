/*
 * Robolectric tests of the product page, the code scanner and the sheet calculator. The helpers
 * open ProductDetailsActivity for a code and wait until its data sets productId, sign a user in
 * and read the cart total the login stores in CacheSingletone, wait for an alert dialog newer than
 * a given one, and read a cart line straight from the server through MMApp.httpService. Tests then
 * drive dialogs and buttons and usually check three things together: the dialog text, the cached
 * cartTotal and badge, and the quantity stored in the server cart. serverAnswers reshapes
 * GetProducts or AddCartProduct answers to give late, missing or extra data.
 */
package com.talbevik.app.talbevik;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talbevik.app.talbevik.adapter.SamplePopupAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product page, code scanner and calculator jobs. */
public class ProductTest extends AppTest {

    /** The product page for a code, as the grids open it, once its data has arrived. */
    static ProductDetailsActivity page(String code) throws Exception {
        // The grids open the page with the product code as a string extra, not a number.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", code);
        final ProductDetailsActivity act = Robolectric.buildActivity(ProductDetailsActivity.class, i).setup().get();
        // productId stays 0 until the product answer is handled, so a non-zero value marks the
        // page as loaded.
        waitFor(() -> act.productId != 0);
        return act;
    }

    /** Signs in and returns the cart total the login caches (the stand-in keeps carts per class). */
    static int signedIn(String login) throws Exception {
        signIn(login, "secret");
        // cartTotal stays empty until the login's cart request stores a count; the count is then
        // parsed as an int, so a value that is not a number would throw.
        waitFor(() -> !CacheSingletone.getInstance().getCache("cartTotal").equals(""));
        return Integer.parseInt(CacheSingletone.getInstance().getCache("cartTotal"));
    }

    static String message(AlertDialog d) {
        // The shadow keeps the message that was set on the dialog.
        return shadowOf(d).getMessage().toString();
    }

    /** Waits for a new alert dialog (the last one may be an older one). */
    static AlertDialog nextAlert(final AlertDialog before) throws Exception {
        // The identity check skips a dialog that is still the latest one from an earlier step;
        // passing null accepts any dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The line of the user's cart in the stand-in, or null. */
    static JsonObject cartLine(int userId, String token, String listName, String code) throws Exception {
        // execute() runs the cart request synchronously on the test thread.
        JsonObject data = MMApp.httpService.getCart(userId, token).execute().body().getAsJsonObject("data");
        for (JsonElement e : data.getAsJsonArray(listName)) {
            // The first line whose code matches is returned; the result is null when the named
            // list has none.
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void pageShowsTheProductWithTheSubDealerPrice() throws Exception {
        // The shown $27.6 is a $24 base plus 15 %: 24 x 1.15.
        signedIn("subdealer"); // extra 1, extra_value 15
        ProductDetailsActivity act = page("MR-201");
        assertEquals("MR-201", ((TextView) act.findViewById(R.id.prodDetName)).getText().toString());
        assertEquals("$27.6", ((TextView) act.findViewById(R.id.prodDetPrice)).getText().toString());
        List<String> rows = texts(act.findViewById(R.id.prodDescTable));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("Snowdrift Marble Hexagon", "Marble", "12x12 in", "36 chips", "10 mm")));
        assertEquals("Polished finish. Seal before grouting.", ((TextView) act.findViewById(R.id.showSpecific)).getText().toString());
        // This product has two icons in iconRV.
        assertEquals(2, ((RecyclerView) act.findViewById(R.id.iconRV)).getAdapter().getItemCount());

        ViewPager slider = (ViewPager) act.findViewById(R.id.prodDetViewPager);
        assertEquals(3, slider.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The pager jumps to image 2 without animation.
        slider.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View slide = null;
        // ViewPager keeps neighbour pages attached too, so the loop picks the child whose left
        // edge matches the scroll position, which is the page in view.
        for (int i = 0; i < slider.getChildCount(); i++) {
            View c = slider.getChildAt(i).findViewById(R.id.prodSlide);
            if (slider.getChildAt(i).getLeft() == slider.getScrollX()) slide = c;
        }
        slide.performClick();
        // The zoom popup opens on the same image index, 2 of 3.
        assertEquals(View.VISIBLE, act.findViewById(R.id.imgZoomPopup).getVisibility());
        ViewPager zoom = (ViewPager) act.findViewById(R.id.imgZoomViewPager);
        assertEquals(3, zoom.getAdapter().getCount());
        assertEquals(2, zoom.getCurrentItem());
        act.findViewById(R.id.imgZoomClose).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.imgZoomPopup).getVisibility());
    }

    @Test
    public void checkStockShowsBothWarehouses() throws Exception {
        signedIn("dealer2");
        ProductDetailsActivity act = page("MR-202");
        act.findViewById(R.id.checkStockBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.checkCountCheck).performClick(); // empty: nothing is asked
        ((EditText) d.findViewById(R.id.checkCountET)).setText("20");
        // For 20 pieces, California has only 8, while New Jersey covers all 20 of its 60.
        d.findViewById(R.id.checkCountCheck).performClick();
        assertEquals("California: only 8 available\nNew Jersey: 20 available (60 in stock)", message(nextAlert(null)));
    }

    @Test
    public void addToCartAsksAboutStockAndRetriesOutOfStock() throws Exception {
        int before = signedIn("dealer1");
        ProductDetailsActivity act = page("MS-102"); // 15 in stock
        // The badge is created later than the page data, so it is awaited separately.
        waitFor(() -> act.badge != null);
        assertEquals("" + before, act.badge.getText().toString());
        act.findViewById(R.id.prodDetAddToCartBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog starts at one piece, $22.0.
        assertEquals("$22.0", ((TextView) d.findViewById(R.id.prodCartPrice)).getText().toString());
        // An emptied quantity adds nothing, and minus or plus starts it again at 1.
        EditText quant = d.findViewById(R.id.prodCartItemsQuant);
        quant.setText("");
        d.findViewById(R.id.prodCartAdd).performClick();
        d.findViewById(R.id.numberMinus).performClick();
        // Minus on an empty field restarts the quantity at 1 instead of going to 0 or below.
        assertEquals("1", quant.getText().toString());
        quant.setText("");
        d.findViewById(R.id.numberPlus).performClick();
        assertEquals("1", quant.getText().toString());
        quant.setText("19");
        d.findViewById(R.id.numberPlus).performClick();
        // Adding one to 19 gives 20 pieces at $22, and 20 x 22 = $440.0.
        assertEquals("$440.0", ((TextView) d.findViewById(R.id.prodCartPrice)).getText().toString());
        d.findViewById(R.id.prodCartAdd).performClick();

        AlertDialog ask = nextAlert(null);
        // 20 is more than the 15 in stock, so the app asks first and adds nothing until the
        // answer.
        assertEquals("Out of stock, do you still want to order?", message(ask));
        assertEquals(null, cartLine(2, "tok-dealer1", "products", "MS-102"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog done = nextAlert(ask);
        // After confirming, the line is added, and the badge and the cached total both rise by 20.
        assertTrue(message(done), message(done).startsWith("20 x MS-102 added to cart"));
        assertEquals("" + (before + 20), act.badge.getText().toString());
        assertEquals("" + (before + 20), CacheSingletone.getInstance().getCache("cartTotal"));
        JsonObject line = cartLine(2, "tok-dealer1", "products", "MS-102");
        assertEquals(20, line.get("product_count").getAsInt());
        // out_stock 1 marks a line ordered beyond the stock.
        assertEquals(1, line.get("out_stock").getAsInt());
    }

    @Test
    public void orderedSamplesGoToTheCart() throws Exception {
        int before = signedIn("dealer1");
        ProductDetailsActivity act = page("MR-201");
        waitFor(() -> act.badge != null);
        act.findViewById(R.id.prodDetOrderBtn).performClick();
        // Order shows the samples popup inside the page instead of opening a new screen.
        assertEquals(View.VISIBLE, act.findViewById(R.id.samplePopup).getVisibility());
        RecyclerView rv = (RecyclerView) act.findViewById(R.id.sampleRV);
        // Idling lays out the sample rows, so position 0 has a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("MR-201-S", ((TextView) row.findViewById(R.id.sampleCode)).getText().toString());
        row.findViewById(R.id.numberSamplePlus).performClick();
        // Two plus taps from 0 give 2 samples.
        row.findViewById(R.id.numberSamplePlus).performClick();
        act.sampleAdd.performClick(); // rows have a sampleAdd of their own

        // The cart total rises by exactly the 2 samples; after that the popup closes and the cart
        // opens.
        waitFor(() -> CacheSingletone.getInstance().getCache("cartTotal").equals("" + (before + 2)));
        assertEquals(View.GONE, act.findViewById(R.id.samplePopup).getVisibility());
        assertEquals(CartActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, cartLine(2, "tok-dealer1", "samples", "MR-201-S").get("product_count").getAsInt());
    }

    @Test
    public void sampleRowsTakeAnEmptyQuantityAndStartAfreshWhenRebound() throws Exception {
        // MR-201 comes with a second sample size.
        serverAnswers("api/v2/GetProducts.php", answer -> {
            // A second sample of product 201 is added, with its own code, size and price.
            JsonObject second = new JsonObject();
            second.addProperty("product_id", 201);
            second.addProperty("code", "MR-201-L");
            second.addProperty("Size", "12x12 in");
            second.addProperty("price", 9);
            answer.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("samples").add(second);
            return answer;
        });
        signedIn("dealer1");
        ProductDetailsActivity act = page("MR-201");
        waitFor(() -> act.badge != null);
        act.findViewById(R.id.prodDetOrderBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = ((RecyclerView) act.findViewById(R.id.sampleRV)).findViewHolderForAdapterPosition(0);
        View row = holder.itemView;
        EditText quant = (EditText) row.findViewById(R.id.sampleQuant);
        TextView price = (TextView) row.findViewById(R.id.samplePrice);
        // An emptied quantity counts as 0 for minus and plus.
        quant.setText("");
        // Minus on an emptied field must not throw; its result is not checked because plus below
        // starts from empty again.
        row.findViewById(R.id.numberSampleMinus).performClick();
        quant.setText("");
        row.findViewById(R.id.numberSamplePlus).performClick();
        row.findViewById(R.id.numberSamplePlus).performClick();
        // An empty field counts as 0, so two plus taps give 2.
        assertEquals("2", quant.getText().toString());

        // The row, recycled for the other size, starts at 0 with no total, and its edits count
        // for that size alone.
        act.adapter.onBindViewHolder((SamplePopupAdapter.ViewHolder) holder, 1);
        assertEquals("0", quant.getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.samplePriceTotal)).getText().toString());
        assertEquals(act.getResources().getColor(R.color.grayValue2), price.getCurrentTextColor());
        row.findViewById(R.id.numberSamplePlus).performClick();
        // samplesList keeps counts per sample code: the earlier 2 stays on MR-201-S, and the new
        // tap gives MR-201-L a count of 1.
        assertEquals(2, act.samplesList.get("MR-201-S").get("count").getAsInt());
        assertEquals(1, act.samplesList.get("MR-201-L").get("count").getAsInt());
    }

    @Test
    public void areaCalculatorAddsTheSheetsToTheCart() throws Exception {
        int total = signedIn("dealer1");
        // 0.99 sq.ft a sheet; MT-301 is sold by piece, 0.5 sq.ft each.
        for (String[] sheets : new String[][]{{"MR-202", "13"}, {"MT-301", "24"}}) {
            ProductDetailsActivity act = page(sheets[0]);
            waitFor(() -> act.badge != null);
            ((EditText) act.findViewById(R.id.calLength)).setText("3");
            ((EditText) act.findViewById(R.id.calWidth)).setText("4");
            assertEquals("12 sq.ft", ((EditText) act.findViewById(R.id.calArea)).getText().toString());
            act.findViewById(R.id.calculateBtn).performClick();
            AlertDialog calc = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("You will need " + sheets[1] + " sheets", message(calc));
            // Confirming adds that many sheets to the cart.
            calc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(message(nextAlert(calc)).startsWith(sheets[1] + " x " + sheets[0] + " added"));
            total += Integer.parseInt(sheets[1]);
            // The cached total grows by each product's sheet count in turn.
            assertEquals("" + total, CacheSingletone.getInstance().getCache("cartTotal"));
        }
    }

    @Test
    public void shareWaitsForTheProductAndOrderForItsSamples() throws Exception {
        signedIn("dealer1");
        // The product comes late and without a samples key.
        serverAnswers("api/v2/GetProducts.php", answer -> {
            // The sleep runs while the answer is served, so the page is still unloaded when share
            // is first tapped.
            Thread.sleep(500);
            answer.getAsJsonArray("data").get(0).getAsJsonObject().remove("samples");
            return answer;
        });
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", "MR-201");
        final ProductDetailsActivity act = Robolectric.buildActivity(ProductDetailsActivity.class, i).setup().get();
        // Activities started earlier are cleared, so getNextStartedActivity reflects only the
        // share taps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(act).clickMenuItem(R.id.action_share);
        // Share tapped before the product arrives starts nothing.
        assertNull(shadowOf(act).getNextStartedActivity());
        waitFor(() -> act.productId != 0);
        act.findViewById(R.id.prodDetOrderBtn).performClick();
        // Without a samples key, the order button reports that there is no sample.
        assertEquals("No Sample", ShadowToast.getTextOfLatestToast());
        shadowOf(act).clickMenuItem(R.id.action_share);
        // Once the product is loaded, share starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivity().getAction());
    }

    @Test
    public void guestSeesNoPriceOrCartButtonsAndIsSentToLogin() throws Exception {
        // No one signs in here, so the page is viewed as a guest.
        ProductDetailsActivity act = page("MS-101");
        assertEquals(View.GONE, act.findViewById(R.id.prodDetPrice).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.btnsWrapp).getVisibility());
        act.findViewById(R.id.checkStockBtn).performClick();
        // Check stock sends a guest to LoginActivity.
        next(act, LoginActivity.class);
    }

    @Test
    public void scannerOpensTheProductOfTheCodeInView() throws Exception {
        // Camera permission is granted first, so the scanner can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shop.findViewById(R.id.footerScan).performClick();
        QRScannerActivity scanner = next(shop, QRScannerActivity.class);
        ShadowCamera camera = shadowOf(scanner.camera);
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();

        // An NV21 frame: the code drawn in the luminance plane, grey chroma after it.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        // A uniform grey frame holds no code, so the scanner keeps running.
        camera.invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());
        // The QR is square, as tall as the preview, and drawn from the left edge, while columns
        // past its width stay white; dark modules are 0 and light ones 255.
        BitMatrix qr = new QRCodeWriter().encode("NW-651", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = x < qr.getWidth() && qr.get(x, y) ? 0 : (byte) 255;
        camera.invokePreviewCallback(frame);

        // A decoded code finishes the scanner, releases the camera and opens the product with the
        // decoded text as productId.
        assertTrue(scanner.isFinishing());
        assertTrue(camera.isReleased());
        ProductDetailsActivity det = next(scanner, ProductDetailsActivity.class);
        assertEquals("NW-651", det.getIntent().getStringExtra("productId"));
    }

    @Test
    public void calculatorTakesAProductFromSetProductAndAddsItsSheets() throws Exception {
        int before = signedIn("dealer2");
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shop.findViewById(R.id.footerCalc).performClick();
        CalculatorActivity calc = next(shop, CalculatorActivity.class);
        calc.findViewById(R.id.setProdBtn).performClick();
        SetProductActivity set = next(calc, SetProductActivity.class);
        // The product picker offers two tabs.
        assertEquals(2, ((TabLayout) set.findViewById(R.id.tabs)).getTabCount());
        RecyclerView colls = ShopTest.filled((RecyclerView) set.findViewById(R.id.collectionsList));
        // Row 2 of the collections is Metal Accents, and tapping its image opens that collection's
        // grid.
        ShopTest.row(colls, 2).findViewById(R.id.listTypeImage).performClick(); // Metal Accents
        ProductsGridActivity grid = next(set, ProductsGridActivity.class);
        RecyclerView rv = ShopTest.filled((RecyclerView) grid.findViewById(R.id.productsGrid));
        // Choosing a product returns to CalculatorActivity and leaves the set_product cache key as
        // an empty string.
        ShopTest.row(rv, 1).performClick(); // MT-302, 1 sq.ft a sheet
        final CalculatorActivity back = next(grid, CalculatorActivity.class);
        assertEquals("", CacheSingletone.getInstance().getCache("set_product"));

        // sq_ft_calc is the area of one sheet and stays 0 until the product answer arrives.
        waitFor(() -> back.sq_ft_calc != 0);
        assertEquals(View.VISIBLE, back.findViewById(R.id.setedProduct).getVisibility());
        assertEquals(View.GONE, back.findViewById(R.id.setProdBtn).getVisibility());
        assertEquals("Product code: MT-302", ((TextView) back.findViewById(R.id.setProdCode)).getText().toString());
        EditText area = (EditText) back.findViewById(R.id.calcArea);
        area.requestFocus();
        area.setText("6.5");
        back.findViewById(R.id.calcBtn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // 6.5 sq.ft at 1 sq.ft a sheet rounds up to 7 sheets.
        assertEquals("You will need 7 sheets", message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> CacheSingletone.getInstance().getCache("cartTotal").equals("" + (before + 7)));
        assertEquals("" + (before + 7), back.badge.getText().toString());
        // User 3's server cart now holds 7 MT-302.
        assertEquals(7, cartLine(3, "tok-dealer2", "products", "MT-302").get("product_count").getAsInt());
    }

    @Test
    public void calculatorSearchBoxSetsTheProduct() throws Exception {
        CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        ((SearchView) calc.findViewById(R.id.calcSearch)).setQuery("penny", true);
        SearchResultActivity res = next(calc, SearchResultActivity.class);
        RecyclerView rv = ShopTest.filled((RecyclerView) res.findViewById(R.id.searchRResult));
        ShopTest.row(rv, 0).performClick(); // MS-103, 0.92 sq.ft a sheet
        final CalculatorActivity back = next(res, CalculatorActivity.class);
        waitFor(() -> back.sq_ft_calc != 0);
        ((EditText) back.findViewById(R.id.calcWidth)).setText("2");
        EditText length = (EditText) back.findViewById(R.id.calcLength);
        length.requestFocus();
        length.setText("5");
        // The area is recomputed as the length changes: width 2 by length 5 gives 10.0 sq.ft.
        assertEquals("10.0", ((EditText) back.findViewById(R.id.calcArea)).getText().toString());
        // A lone decimal point is no number yet.
        length.setText(".");
        // A lone point leaves the area empty rather than 0.
        assertEquals("", ((EditText) back.findViewById(R.id.calcArea)).getText().toString());
        length.setText("5");
        back.findViewById(R.id.calcBtn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // 10 / 0.92 = 10.87, which rounds up to 11 sheets.
        assertEquals("You will need 11 sheets", message(d));
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility()); // a guest has no cart
        EditText area = (EditText) back.findViewById(R.id.calcArea);
        area.requestFocus();
        area.setText(".");
        // An area of just a point counts as no data.
        back.findViewById(R.id.calcBtn).performClick();
        assertEquals("Data is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calculatorAddsOutOfStockSheetsOnRetryAndTellsOfAnUnknownCode() throws Exception {
        int before = signedIn("dealer1");
        // Here the stand-in answers a success without an errorMessage.
        serverAnswers("api/v2/AddCartProduct.php", answer -> {
            // Only an empty errorMessage is removed; a non-empty one stays, so error answers are
            // left unchanged.
            if (answer.get("errorMessage").getAsString().isEmpty()) answer.remove("errorMessage");
            return answer;
        });
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class).putExtra("productId", "MT-302");
        final CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class, i).setup().get();
        waitFor(() -> calc.sq_ft_calc != 0);
        EditText area = (EditText) calc.findViewById(R.id.calcArea);
        area.requestFocus();
        // With MT-302 at 1 sq.ft a sheet, the typed area equals the sheet count.
        area.setText("40"); // 40 sheets, 30 in stock
        calc.findViewById(R.id.calcBtn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Adding more than the stock first asks again, and confirming retries the add.
        AlertDialog stock = nextAlert(d);
        assertEquals("Out of stock, do you still want to order?", message(stock));
        stock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry adds all 40 sheets, not just the 30 in stock.
        waitFor(() -> ("" + (before + 40)).equals(CacheSingletone.getInstance().getCache("cartTotal")));
        assertEquals(40, cartLine(2, "tok-dealer1", "products", "MT-302").get("product_count").getAsInt());

        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class).putExtra("productId", "NO-SUCH");
        final CalculatorActivity none = Robolectric.buildActivity(CalculatorActivity.class, unknown).setup().get();
        // The progress bar hides once the lookup for the unknown code ends, and the screen then
        // offers to pick a product instead.
        waitFor(() -> none.calcPB.getVisibility() == View.GONE);
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, none.findViewById(R.id.setProdBtn).getVisibility());
    }
}
