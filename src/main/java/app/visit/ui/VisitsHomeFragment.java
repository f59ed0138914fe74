package app.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.binding.SingleButtonBinding2;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;

/**
 * Dialog whose single button resets the visit filter and empties the back stack.
 */
public class VisitsHomeFragment extends DialogFragment
{
    public static final String TAG = "f1";

    /**
     * Resets the visit filter and pops every entry off the back stack.
     */
    private void returnToVisits(View view)
    {
        Y1();
        // The filter is reset before the back-stack loop, and even when there is no fragment
        // manager to loop over.
        VisitRepository.getInstance().setFilter("Visits");
        FragmentManager visitsFragMgr = D();
        while (visitsFragMgr != null && visitsFragMgr.k0() > 0)
        {
            visitsFragMgr.V0();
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
        SingleButtonBinding2 views = SingleButtonBinding2.bind(view);
        views.button.setOnClickListener((aView) -> returnToVisits(aView));
    }

    @Override
    public void k2(FragmentManager manager, String tag)
    {
        FragmentTransaction ft = manager.l();
        // The tag argument is ignored; the dialog is always added under TAG.
        ft.add(this, TAG);
        ft.i();
    }

    @Override
    public void w0(Bundle savedInstanceState)
    {
        super.w0(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
