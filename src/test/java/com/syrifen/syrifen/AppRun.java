/*
 * Starts the stream, API and chat stub servers and points the app at them through system
 * properties, then runs the app from its launcher under Robolectric. Tests call startServers once,
 * clearStore before each test, then launch to get the home screen. The other helpers work on the
 * main looper: nextStarted, idle and waitFor advance the fake clock and poll, while rowOf,
 * screenTexts and savePng walk or draw a view tree. Analytics events are gathered in a static map
 * that an interceptor, set at most once, fills.
 */
package com.syrifen.syrifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.stub.StubApiServer;
import com.calteto.syrifen_kernel.stub.StubChatServer;
import com.calteto.syrifen_kernel.stub.StubStreamServer;
import com.calteto.syrifen_kernel.ui.activities.LoadingActivity;
import com.calteto.syrifen_kernel.utils.ChatSocketHelper;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import io.realm.Realm;

/** Runs the app the way its users do: stub servers on this machine, then the launcher. */
public final class AppRun {
    /**
     * Filled by the analytics interceptor and emptied on every analyticsEvents call; a later event
     * with the same name overwrites the earlier bundle.
     */
    private static final Map<String, Bundle> ANALYTICS_EVENTS = new ConcurrentHashMap<>();
    /**
     * Keeps the interceptor from being set twice in one process.
     */
    private static boolean analyticsIntercepted;
    public StubStreamServer stream;
    public StubApiServer api;
    public StubChatServer chat;

    /** Starts the stream, API and chat stub servers and points the app at them. */
    public static AppRun startServers() throws IOException {
        AppRun run = new AppRun();
        // The stream server starts first because the API server is started with its base address.
        run.stream = new StubStreamServer().start();
        run.api = new StubApiServer().start(run.stream.url(""));
        // The chat server is attached to the API server once both are running.
        run.chat = new StubChatServer().start().attach(run.api);
        // The app reads these properties for its API and chat addresses, so they must be set
        // before any screen is launched.
        System.setProperty(LibCore.API_END_POINT_PROPERTY, run.api.url());
        System.setProperty(ChatSocketHelper.CHAT_URL_PROPERTY, run.chat.url());
        return run;
    }

    public void stop() {
        // Servers stop in the reverse of their start order.
        chat.stop();
        api.stop();
        stream.stop();
    }

    /** Empties the app's store, so each test starts as a new install. */
    public static void clearStore() {
        Realm realm = Realm.getDefaultInstance();
        // Deletes every object inside one transaction, then closes this instance.
        realm.executeTransaction(Realm::deleteAll);
        realm.close();
    }

    /** Starts the launcher and returns the home screen it opens, created and resumed. */
    public static <T extends Activity> T launch(Class<T> home) {
        return launch(new Intent(ApplicationProvider.getApplicationContext(), LoadingActivity.class), home);
    }

    public static <T extends Activity> T launch(Intent launcherIntent, Class<T> home) {
        // Firebase must be set up before LoadingActivity runs, as it would be on a device.
        startProviders();
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, launcherIntent).setup();
        // Waits until the loading screen starts the home screen, failing if it starts another
        // class.
        Intent next = nextStarted(home);
        // The loading screen is taken down before the home screen is built from the intent it
        // started.
        loading.pause().stop().destroy();
        T activity = Robolectric.buildActivity(home, next).setup().get();
        idle();
        return activity;
    }

    /**
     * Creates the content providers that Android starts before any activity and Robolectric does
     * not: Firebase's, which initialises FirebaseApp from the google-services values.
     */
    public static void startProviders() {
        // A second launch in the same process finds FirebaseApp already set up and skips the
        // provider.
        if (FirebaseApp.getApps(application()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class);
        }
    }

    /**
     * The events the app logs through Firebase Analytics from now on (name: the last one's
     * bundle), as the measurement SDK hands them to its event interceptor (one a process: set once).
     */
    public static Map<String, Bundle> analyticsEvents() {
        if (!analyticsIntercepted) {
            analyticsIntercepted = true;
            AppMeasurementSdk.getInstance(application()).setEventInterceptor((origin, name, params, time) -> ANALYTICS_EVENTS.put(name, params));
        }
        // Each call starts a fresh recording window: events logged before the call are dropped.
        ANALYTICS_EVENTS.clear();
        return ANALYTICS_EVENTS;
    }

    /** Waits for the app to start an activity of the given class, and returns its intent. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent next = waitFor(() -> shadowOf(application()).getNextStartedActivity());
        // Skips system permission requests, which are recorded as started activities but are not
        // app screens.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // The system's permission dialog (e.g. for notifications) is not one of the app's screens.
            next = waitFor(() -> shadowOf(application()).getNextStartedActivity());
        }
        // Fails fast with both class names if the app started another screen.
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return next;
    }

    private static android.app.Application application() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Runs what the main thread has due, giving background work (network, Rx) a moment first. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            // Five rounds of 10 ms fake time and 20 ms real sleep give background threads about
            // 100 ms to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(20);
        }
        // Finally runs whatever the main looper has due at the current fake time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the supplier gives a value (non-null, and not false), 15 s at most. */
    public static <T> T waitFor(Supplier<T> condition) {
        // The 15 s limit is real time, not fake looper time.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.get();
            // Boolean.FALSE counts as not ready, so a condition written as a boolean can be polled
            // the same way as one returning an object or null.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    public static View rowOf(View view, String text) {
        // Matches only shown text views whose text equals the given text exactly.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs from the text view up to the RecyclerView's direct child, so the text must
            // sit inside a RecyclerView.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched depth-first in order, so the first match in layout order
                // wins.
                View found = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views, in layout order. */
    public static String screenTexts(View root) {
        StringBuilder out = new StringBuilder();
        collectTexts(root, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Each non-empty text is followed by a newline, so tests search with contains.
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE) for real pixels). */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Lays the window out at 1080 by 1920 so the bitmap of the same size holds the whole
        // window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates the parent folders so the PNG can be written into a new folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
