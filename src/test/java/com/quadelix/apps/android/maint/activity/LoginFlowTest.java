/*
 * Starts the splash activity and drives its login fragment through three cases. The form must be
 * showing at start; a correct seed login must start the visits screen with the seeded visits
 * listed; a wrong password must leave the form with its error message and no token. Sign-in goes
 * through the form's binding: it fills the email and password fields and clicks submit.
 * AppFlow.await then polls for the asynchronous result, and the visits screen is built from the
 * intent the splash started.
 */
package com.quadelix.apps.android.maint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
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
        // Each test starts from AppFlow's reset state; the first test relies on there being no
        // saved token, so the form is shown.
        AppFlow.reset();
    }

    private static LoginFragment loginForm(Activity splash) {
        // Returns null rather than throwing when the container holds another fragment or none, so
        // callers can assert on its presence.
        Fragment f = ((SplashScreenActivity) splash).getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        return f instanceof LoginFragment ? (LoginFragment) f : null;
    }

    private static void signIn(Activity splash, String user, String password) {
        // signIn assumes the form is present; a null from loginForm fails here with a
        // NullPointerException.
        SignInBinding form = SignInBinding.bind(loginForm(splash).getView());
        form.emailInput.setText(user);
        form.passwordInput.setText(password);
        form.submitButton.performClick();
    }

    @Test
    public void withoutTokenTheLauncherShowsTheLoginForm() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs posted main-thread work, so the transaction that shows the form has executed before
        // the lookup.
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
        // The lambda stores the started intent in a one-element array, because a lambda can only
        // capture effectively final locals. await polls until the splash has started something.
        assertTrue(AppFlow.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(VisitsActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building the visits activity from the captured intent hands it whatever extras the
        // splash put there.
        VisitsActivity visits = Robolectric.buildActivity(VisitsActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = visits.findViewById(ViewIds.tabLayout);
        assertEquals(5, tabs.getTabCount());

        // The "All" tab lists every active visit of the team, the seed's Northgate Estate among them.
        int active = VisitRepository.getInstance().getActiveVisits().length;
        assertTrue(active > 0);
        RecyclerView list = AppFlow.shownList(visits.findViewById(ViewIds.visitViewPager));
        assertNotNull(list);
        // The shown list's adapter count must equal the repository's active visits, so the list
        // omits none of them.
        assertEquals(active, list.getAdapter().getItemCount());
        assertTrue(AppFlow.screenTexts(visits).contains("Northgate Estate"));
    }

    @Test
    public void wrongPasswordKeepsTheFormWithItsMessage() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        signIn(splash, "team7", "not-the-password");

        assertTrue(AppFlow.await(() -> AppFlow.screenTexts(splash).contains("Incorrect username or password. Please try again.")));
        // Null means the splash started no activity at all after the refused login.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(loginForm(splash));
        // The token stays empty, so a refused login stores nothing.
        assertEquals("", TokenManager.getToken(splash));
    }
}
