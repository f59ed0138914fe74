package com.quadelix.apps.android.maint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.photo.LoginFragment;
import app.res.ViewIds;
import app.ui.binding.SignInBinding;

/** The start: the launcher's login form, a login against the server replacement, a refused login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        app.AppFlow.reset();
    }

    private static LoginFragment loginForm(Activity splash) {
        Fragment f = ((SplashScreenActivity) splash).getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        return f instanceof LoginFragment ? (LoginFragment) f : null;
    }

    private static void signIn(Activity splash, String user, String password) {
        SignInBinding form = SignInBinding.bind(loginForm(splash).getView());
        form.emailInput.setText(user);
        form.passwordInput.setText(password);
        form.submitButton.performClick();
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static List<String> screenTexts(Activity a) {
        List<String> out = new ArrayList<>();
        texts(a.getWindow().getDecorView(), out);
        return out;
    }

    private static RecyclerView shownList(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof RecyclerView && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = shownList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    @Test
    public void withoutTokenTheLauncherShowsTheLoginForm() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        LoginFragment form = loginForm(splash);
        assertNotNull(form);
        assertTrue(form.isVisible());
        SignInBinding views = SignInBinding.bind(form.getView());
        assertTrue(views.emailInput.isShown() && views.passwordInput.isShown() && views.submitButton.isShown());
    }

    @Test
    public void seedUserLoginOpensTheVisitsWithTheSeedVisits() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        signIn(splash, "team7", "Hedge-77");

        Intent[] next = new Intent[1];
        assertTrue(await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(VisitsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        VisitsActivity visits = Robolectric.buildActivity(VisitsActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = visits.findViewById(ViewIds.tabLayout);
        assertEquals(5, tabs.getTabCount());

        // The "All" tab lists every active visit of the team, the seed's Northgate Estate among them.
        int active = VisitRepository.getInstance().getActiveVisits().length;
        assertTrue(active > 0);
        RecyclerView list = shownList(visits.findViewById(ViewIds.visitViewPager));
        assertNotNull(list);
        assertEquals(active, list.getAdapter().getItemCount());
        assertTrue(screenTexts(visits).contains("Northgate Estate"));
    }

    @Test
    public void wrongPasswordKeepsTheFormWithItsMessage() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        signIn(splash, "team7", "not-the-password");

        assertTrue(await(() -> screenTexts(splash).contains("Incorrect username or password. Please try again.")));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(loginForm(splash));
        assertEquals("", TokenManager.getToken(splash));
    }
}
