/*
 * Asks the user to rate the app in the Play Store or postpone. onCreateView reads the
 * "PLAY_STORE_SHOWN" counter from LockerStore and keeps it plus one; recordPromptShown writes that
 * value back and resets "VISITS_COMPLETED" to 0. It runs on Rate, on Later and again on every
 * dismissal, each time writing the same two values, so the prompt counts once per showing however
 * it is closed.
 */
package app.visit.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.data.LockerStore;
import app.res.LayoutIds;
import app.res.StringIds;
import app.ui.binding.DialogActionsBinding;

public class RateAppFragment extends DialogFragment {
    public static final String RATE_APP_TAG = "t0";

    private Button laterButton;
    private Button rateButton;

    /**
     * Example: a stored count of 2 gives 3, which is what recordPromptShown saves. Stays 0 if no
     * activity was attached during onCreateView.
     */
    private int visitCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.layout_dialog_actions, container, false);
        DialogActionsBinding binding = DialogActionsBinding.bind(root);
        TextView title = binding.titleText;
        TextView message = binding.messageText;
        laterButton = binding.confirmButton;
        rateButton = binding.cancelButton;

        if (getActivity() != null)
            visitCount = LockerStore.getInstance().getInt("PLAY_STORE_SHOWN", getActivity().getApplicationContext()) + 1;

        title.setText(StringIds.rate_app_title);
        message.setText(StringIds.rate_app_message);
        rateButton.setText(StringIds.rate_app_confirm);
        laterButton.setText(StringIds.rate_app_later);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rateButton.setOnClickListener(this::onRateClicked);
        laterButton.setOnClickListener(this::onLaterClicked);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, RATE_APP_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Also covers closing by Back or an outside tap, which bypass both buttons.
        recordPromptShown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private void onRateClicked(View view) {
        if (getActivity() != null) {
            final String appPackageName = getActivity().getApplicationContext().getPackageName();
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            // NO_HISTORY keeps the store screen off the history once left, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task rather than inside this app's task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // No store app installed, fall back to the web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            // Saved right after launching the store; dismiss below leads to onDismiss, which
            // writes the same values again.
            recordPromptShown();
        }

        dismiss();
    }

    private void onLaterClicked(View view) {
        recordPromptShown();
        dismiss();
    }

    private void recordPromptShown() {
        // Skipped when detached, so nothing is recorded then.
        if (getActivity() != null) {
            LockerStore.getInstance().setInt("PLAY_STORE_SHOWN", visitCount, getActivity().getApplicationContext());
            LockerStore.getInstance().setInt("VISITS_COMPLETED", 0, getActivity().getApplicationContext());
        }
    }
}
