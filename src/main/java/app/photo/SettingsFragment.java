/*
 * Shows a settings list whose adapter emits actions, which onViewCreated routes to
 * handleSettingsAction. That handler first turns away any action while a reset, a configuration
 * update or an app refresh is running, then resets visit data, refreshes configuration, flips the
 * mobile data upload option, logs out, or opens the about dialog. The two network operations run
 * on the io scheduler with a three-minute timeout and report back on the main thread, where their
 * error or completion callbacks clear the busy flag. onDestroyView clears the subscription
 * composite and resets both flags, so a rebuilt view starts idle.
 */
package app.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.maint.list.SettingsAdapter;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.ui.binding.RecyclerLinearBinding;
import app.util.DialogUtils;
import app.database.table.ScreenType;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.lock.SyncLock;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.SplashScreenActivity;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import api.sync.SomaSyncManager;

import app.disposables.CompositeDisposable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SettingsFragment extends Fragment {

	private RecyclerView settingsRecyclerView;
	/**
	 * Created in onCreateView; its getActions stream is the only source of calls to
	 * handleSettingsAction.
	 */
	private SettingsAdapter visitsAdapter;

	/**
	 * Set just before a visit reset starts and cleared by onVisitsResetError, onVisitsReset or
	 * onDestroyView; while true every action, including log out and the toggle, is refused.
	 */
	private boolean resettingVisits;
	/**
	 * Same rule as resettingVisits, for the configuration update started by REFRESH_CONFIGURATION.
	 */
	private boolean updatingConfigurations;

	/**
	 * Stays null unless the host is a VisitsActivity; onViewCreated then subscribes nothing, so
	 * the list's actions go unhandled.
	 */
	private View anchorView;

	private final CompositeDisposable subscriptions = new CompositeDisposable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

		View view = inflater.inflate(LayoutIds.SETTINGS, container, false);
		RecyclerLinearBinding binding = RecyclerLinearBinding.bind(view);
		settingsRecyclerView = binding.linearRecyclerView;

		VisitRepository.getInstance().setFilter("Settings");

		// Use the activity's view as the Snackbar anchor
		if (getActivity() instanceof VisitsActivity) {
			VisitsActivity activity = (VisitsActivity) getActivity();
			anchorView = activity.getSnackbarAnchor();
		}

		visitsAdapter = new SettingsAdapter();

		// Initialize the RecyclerView
		settingsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		settingsRecyclerView.setAdapter(visitsAdapter);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		subscriptions.clear();
		resettingVisits = false;
		updatingConfigurations = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Both are set in onCreateView, which runs before this method.
		if (visitsAdapter != null && anchorView != null) {
			// Subscribe when the user takes an action
			subscriptions.add(visitsAdapter.getActions().subscribe(this::handleSettingsAction));
		}
	}

	/**
	 * Guards run in a fixed order: reset flag, update flag, then SyncLock. For example, tapping
	 * About during a reset only shows the "Already resetting" message.
	 */
	private void handleSettingsAction(SettingsAdapter.SettingsAction action) {
		if (resettingVisits) {
			//noinspection ConstantConditions
			Snackbar.make(anchorView, "Already resetting visits data. Please wait....", Snackbar.LENGTH_LONG).show();
			return;
		}

		if (updatingConfigurations) {
			//noinspection ConstantConditions
			Snackbar.make(anchorView, "Already updating configurations. Please wait....", Snackbar.LENGTH_LONG).show();
			return;
		}

		if (SyncLock.isLocked()) {
			//noinspection ConstantConditions
			Snackbar.make(anchorView, "App is currently refreshing. Please wait....", Snackbar.LENGTH_LONG).show();
			return;
		}

		switch (action) {
			case RESET_VISIT_DATA:
				// The online check comes before the flag is set, so an offline attempt leaves
				// resettingVisits false and can be retried.
				if (!SomaSyncManager.getInstance().isOnline(requireContext())) {
					Snackbar.make(anchorView, "Cannot reset visits data. You are not online.", Snackbar.LENGTH_LONG).show();
					return;
				}

				resettingVisits = true;

				//noinspection ConstantConditions
				Snackbar.make(anchorView, "Resetting visits data....", Snackbar.LENGTH_SHORT).show();

				if (getContext() != null) {
					// Local visit data is cleared only when getContext() is non-null, and the sync below is
					// started either way.
					TokenManager.resetVisitData(getContext());
				}

				// doOnDispose releases SyncLock only when this subscription is disposed, not on
				// completion or error; a sync still running after three minutes ends in
				// onVisitsResetError through the timeout.
				subscriptions.add(
					SomaSyncManager.getInstance().startUserSync(getContext())
						.doOnDispose(() -> SyncLock.setLocked(false))
						.subscribeOn(Schedulers.io())
						.timeout(3, TimeUnit.MINUTES)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(result -> onVisitsResetResult(result), error -> onVisitsResetError(error), this::onVisitsReset));
				break;

			case REFRESH_CONFIGURATION:
				if (!SomaSyncManager.getInstance().isOnline(requireContext())) {
					Snackbar.make(anchorView, "Cannot update configurations. You are not online.", Snackbar.LENGTH_LONG).show();
					return;
				}

				updatingConfigurations = true;

				//noinspection ConstantConditions
				Snackbar.make(anchorView, "Updating configurations....", Snackbar.LENGTH_SHORT).show();

				if (getContext() != null) {
					subscriptions.add(
						SomaSyncManager.getInstance().buildLoginSyncPublic(getContext())
							.subscribeOn(Schedulers.io())
							.timeout(3, TimeUnit.MINUTES)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(result -> onConfigurationsResult(result), error -> onConfigurationsError(error), this::onConfigurationsUpdated));
				}
				break;

			case UPLOAD_PHOTOS_OVER_MOBILE_DATA:
				// Change the mobile data option
				if (getContext() != null) {
					// Reads the current value and stores its inverse, so each tap flips the option
					// once.
					VisitRepository.setWifiOnly(getContext(), !VisitRepository.isWifiOnly());
				}

				// Make the toggle in the list change
				visitsAdapter.notifyItemChanged(action.position);
				break;

			case LOG_OUT:
				// The token is cleared before the splash screen starts, and the host activity is
				// finished last so the user can't go back to it.
				if (getContext() != null && getActivity() != null) {
					TokenManager.clearCurrentToken(getContext());

					Intent splashScreenActivity = new Intent(getContext(), SplashScreenActivity.class);
					getContext().startActivity(splashScreenActivity);

					SyncLock.getInstance().logOut();
					getActivity().finish();
				}
				break;

			case ABOUT:
				DialogUtils.showArTypeDialog(ScreenType.About, requireActivity().getSupportFragmentManager());
				break;
		}
	}

	/**
	 * The emitted value is ignored; success is judged by completion alone.
	 */
	private static void onVisitsResetResult(Boolean success) {
		// Nothing to do with the emitted value
	}

	/**
	 * Also reached on timeout; clearing the flag lets the user retry.
	 */
	private void onVisitsResetError(Throwable error) {
		// If an error occurs, release the loading flag
		//noinspection ConstantConditions
		Snackbar.make(anchorView, "Visits data reset failed. Please try again later.", Snackbar.LENGTH_LONG).show();
		resettingVisits = false;
	}

	/**
	 * Runs on completion: reloads the repository's visits, asks a VisitsActivity host to release
	 * its sync resources, then clears the flag.
	 */
	private void onVisitsReset() {
		// The call was successful
		//noinspection ConstantConditions
		Snackbar.make(anchorView, "Visits data has been reset.", Snackbar.LENGTH_LONG).show();

		// Reload the repository
		VisitRepository.getInstance().reloadVisits(getContext());

		// Everything finished ok. Notify the activity and reset the loading flag
		if (getActivity() instanceof VisitsActivity) {
			((VisitsActivity) getActivity()).releaseSyncResources();
		}
		resettingVisits = false;
	}

	private static void onConfigurationsResult(Boolean success) {
		// Nothing to do with the emitted value
	}

	private void onConfigurationsError(Throwable error) {
		// If an error occurs, release the updating flag
		//noinspection ConstantConditions
		Snackbar.make(anchorView, "Configurations update failed. Please try again later.", Snackbar.LENGTH_LONG).show();
		updatingConfigurations = false;
	}

	private void onConfigurationsUpdated() {
		// The call was successful but we only show a Snackbar
		//noinspection ConstantConditions
		Snackbar.make(anchorView, "Configurations update successful.", Snackbar.LENGTH_LONG).show();

		// Everything finished ok. Reset the loading flag.
		updatingConfigurations = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items left by other fragments so the settings menu is not added on
		// top of them.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.SETTINGS_MENU, menu);
	}
}
