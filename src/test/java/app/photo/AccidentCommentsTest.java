/*
 * Drives the accident comments dialog of visit 1002 through the real UI, under Robolectric, at a
 * fixed phone screen size. The close button opens the dialog, and an empty entry is refused with a
 * message while the dialog stays open. A saved entry sets ACCIDENT_ON_SITE and CHANGED in
 * VISIT_REPORT and appears on the visit screen as notes. Reopening shows the stored text, and a
 * further entry is joined to it after a full stop.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.AppFlow;
import app.ui.binding.EditTextBinding;
import app.visit.ui.AccidentCommentsFragment;

/** Accident comments on a visit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AccidentCommentsTest {

    @Before
    public void setUp() throws Exception {
        // Resets shared app state so each test starts logged out with fresh data.
        AppFlow.reset();
    }

    /**
     * The dialog is looked up by its tag after the click. Its view is bound so the test can reach
     * the stored text, the input box and the save button.
     */
    static EditTextBinding openComments(VisitScreen s) {
        s.views.closeButton.performClick();
        return EditTextBinding.bind(s.<AccidentCommentsFragment>dialog(AccidentCommentsFragment.TAG).getView());
    }

    @Test
    public void accidentCommentsAreSavedToTheVisitReportAndShownAgain() throws Exception {
        VisitScreen s = VisitScreen.open(AppFlow.login(), 1002);
        EditTextBinding comments = openComments(s);
        // Visit 1002 starts with no accident comments.
        assertEquals("", comments.firstText.getText().toString());

        // An empty comment is refused with a message; the dialog stays.
        comments.firstButton.performClick();
        // The dialog is still found by its tag after the refused save.
        AccidentCommentsFragment dialog = s.dialog(AccidentCommentsFragment.TAG);
        assertTrue(AppFlow.viewTexts(dialog.getDialog().getWindow().getDecorView()).contains("Please enter accident comments."));

        // editText takes the new entry, while firstText shows what is already stored.
        comments.editText.setText("Slip near the bin store");
        comments.firstButton.performClick();
        // A successful save dismisses the dialog.
        assertNull(s.dialog(AccidentCommentsFragment.TAG));
        // The save sets the accident flag and the CHANGED flag to 1 along with the text.
        assertEquals("[1, Slip near the bin store, 1]",
                Arrays.toString(VisitScreen.rows("SELECT ACCIDENT_ON_SITE, ACCIDENT_COMMENTS, CHANGED FROM VISIT_REPORT WHERE ID = 1002").get(0)));
        assertTrue(s.shows("Notes: Slip near the bin store"));

        // Opened again, the dialog shows the saved comments; a second one is added to them.
        comments = openComments(s);
        // The reopened dialog reads the stored comments back from the visit report.
        assertEquals("Slip near the bin store", comments.firstText.getText().toString());
        comments.editText.setText("Cut hand");
        comments.firstButton.performClick();
        // The new entry is appended to the stored text with ". " between them, not written over
        // it.
        assertEquals("Slip near the bin store. Cut hand",
                VisitScreen.value("SELECT ACCIDENT_COMMENTS FROM VISIT_REPORT WHERE ID = 1002"));
    }
}
