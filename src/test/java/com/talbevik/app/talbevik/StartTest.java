package com.talbevik.app.talbevik;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensShopWithTheCollections() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShopActivity shop = next(splash, ShopActivity.class);
        final RecyclerView list = (RecyclerView) shop.findViewById(R.id.collectionsList);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, ((android.support.design.widget.TabLayout) shop.findViewById(R.id.tabs)).getTabCount());
        List<String> names = new ArrayList<>();
        for (JsonElement c : api.catalog().getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("parent_id").getAsInt() == 0) names.add(c.getAsJsonObject().get("name").getAsString());
        assertEquals(names.size(), list.getAdapter().getItemCount());
        assertTrue(texts(shop.getWindow().getDecorView()).containsAll(names));
    }
}
