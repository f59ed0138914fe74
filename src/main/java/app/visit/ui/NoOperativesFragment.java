/*
 * Shows a visit's site name, address, instructions and tender summary with an OK and a close
 * button. onCreate reads the visit and the "selectedJobIDs" array from the arguments; OK is wired
 * only when the visit was found, close always. OK passes the selected jobs to
 * LocationTasks.finish, then opens OperativeSelectionFragment with the same arguments when the
 * repository has team members, or shows an alert when it has none; both paths close this dialog.
 */
package app.visit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lansatro.Job;
import app.lansatro.VisitRepository;
import app.media.LocationTasks;
import app.photo.OperativeSelectionFragment;
import app.photo.VisitDetailFragment;
import app.res.LayoutIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.ui.binding.ButtonsTextBinding;

public class NoOperativesFragment extends DialogFragment {

    public static final String NO_OPERATIVES_TAG = "x0";

    private Button okButton;
    private Button closeButton;

    private Job visit;
    private Bundle arguments;
    private int[] selectedJobIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.layout_text_buttons, container, false);
        ButtonsTextBinding binding = ButtonsTextBinding.bind(root);
        TextView siteName = binding.firstText;
        TextView siteInstructions = binding.secondText;
        TextView summary = binding.thirdText;
        TextView clientInstructions = binding.fourthText;
        TextView siteAddress = binding.fifthText;
        okButton = binding.firstButton;
        closeButton = binding.secondButton;

        // Fields are filled here because onCreate has already run; without a visit the text views
        // keep the layout's content.
        if (visit != null) {
            siteName.setText(visit.siteInfo.name);
            siteAddress.setText(visit.siteInfo.fullAddress());
            siteInstructions.setText(visit.getSiteInstructions());
            clientInstructions.setText(visit.getClientInstructions());
            summary.setText(visit.getTenderDescription());
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (visit != null) {
            okButton.setOnClickListener(this::onOkClicked);
        }
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, NO_OPERATIVES_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (arguments != null) {
            visit = VisitRepository.getInstance().findVisitById(arguments.getInt("VISIT_ID"));
            selectedJobIds = arguments.getIntArray("selectedJobIDs");
        }
    }

    private void onOkClicked(View view) {
        Context context = getContext();
        // With no context or no job ids the tap does nothing and the dialog stays open.
        if (context != null && selectedJobIds != null) {
            LocationTasks.finish(VisitRepository.findJobsByIds(visit, selectedJobIds), context);

            // An empty team list means there is no one to select, so the user gets the alert
            // instead of the selection screen.
            if (VisitRepository.getInstance().getTeamMembers().length == 0) {
                // The alert is built from this fragment's context, so it is shown before dismiss,
                // while getContext still returns the host.
                showNoOperativesDialog();
                dismiss();
            } else {
                Fragment fragment = new OperativeSelectionFragment();
                // The same bundle is passed on, so OperativeSelectionFragment also receives
                // "VISIT_ID" and "selectedJobIDs".
                fragment.setArguments(arguments);
                // Uses the manager that holds this dialog, so the replacement happens in that
                // manager's container.
                if (getFragmentManager() != null) {
                    FragmentTransaction transaction = getFragmentManager()
                            .beginTransaction();
                    transaction.replace(ViewIds.fragment_container, fragment);
                    transaction.addToBackStack(VisitDetailFragment.BACK_STACK_TAG);
                    transaction.commit();
                }
                dismiss();
            }
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Bound to the alert's positive button; the which argument is ignored.
     */
    private void onDialogDismissed(DialogInterface dialog, int which) {
        dismiss();
    }

    private void showNoOperativesDialog() {
        // setCancelable(true) lets the alert close with Back without running this listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleIds.dialog_theme);
        builder.setMessage("No Active Operatives Available - Please contact Service Desk on 01632 960000")
                .setCancelable(true)
                .setPositiveButton("Ok", this::onDialogDismissed);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
