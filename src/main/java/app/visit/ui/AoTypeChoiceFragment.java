/*
 * Offers a two-button choice for a visit and then opens OperativesFragment in the activity's main
 * container with that choice recorded. onCreate looks the visit up from the "VISIT_ID" argument,
 * onCreateView binds the two buttons, and onViewCreated wires them only when that lookup found a
 * visit. Each button writes 1 or 2 under "DIALOG_AO_TYPE" into the argument bundle and hands that
 * bundle to showAoFragment, which swaps fragments and closes the dialog.
 */
package app.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lansatro.Job;
import app.lansatro.VisitRepository;
import app.photo.OperativesFragment;
import app.photo.VisitDetailFragment;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.binding.TwoButtonBinding;

public class AoTypeChoiceFragment extends DialogFragment {

    public static final String AO_TYPE_TAG = "p";

    private Bundle arguments;
    private Job visit;

    private Button firstButton;
    private Button secondButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(LayoutIds.layout_two_button, container, false);
        TwoButtonBinding binding = TwoButtonBinding.bind(root_view);
        firstButton = binding.firstButton;
        secondButton = binding.secondButton;
        return root_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a visit the buttons get no listeners, so taps do nothing and the dialog stays
        // until cancelled.
        if (visit != null) {
            firstButton.setOnClickListener(this::onAoOneClicked);
            secondButton.setOnClickListener(this::onAoTwoClicked);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The passed tag is ignored; commitAllowingStateLoss lets the add go through even after
        // the host has saved its state, at the cost of the dialog not being restored.
        manager.beginTransaction()
                .add(this, AO_TYPE_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        arguments = getArguments();
        if (arguments != null) {
            visit = VisitRepository.getInstance().findVisitById(arguments.getInt("VISIT_ID"));
        }
    }

    private void onAoOneClicked(View view){
        // With no arguments nothing is recorded and showAoFragment receives null, so
        // OperativesFragment starts without arguments.
        if (arguments != null)
            arguments.putInt("DIALOG_AO_TYPE", 1);

        showAoFragment(arguments);
    }

    private void onAoTwoClicked(View view){
        if (arguments != null)
            arguments.putInt("DIALOG_AO_TYPE", 2);

        showAoFragment(arguments);
    }

    private void showAoFragment(Bundle arguments){
        Fragment fragment = new OperativesFragment();
        fragment.setArguments(arguments);
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            // Replacing the container and adding the entry under the shared back stack tag lets
            // Back return to the screen below.
            transaction.replace(ViewIds.fragment_container, fragment);
            transaction.addToBackStack(VisitDetailFragment.BACK_STACK_TAG);
            transaction.commit();
        }

        // Runs whether or not the activity was present, so the dialog closes even when no fragment
        // was shown.
        dismiss();
    }
}
