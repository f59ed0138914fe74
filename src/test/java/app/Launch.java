/*
 * Gives a command-line way to start the app and see what it shows, and also runs as a Robolectric
 * test. main starts SyncServer, sets the sync.baseUrl property and runs this class through
 * JUnitCore. The single test then opens the launcher activity, prints its view tree and saves a
 * PNG. When a user and password were given, it also fills the login form and captures whichever
 * activity the login starts. The exit code is 0 only if the test passed.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.res.ViewIds;
import app.ui.binding.SignInBinding;
import server.SyncServer;

/**
 * The start command (README): starts the server replacement on 127.0.0.1, points the app's base-URL
 * setting at it, starts the manifest's launcher activity under Robolectric, prints its view tree and
 * writes target/launch.png. With a username and password (-Dexec.args="team7 Hedge-77") it also signs in
 * on the login form and does the same for the visits screen that opens (target/launch-visits.png).
 * Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Launch {

    public static void main(String[] args) {
        // With exactly two arguments they become the sign-in user and password. Any other count
        // leaves the properties unset, and only the launcher screen is captured.
        if (args.length == 2) {
            System.setProperty("launch.user", args[0]);
            System.setProperty("launch.password", args[1]);
        }
        String baseUrl = SyncServer.start();
        // Set before JUnitCore runs, so the app inside the Robolectric sandbox reads this server's
        // address.
        System.setProperty("sync.baseUrl", baseUrl);
        System.out.println("server replacement: " + baseUrl);
        Result r = new JUnitCore().run(Launch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        SyncServer.stop();
        // A failing test, including a thrown exception, gives exit code 1.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Takes the launcher activity from the package's launch intent, so the test starts
        // whatever the manifest marks as the launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work posted to the main looper so the view tree is complete before it is
        // printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("launched " + cls.getName());
        dump(a.getWindow().getDecorView(), "");
        System.out.println("screenshot: " + snap(a, "launch").getAbsolutePath());
        if (System.getProperty("launch.user") != null) {
            signIn(a, System.getProperty("launch.user"), System.getProperty("launch.password"));
        }
    }

    /** Fills the login form, taps Sign in and, once the visits screen is started, shows it too. */
    private static void signIn(Activity splash, String user, String password) throws Exception {
        SignInBinding form = SignInBinding.bind(((ViewGroup) splash.findViewById(ViewIds.fragmentContainer)).getChildAt(0));
        form.emailInput.setText(user);
        form.passwordInput.setText(password);
        form.submitButton.performClick();
        Intent next = null;
        // Polls for up to 1500 rounds of 20 ms, about 30 seconds, while the login runs in the
        // background. getNextStartedActivity removes each intent it returns.
        for (int i = 0; i < 1500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(20);
        }
        // If no activity was started in time, prints and captures the login screen instead, so the
        // form's state can be inspected.
        if (next == null) {
            System.out.println("sign-in did not open another screen:");
            dump(splash.getWindow().getDecorView(), "");
            System.out.println("screenshot: " + snap(splash, "launch-login").getAbsolutePath());
            return;
        }
        // Builds the started activity from its intent, so its extras reach it just as they would
        // on a device.
        Activity visits = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("signed in as " + user + ": " + visits.getClass().getName());
        dump(visits.getWindow().getDecorView(), "");
        System.out.println("screenshot: " + snap(visits, "launch-visits").getAbsolutePath());
    }

    /** Draws the window's decor view into a bitmap and writes it as target/NAME.png. */
    static File snap(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, which the qualifiers above set to 411
        // by 731 dp at xhdpi, about 822 by 1462 pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /**
     * Prints one line per visible view, indented two spaces for each level. An invisible or gone
     * view is skipped together with its whole subtree.
     */
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up. An id with no resource entry makes resourceName return
        // an empty string, and the line then has no #name.
        String id = v.getId() > 0 ? resourceName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String resourceName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
