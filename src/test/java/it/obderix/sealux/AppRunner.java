package it.obderix.sealux;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.obderix.sealux.activities.server.ConnectActivity;
import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.storage.PreferenceUtil;
import it.obderix.sealux.views.ExactFitTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app under Robolectric as Android runs it: it starts and stops the services the app
 * asks for, creates the activities it starts and finishes the ones it finishes, and lets the
 * clock of the loopers follow real time.
 */
class AppRunner {
    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private ServiceController<ProtocolService> protocol;
    private int startId;
    private long lastStep = System.currentTimeMillis();
    /** The intents for other apps that the app started, in order. */
    final List<Intent> external = new ArrayList<>();

    /** A device with this ANDROID_ID, which the server knows it by. */
    AppRunner(String serial) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, serial);
    }

    /** Stores the server as SetupActivity stores it. */
    AppRunner server(String host, int port) {
        PreferenceUtil.setServerAddress(host);
        PreferenceUtil.setServerPort(port);
        return this;
    }

    /** Starts the manifest's launcher activity. */
    Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // a new task that clears the old one finishes its activities, as Android does
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) for (ActivityController<? extends Activity> c : activities) c.get().finish();
            ActivityController<? extends Activity> covered = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            if (covered != null) covered.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (covered != null) covered.stop();
            activities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands an intent to the current activity, as Android does for a singleTop activity. */
    void deliver(Intent intent) {
        activities.get(activities.size() - 1).newIntent(intent);
    }

    /** A loopback port on which nothing listens. */
    static int freePort() throws IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** Runs until the condition holds; false after the timeout. */
    boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Runs for a while, as a user who looks at the screen before the next tap. */
    void run(long ms) {
        runUntil(() -> false, ms);
    }

    /** Runs until the current activity is of this class. */
    <T extends Activity> T runUntilActivity(Class<T> cls, long timeoutMs) {
        runUntil(() -> cls.isInstance(current()), timeoutMs);
        return cls.isInstance(current()) ? cls.cast(current()) : null;
    }

    /** One turn: services, activities, then the main looper with the time that has passed. */
    void step() {
        TestArcaApp testApp = (TestArcaApp) app;
        Intent intent;
        while ((intent = testApp.stoppedServices.poll()) != null) {
            if (protocol != null && ProtocolService.class.getName().equals(intent.getComponent().getClassName())) {
                protocol.destroy();
                protocol = null;
                protocolStops++;
            }
        }
        while ((intent = testApp.startedServices.poll()) != null) {
            if (!ProtocolService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (protocol == null) protocol = Robolectric.buildService(ProtocolService.class, intent).create();
            protocol.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) start(intent);
            else external.add(intent);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing()) {
                boolean onTop = i == activities.size() - 1;
                activities.remove(i);
                if (onTop) c.pause().stop();
                c.destroy();
                if (i == activities.size() && i > 0) activities.get(i - 1).restart().resume();
            }
        }
        // The loopers' clock follows real time, but a stall of this JVM (class loading, garbage
        // collection) moves it by at most 100 ms, as a device would not stall.
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, Math.max(0, now - lastStep))));
        lastStep = now;
    }

    /** Moves the time of the loopers on, as when the app waits. */
    void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The device turns to "land" or "port", as Android tells the app and the current activity. */
    void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        android.content.res.Configuration config = app.getResources().getConfiguration();
        app.onConfigurationChanged(config);
        activities.get(activities.size() - 1).configurationChange(config);
        step();
    }

    /** The current activity leaves the screen (home button), or comes back. */
    void background() {
        ActivityController<? extends Activity> c = activities.get(activities.size() - 1);
        c.pause().stop();
    }

    void foreground() {
        ActivityController<? extends Activity> c = activities.get(activities.size() - 1);
        c.restart().resume();
    }

    /** How many times the app has stopped the protocol service. */
    int protocolStops;

    boolean protocolRunning() {
        return protocol != null;
    }

    /** Every visible text on the current screen, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        String t = text(view);
        if (t != null && !t.isEmpty()) out.add(t);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A TextView's text, or the text that an ExactFitTextView draws; null for other views. */
    static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        if (!(view instanceof ExactFitTextView)) return null;
        try {
            java.lang.reflect.Field f = ExactFitTextView.class.getDeclaredField("text");
            f.setAccessible(true);
            Object t = f.get(view);
            return t == null ? null : t.toString().trim();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible view that shows this text, or null. */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (text.equals(text(view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under this one, itself included, of the class. */
    static <T extends View> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the text on the current screen, then taps it as a finger does: its nearest clickable view. */
    void tap(String text) {
        if (!runUntil(() -> current() != null && find(current().getWindow().getDecorView(), text) != null, 15000)) {
            throw new AssertionError("no " + text + " on " + texts(current().getWindow().getDecorView()));
        }
        View v = find(current().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        step();
    }

    /** The texts of every window on the screen: activities, dialogs and popup windows. */
    static List<String> windowTexts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) out.addAll(texts(root));
        return out;
    }

    /** The root views of every window on the screen. */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scrolls the top bar, as a finger does, until this panel's button shows, and taps it. */
    void topBar(String label) {
        android.support.v7.widget.RecyclerView bar = current().findViewById(it.obderix.arca.R.id.toplist_recyclerview);
        for (int i = 0; find(bar, label) == null && i < bar.getAdapter().getItemCount(); i++) {
            bar.scrollToPosition(i);
            step();
        }
        tap(label);
    }

        /** The widget that shows this label on the current screen: its root view. */
    View widget(String label) {
        if (!runUntil(() -> find(current().getWindow().getDecorView(), label) != null, 15000)) {
            throw new AssertionError("no " + label + " on " + texts(current().getWindow().getDecorView()));
        }
        View v = find(current().getWindow().getDecorView(), label);
        while (v.getId() != it.obderix.arca.R.id.widget_root) v = (View) v.getParent();
        return v;
    }

    /**
     * A finger pressed and lifted on the view that shows this text in the widget. A button with a
     * click listener is clicked at once, as the lift does, rather than by the click that the view
     * posts, which a list that re-binds its rows meanwhile would drop.
     */
    void press(View widget, String text) {
        View v = find(widget, text);
        if (v == null) throw new AssertionError("no " + text + " in " + texts(widget));
        // a label is pressed through the item that holds it
        while (!v.isClickable() && v != widget) v = (View) v.getParent();
        if (v.hasOnClickListeners()) {
            v.performClick();
            step();
        } else {
            touch(v, 1, 1, 1, 1);
        }
    }

        /** A finger on the view: down at the first point, through the others, up at the last. */
    void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            int action = i + 2 < xy.length ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, action, xy[i], xy[i + 1], 0));
        }
        step();
    }

    /** The row of a list on the current screen that shows this text. */
    View row(String text) {
        View v = find(current().getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The status-bar notification with this title, or null. */
    android.app.Notification notification(String title) {
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    /** A finger on the view as touch() moves it, but a frame of frameMs at a time, as the app draws between. */
    void stroke(View view, long frameMs, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i + 2 < xy.length ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + frameMs * i / 2, action, xy[i], xy[i + 1], 0));
            run(frameMs);
        }
    }

        /** True once the current screen shows every text given. */
    boolean shows(String... texts) {
        return runUntil(() -> current() != null
                && texts(current().getWindow().getDecorView()).containsAll(java.util.Arrays.asList(texts)), 15000);
    }

    /** The images that the widgets' icons on the screen ask for, as their request strings. */
    String images() {
        StringBuilder out = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(current().getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof com.facebook.drawee.view.SimpleDraweeView && v.getId() == it.obderix.arca.R.id.backgroundImage) {
                out.append(((com.facebook.drawee.view.SimpleDraweeView) v).getController()).append('\n');
            }
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.push(((android.view.ViewGroup) v).getChildAt(i));
        }
        return out.toString();
    }

    /** Taps the icon that shows this image as a finger does: its nearest clickable view. */
    void tapIcon(String image) {
        View[] icon = new View[1];
        if (!runUntil(() -> (icon[0] = icon(current().getWindow().getDecorView(), image)) != null, 10000)) {
            throw new AssertionError("no icon " + image + " in " + images());
        }
        View v = icon[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        step();
    }

    private static View icon(View v, String image) {
        if (v instanceof com.facebook.drawee.view.SimpleDraweeView && String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) v).getController()).contains(image + ",")) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = icon(((android.view.ViewGroup) v).getChildAt(i), image);
            if (found != null) return found;
        }
        return null;
    }

    /** Writes the screen of the activity as target/screens/name.png and prints its texts. */
    static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + name + ": " + texts(root));
    }
}
