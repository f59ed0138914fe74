/*
 * Shows the team members in a two-column grid with selection turned off and the floating button
 * hidden. The options menu offers two actions: an email to request more operatives, and a refresh
 * that reads members through TeamMemberDao on an IO thread and delivers them on the main thread.
 * The refreshing flag blocks a second refresh until the first finishes or fails, or until the view
 * is destroyed. Each batch of members replaces the adapter's items and then reloads the
 * repository's team members.
 */
package app.photo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.schedulers.Schedulers;

import api.sync.SomaSyncManager;

import app.maint.list.SelectableItemAdapter;

import app.data.TeamMemberDao;

import io.reactivex.disposables.Disposable;

import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTask;

import app.res.AnimIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import app.ui.binding.TextRecyclerBinding;

import app.util.Logger;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

public class OperativesFragment2 extends Fragment {

    public final String TAG = OperativesFragment2.class.getSimpleName();
    /**
     * Kept so onDestroyView can dispose of a refresh that is still running.
     */
    private Disposable refreshSubscription;
    private View snackbarAnchor;
    private SelectableItemAdapter operativesAdapter;
    /**
     * True from the start of a refresh until onRefreshComplete, onRefreshError or onDestroyView
     * resets it.
     */
    private boolean refreshing;

    /**
     * The subject carries the device's token id so the request can be matched to this install. The
     * message body is empty.
     */
    private void sendEmail() {
        String subject = "SOMA app - Add Operatives request: " +
                TokenManager.getTokenId(getContext());
        String message = "";
        String[] recipients = new String[]{"support@mail.example"};

        // The "message/rfc822" type limits the chooser to email apps. When none is installed, the
        // user sees a snackbar and the error is logged.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);

        try {

            startActivity(Intent.createChooser(email, "Send mail using..."));

        } catch (ActivityNotFoundException ex) {
            if (snackbarAnchor != null) {
                Snackbar.make(snackbarAnchor, "There is no email application to continue to this action",
                        Snackbar.LENGTH_LONG).show();
            }
            Logger.errorWithStack(ex);
        }
    }

    /**
     * Each emission replaces the grid's items and then asks the repository to reload its team
     * members from the given context.
     */
    private void onOperativesLoaded(VisitTask[] members) {
        if (operativesAdapter != null) {
            operativesAdapter.setItems(members);
        }
        VisitRepository.getInstance().reloadTeamMembers(getContext());
    }

    /**
     * Resets the flag so the user can try again.
     */
    private void onRefreshError(Throwable error) {
        Snackbar.make(snackbarAnchor, "Updating operatives failed. Please try again later.",
                Snackbar.LENGTH_LONG).show();
        refreshing = false;
    }

    private void onRefreshComplete() {
        Snackbar.make(snackbarAnchor, "Operatives data has been refreshed.",
                Snackbar.LENGTH_LONG).show();
        refreshing = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(LayoutIds.operatives, container, false);

        VisitRepository.getInstance().setFilter("Operatives");

        if (getActivity() instanceof VisitsActivity) {
            snackbarAnchor = ((VisitsActivity)getActivity()).getSnackbarAnchor();
        }

        TextRecyclerBinding textRecyclerBinding = TextRecyclerBinding.bind(rootView);
        View floatingActionButton = textRecyclerBinding.textListButton;
        RecyclerView operativesList = textRecyclerBinding.textListRecyclerView;

        floatingActionButton.setVisibility(View.GONE);

        // Starts with the repository's current team members and an empty selection list.
        operativesAdapter = new SelectableItemAdapter(
                VisitRepository.getInstance().getTeamMembers(), new ArrayList<>(), getContext());
        operativesAdapter.disableSelection();

        operativesList.setHasFixedSize(true);
        // Shows the operatives in two columns.
        operativesList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        operativesList.setAdapter(operativesAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
        // Resets the flag so a refresh can be started again once the view is recreated.
        refreshing = false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == ViewIds.request_operatives) {
            sendEmail();
        } else if (itemId == ViewIds.refresh_operatives) {
            // When offline, the refresh is refused before the refreshing flag is checked or set.
            if (!SomaSyncManager.getInstance().isOnline(getContext())) {
                if (snackbarAnchor != null) {
                    Snackbar.make(snackbarAnchor,
                            "Cannot refresh operatives. You are not online.",
                            Snackbar.LENGTH_LONG).show();
                }
                return true;
            }
            else if (!refreshing) {
                refreshing = true;
                if (snackbarAnchor != null) {
                    Snackbar.make(snackbarAnchor, "Updating operatives data...",
                            Snackbar.LENGTH_LONG).show();
                }
                if (getContext() != null) {
                    // The members are read on the IO scheduler and delivered to the main thread,
                    // where the handlers update the adapter and show snackbars.
                    refreshSubscription = TeamMemberDao
                            .observeMembers(getContext())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onOperativesLoaded, this::onRefreshError, this::onRefreshComplete);
                }
                return true;
            }
            // Reached only while a refresh is running; the user is told to wait and no second
            // subscription is made.
            if (snackbarAnchor != null) {
                Snackbar.make(snackbarAnchor,
                        "Updating operatives data. Please wait...",
                        Snackbar.LENGTH_LONG).show();
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears the activity's items and adds only the operatives menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AnimIds.operatives_menu, menu);
    }
}
