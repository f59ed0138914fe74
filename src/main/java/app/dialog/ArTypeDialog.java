/*
 * Builds a one-button alert dialog whose title and text depend on an int argument. The Report code
 * gives counts of changes waiting to be uploaded plus the last sync time; any other code gives the
 * app version and team id. The text is built once, when the dialog is created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

import app.data.MaintDatabaseHelper;
import app.data.VisitQueries;
import app.database.table.ScreenType;
import app.lansatro.TokenManager;

/**
 * The About dialog (app version and team) or the Report dialog (what is waiting to be uploaded and
 * when the visits were last synced), chosen by the "DIALOG_AR_TYPE" argument (a ScreenType code).
 */
public class ArTypeDialog extends DialogFragment {
    public static final String TAG = "ArTypeDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // requireArguments throws if no bundle was set. A missing key reads as 0, so it gives the
        // About dialog unless 0 is the Report code.
        boolean report = requireArguments().getInt("DIALOG_AR_TYPE") == ScreenType.Report.getCode();
        return new AlertDialog.Builder(context)
                .setTitle(report ? "Report" : "About")
                .setMessage(report ? buildReport(context) : buildAbout(context))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static String buildAbout(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the line reads "App version: " with nothing after it.
            version = "";
        }
        return "App version: " + version + "\n" +
                "Team Id: " + TokenManager.getTokenId(context);
    }

    private static String buildReport(Context context) {
        // The map is untyped. A key it lacks prints as "null" in the text rather than failing.
        Map counts = VisitQueries.getChangedCounts(context);
        // The value is in seconds and is multiplied by 1000 for Date, which takes milliseconds:
        // 1,500 becomes 1,500,000. Zero or less shows "never".
        long lastSync = MaintDatabaseHelper.getInstance(context).getLastSyncDate(context);
        return "Waiting to upload:\n" +
                "Visits: " + counts.get("visits") + "\n" +
                "Jobs: " + counts.get("jobs") + "\n" +
                "Job answers: " + counts.get("jobsAttributes") + "\n" +
                "Timings: " + counts.get("timing") + "\n" +
                "No access reports: " + counts.get("noAccess") + "\n" +
                "Photos: " + counts.get("photos") + "\n\n" +
                "Last sync: " + (lastSync > 0 ? DateFormat.getDateTimeInstance().format(new Date(lastSync * 1000)) : "never");
    }
}
