/*
 * Checks the contact dialog of visit 1002, opened from the options menu: its texts, the dial and
 * e-mail intents of its four contact buttons, and a button whose contact value is missing. The tap
 * helper turns each press into one string made of the button's alpha and what happened, so one
 * assertEquals covers both the dimming and the result. The second half blanks two contact fields
 * in the database and reloads the visits before it reopens the dialog.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.data.MaintDatabaseHelper;
import app.lansatro.VisitRepository;
import app.res.StringIds;
import app.res.ViewIds;
import app.ui.binding.FiveButtonBinding;
import app.visit.ui.VisitContactFragment;

/** The visit's contact dialog, dialling or e-mailing the site and the client. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class VisitContactTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
    }

    /** What a tap on the button did: the intent started, else the message shown. */
    static String tap(VisitScreen s, VisitContactFragment dialog, Button button) {
        while (shadowOf(s.activity).getNextStartedActivity() != null) ;
        // The queue was drained just before, so any intent found after this click comes from this
        // tap.
        button.performClick();
        AppFlow.idle();
        Intent started = shadowOf(s.activity).getNextStartedActivity();
        // No intent means the button showed a message instead. The last text under the dialog
        // window's decor view is taken as that message.
        if (started == null) {
            java.util.List<String> texts = AppFlow.viewTexts(dialog.getDialog().getWindow().getDecorView());
            // The alpha comes first, as in "0.45 " plus the message for a dimmed button or "1.0 "
            // for a full one.
            return button.getAlpha() + " " + texts.get(texts.size() - 1);
        }
        // A dial intent is reported by its tel: data URI.
        if (Intent.ACTION_DIAL.equals(started.getAction())) return button.getAlpha() + " " + started.getData();
        // Any other start is read as an intent wrapping the e-mail intent in EXTRA_INTENT.
        // Recipients and subject come from the inner intent, and the recipients print as an array.
        Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
        return button.getAlpha() + " " + Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)) + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT);
    }

    @Test
    public void theContactDialogDialsAndMailsTheSiteAndClientAndDimsMissingValues() throws Exception {
        VisitScreen s = VisitScreen.open(AppFlow.login(), 1002);
        shadowOf(s.activity).clickMenuItem(ViewIds.menu_contact);
        VisitContactFragment dialog = s.dialog(VisitContactFragment.TAG);
        FiveButtonBinding views = FiveButtonBinding.bind(dialog.getView());
        // Texts follow view-tree order: the site contact's block comes first, although its buttons
        // are the binding's fourth and fifth. The client block and Close follow.
        assertEquals("[, Morgan Hale, Phone, E-mail, Keep paths clear of leaves., Robin Shaw, Phone, E-mail, Report any damage to the estate office., Close]",
                AppFlow.viewTexts(dialog.getView()).toString());
        // Site contact: phone, e-mail; client contact: phone, e-mail.
        assertEquals("1.0 tel:0115 496 0101", tap(s, dialog, views.fourthButton));
        assertEquals("1.0 [morgan.hale@example.com] Beech Court (site 32), visit 1002", tap(s, dialog, views.fifthButton));
        assertEquals("1.0 tel:0115 496 0102", tap(s, dialog, views.firstButton));
        assertEquals("1.0 [robin.shaw@example.com] Beech Court (site 32), visit 1002", tap(s, dialog, views.secondButton));
        // thirdButton is Close, after which the dialog fragment must be gone.
        views.thirdButton.performClick();
        assertNull(s.dialog(VisitContactFragment.TAG));

        // Without the site contact's phone and the client contact's e-mail, those buttons are dimmed and say so.
        MaintDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE STAFF SET MOBILE = CASE ID WHEN 51 THEN '' ELSE MOBILE END, EMAIL = CASE ID WHEN 52 THEN '' ELSE EMAIL END");
        // The update blanks the mobile of staff 51 and the e-mail of staff 52 and keeps every
        // other value. The repository is reloaded so the reopened dialog sees the change.
        VisitRepository.getInstance().reloadVisits(RuntimeEnvironment.getApplication());
        // The reload finishes in the background, so await polls until the visit reports
        // isSiteSecondary as false.
        assertTrue(AppFlow.await(() -> !VisitRepository.getInstance().findVisitById(1002).isSiteSecondary()));
        shadowOf(s.activity).clickMenuItem(ViewIds.menu_contact);
        dialog = s.dialog(VisitContactFragment.TAG);
        views = FiveButtonBinding.bind(dialog.getView());
        // The dimmed buttons still react to a tap: they show the missing-value string and start no
        // intent. The other two buttons behave as before.
        assertEquals("0.45 " + s.activity.getString(StringIds.siteSecondaryMissing), tap(s, dialog, views.fourthButton));
        assertEquals("1.0 [morgan.hale@example.com] Beech Court (site 32), visit 1002", tap(s, dialog, views.fifthButton));
        assertEquals("1.0 tel:0115 496 0102", tap(s, dialog, views.firstButton));
        assertEquals("0.45 " + s.activity.getString(StringIds.clientPrimaryMissing), tap(s, dialog, views.secondButton));
    }
}
