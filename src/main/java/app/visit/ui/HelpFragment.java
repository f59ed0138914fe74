/*
 * Shows a help layout in an untitled dialog whose single button closes it. onCreateView inflates
 * the layout and wires the button to dismiss(), and show() adds the fragment under its own TAG. No
 * arguments or shared state are used.
 */
package app.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.binding.PrimaryButtonBinding;
import app.res.LayoutIds;

/**
 * Dialog that is closed with its single button.
 */
public class HelpFragment extends DialogFragment
{
    /**
     * Unlike the other dialogs, the tag is derived from the class name; show() uses it instead of
     * the caller's tag.
     */
    public static final String TAG = HelpFragment.class.getSimpleName();

    private void onCloseClick(View button)
    {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.helpDialog, container, false);
        PrimaryButtonBinding views = PrimaryButtonBinding.bind(view);
        // The okButton binding field is the only control wired, and it just dismisses.
        views.okButton.setOnClickListener((button) -> onCloseClick(button));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // State loss is allowed so show() does not throw after the host has saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
