package com.talbevik.app.talbevik;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here) against the API stand-in: opens the launcher,
 * follows it to the first screen, saves a picture of it in target/first-screen.png and prints what
 * it shows. Run with: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShopActivity shop = next(splash, ShopActivity.class);
        final View root = shop.getWindow().getDecorView();
        final android.support.v7.widget.RecyclerView list = shop.findViewById(R.id.collectionsList);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Picasso hands its images over in a delayed batch: move the clock until it has.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/first-screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen: " + shop.getClass().getSimpleName() + " (picture: " + out.getAbsolutePath() + ")");
        for (String text : texts(root)) System.out.println("  " + text);
    }
}
