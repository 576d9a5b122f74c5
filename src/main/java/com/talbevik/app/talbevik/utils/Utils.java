/*
 * Supplies helper methods: fixed sample data as Gson arrays, comma-joining of a list, user
 * messages as a toast or an alert dialog, reading a whole file into bytes, and hiding the soft
 * keyboard. The data, joining and message methods are instance methods, so callers need a Utils
 * object, while getFileBytes and hideKeyboard are static. The toast uses the application-wide
 * MMApp.context, so it works without an activity; the dialog needs the calling activity to attach
 * to.
 */
package com.talbevik.app.talbevik.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.MMApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Utils {

    /**
     * Returns a new array holding fourteen copies of the same image URL string.
     */
    public JsonArray getImgs(){
        JsonArray imgs = new JsonArray();
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        imgs.add("http://tiles.example//wp-content//uploads//gallery//2484s.jpg");
        return imgs;
    }

    public JsonArray getProducts(){
        JsonArray products = new JsonArray();
        String json ="{\"product_id\":\"1911\",\"category_id\":\"65\",\"code\":\"KB-G11H\",\"product_name\":\"KB-G11H\",\"img\":\"http://tiles.example/wp-content/uploads/gallery/KB-G11H.jpg\",\"material\":\"Bianco Carrara\",\"status\":\"1\",\"price\":\"123\",\"parent_category_id\":\"6\"}";
        // The JSON is parsed once, so the three add calls below store the same JsonObject;
        // changing a field through one entry changes all three.
        JsonObject o = new JsonParser().parse(json).getAsJsonObject();
        products.add(o);
        products.add(o);
        products.add(o);
        return products;
    }

    // Joins the items' string forms with commas.
    public String getStringFromArray(ArrayList items){
        // Starting count at 1 lets it equal items.size() exactly at the last item, which
        // suppresses the trailing comma: for [a, b, c] the result is "a,b,c", and an empty list
        // gives "".
        int count = 1;
        StringBuilder sb = new StringBuilder();
        for(Object o: items){
            sb.append(o.toString());
            if(count!=items.size()){
                sb.append(",");
            }
            count++;
        }
        return sb.toString();
    }

    public void showToast( String msg) {
        Toast.makeText(MMApp.context, msg, Toast.LENGTH_LONG).show();
    }

    public void showDialog(BaseActivity activity, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses the dialog when OK is pressed; no other action is taken.
                        dialog.cancel();
                    }
                });

        builder.create();
        builder.show();
    }

    public static byte[] getFileBytes(File file) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            // Reads in 4096-byte chunks until read returns -1; a 10000-byte file takes reads of
            // 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            // Close failures are swallowed so they cannot replace an exception already thrown by
            // the read loop.
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }
            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        // Reached only when no exception escaped; closing a ByteArrayOutputStream has no effect,
        // so its bytes are still available here.
        return ous.toByteArray();
    }

    public static void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // When the input method manager is not active there is no keyboard to hide, so the call is
        // skipped.
        if (!inputManager.isActive()) {
            return;
        }
        // The window token identifies the window holding the view; flags 0 requests no special
        // hiding behaviour.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
