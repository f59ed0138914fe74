/*
 * Shows a single-button notice whose button only calls dismiss. The overridden dismiss closes the
 * dialog, sets the visit repository filter to "Costs" and then unwinds the back stack.
 */
package app.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.ui.binding.SingleButtonBinding;

public class CostsFragment extends DialogFragment {
    public static final String COSTS_TAG = "w";

    private Button closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.layout_single_button, container, false);
        SingleButtonBinding binding = SingleButtonBinding.bind(view);
        closeButton = binding.actionButton;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, COSTS_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The filter is set on each call, after the dialog is dismissed and before the back stack
        // is unwound.
        VisitRepository.getInstance().setFilter("Costs");

        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            // Pop everything above the first back stack entry.
            while (manager.getBackStackEntryCount() > 1) {
                // Example: with three entries the loop pops twice and stops at one; with zero or
                // one entry it does nothing. The immediate pop makes each removal count before the
                // entry count is read again.
                manager.popBackStackImmediate();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
