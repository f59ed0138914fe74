/*
 * Dialog with one button that returns the user to the visits list. Tapping it dismisses the
 * dialog, sets VisitRepository's filter to "Visits" and pops the whole back stack of the fragment
 * manager that owns this dialog. show() adds the fragment under its own TAG.
 */
package app.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.binding.LinearButtonBinding;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;

public class VisitsHomeFragment extends DialogFragment
{
    public static final String TAG = "f1";

    /**
     * Resets the visit filter and pops every entry off the back stack.
     */
    private void returnToVisits(View view)
    {
        // The dialog is dismissed before the filter and back stack change, and the fragment
        // manager is read after that.
        dismiss();
        VisitRepository.getInstance().setFilter("Visits");
        FragmentManager visitsFragMgr = getFragmentManager();
        // popBackStackImmediate pops one entry synchronously, so the count drops each pass; for
        // example three entries take three passes, and a null manager skips the loop.
        while (visitsFragMgr != null && visitsFragMgr.getBackStackEntryCount() > 0)
        {
            visitsFragMgr.popBackStackImmediate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.visitsHomeDialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        LinearButtonBinding views = LinearButtonBinding.bind(view);
        // The listener is wired in onViewCreated because onCreateView only inflates the layout.
        views.button.setOnClickListener((aView) -> returnToVisits(aView));
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        // State loss is allowed so showing after the host saved its state does not throw.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
