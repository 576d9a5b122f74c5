package com.talbevik.app.talbevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the API stand-in runs for each test class, the app's settings point at
 * it, and each test starts with fresh singletons (they keep the first test's preferences otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ApiStub api;

    @BeforeClass
    public static void startApi() throws Exception {
        // Retrofit calls back on the main thread only on Android's VM, as on a device; otherwise
        // its callbacks touch the views from OkHttp's threads.
        System.setProperty("java.vm.name", "Dalvik");
        api = ApiStub.start();
        System.setProperty("api_base_url", api.baseUrl());
        System.setProperty("maps_base_url", api.baseUrl());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void freshSingletons() throws Exception {
        renew(UserSingleton.class);
        renew(CacheSingletone.class);
    }

    /** A change to the stand-in's answer; one that throws makes it answer HTTP 500. */
    public interface Change {
        JsonObject apply(JsonObject answer) throws Exception;
    }

    private static final Map<String, ApiStub.Handler> replaced = new HashMap<>();

    /** Until the test ends, the stand-in answers the path (e.g. "api/v2/GetNews.php") changed so. */
    public static void serverAnswers(final String path, final Change change) {
        ApiStub.Handler real = api.route(path, r -> change.apply(replaced.get(path).handle(r)));
        if (!replaced.containsKey(path)) replaced.put(path, real);
    }

    /** Until the test ends, the stand-in answers the path with an HTTP error status. */
    public static void serverError(String path) {
        serverAnswers(path, answer -> {
            throw new IllegalStateException("server error");
        });
    }

    @After
    public void restoreAnswers() {
        for (Map.Entry<String, ApiStub.Handler> e : replaced.entrySet()) api.route(e.getKey(), e.getValue());
        replaced.clear();
    }

    private static void renew(Class<?> cls) throws Exception {
        Constructor<?> c = cls.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = cls.getDeclaredField("ourInstance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
    }

    /** Runs the main looper until the condition holds, for requests answered on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + cls.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in through the login screen, as a person would; returns that screen. */
    public static LoginActivity signIn(String login, String pass) throws Exception {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) act.findViewById(R.id.loginLogin)).setText(login);
        ((EditText) act.findViewById(R.id.loginPass)).setText(pass);
        act.findViewById(R.id.button).performClick();
        waitFor(() -> UserSingleton.getInstance().getUser() != null
                && login.equalsIgnoreCase(UserSingleton.getInstance().getUser().login));
        return act;
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
