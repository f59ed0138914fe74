package app.photo;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.text.InputType;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.AppFlow;
import app.database.table.FieldDataType;
import app.database.table.FormControlType;
import app.lansatro.JobAttribute;
import app.ui.binding.ListInputBinding;
import app.visit.ui.JobAttributeDialogFragment;

/** The rule the question dialog applies per field type: its input kind, the prefill, and which entries a save takes. */
@RunWith(RobolectricTestRunner.class)
public class JobAttributeRulesTest {

    /** Opens the dialog on the attribute and tries each entry in turn; returns the input type, the prefill and the saved entries. */
    static String answer(AppCompatActivity host, JobAttribute attribute, String... entries) {
        List<String> saved = new ArrayList<>();
        io.reactivex.disposables.Disposable d = EventBus.attributeChanges.subscribe(a -> saved.add("'" + a.getValue() + "'"));
        Bundle args = new Bundle();
        args.putParcelable("jobAttributeKey", attribute);
        JobAttributeDialogFragment dialog = new JobAttributeDialogFragment();
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), JobAttributeDialogFragment.TAG);
        AppFlow.idle();
        ListInputBinding views = ListInputBinding.bind(dialog.getView());
        String shown = views.queryInput.getInputType() + " '" + views.queryInput.getText() + "'";
        for (String entry : entries) {
            views.queryInput.setText(entry);
            views.addEntryButton.performClick();
            AppFlow.idle();
        }
        d.dispose();
        return shown + " saved " + saved;
    }

    static JobAttribute question(FieldDataType type, boolean required) {
        return new JobAttribute(7, 1, 0, "Q", FormControlType.text, "", type, "", "", required, 0, 0, "5", null);
    }

    @Test
    public void entriesAreCheckedPerFieldType() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Required: an empty entry or a lone decimal point is refused, so only the last entry is saved.
        assertEquals(InputType.TYPE_CLASS_NUMBER + " '' saved ['12']", answer(host, question(FieldDataType.integer, true), "", ".", "12"));
        assertEquals((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) + " '' saved ['2.5']",
                answer(host, question(FieldDataType.decimal, true), ".", "2.5"));
        // Text questions show the current answer to edit.
        assertEquals(InputType.TYPE_CLASS_TEXT + " '5' saved ['Dry']", answer(host, question(FieldDataType.smallText, true), "", "Dry"));
        assertEquals(InputType.TYPE_NULL + " '' saved ['1700000000']", answer(host, question(FieldDataType.dateTime, true), "", "1700000000"));
        // An optional question takes an empty answer.
        assertEquals(InputType.TYPE_CLASS_NUMBER + " '' saved ['']", answer(host, question(FieldDataType.integer, false), ""));
    }
}
