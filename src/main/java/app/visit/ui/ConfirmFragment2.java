/*
 * Shows a title-less dialog whose whole root layout acts as the confirm target: a tap anywhere on
 * it closes the dialog. A listener set through setDismissListener is called on every dismissal,
 * whether from that tap or from cancelling the dialog.
 */
package app.visit.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.res.LayoutIds;
import app.ui.binding.RootOnlyBinding;

public class ConfirmFragment2 extends DialogFragment {

    public static final String CONFIRM_TAG = "q0";

    private View actionView;

    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layout_root_only, container, false);

        RootOnlyBinding binding = RootOnlyBinding.bind(view);
        // The binding's layout view, not a button, receives the click listener set in
        // onViewCreated.
        actionView = binding.layout;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionView.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, CONFIRM_TAG)
                .commitAllowingStateLoss();
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Base dismissal handling runs before the listener is notified.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private void onConfirmClicked(View view) {
        dismiss();
    }
}
