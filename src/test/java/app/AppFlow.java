package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.data.MaintDatabaseHelper;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.res.ViewIds;
import app.ui.binding.SignInBinding;
import com.quadelix.apps.android.maint.activity.SplashScreenActivity;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import server.SyncServer;

/** Drives the app as a user would, from its start, against the server replacement (shared by the flow tests). */
public final class AppFlow {
    public static final String USER = "team7", PASSWORD = "Hedge-77";

    private AppFlow() {}

    /** Starts the server replacement (one per JVM) and clears the app's statics so each test starts clean. */
    public static void reset() throws Exception {
        System.setProperty("sync.baseUrl", SyncServer.start());
        for (Class<?> k : new Class<?>[]{MaintDatabaseHelper.class, VisitRepository.class}) {
            Field f = k.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field current = TokenManager.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        // The material library's snackbar queue is static too: a message left current by the last test would hold back the next.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // With spoken feedback on, as for a screen reader, snackbars show and hide without animating. One that replaces
        // another is then shown at once, not after the other's exit animation: until it shows, the library holds it only
        // weakly, and a garbage collection meanwhile would lose it.
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
    }

    /** Launcher -> login form -> sign in as the seed user -> the visits screen, set up and idle. */
    public static VisitsActivity login() throws Exception {
        return login(USER, PASSWORD);
    }

    public static VisitsActivity login(String user, String password) throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Fragment form = ((SplashScreenActivity) splash).getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        SignInBinding views = SignInBinding.bind(form.getView());
        views.emailInput.setText(user);
        views.passwordInput.setText(password);
        views.submitButton.performClick();
        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        VisitsActivity visits = Robolectric.buildActivity(VisitsActivity.class, next[0]).setup().get();
        idle();
        return visits;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the message on screen time out (a long snackbar shows for 2.75 s). A snackbar shown before that
     * is queued behind it, held only weakly, and is lost if garbage collection runs first.
     */
    public static void letMessageTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds (30 s at most). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The texts of the visible text views under the activity's window, in order. */
    public static List<String> screenTexts(Activity a) {
        List<String> out = new ArrayList<>();
        texts(a.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of the visible text views under a view (a list row, a dialog), in order. */
    public static List<String> viewTexts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    /** The first list under a view that is shown on screen (the visits pager's current tab). */
    public static RecyclerView shownList(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof RecyclerView && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = shownList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
