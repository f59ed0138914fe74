/*
 * Runs the main visits screen: a navigation drawer, a toolbar with a count subtitle, and a
 * five-tab pager of visit lists. Drawer items either swap a fragment into the container above the
 * pager (and onto the back stack) or launch outside intents such as the support email, store pages
 * or a web page. Reactive subscriptions to repository, filter and refresh streams are made in
 * onStart and cleared in onStop, so they live only while the screen is visible. onCreate and
 * onResume run one-off checks for a newer app version, stale pick-list data and disabled automatic
 * time. Other code shares state through the static visitsFilters, refreshSubject and
 * isOnVisitsScreen fields.
 */
package com.quadelix.apps.android.maint.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.LockerStore;
import app.data.MaintDatabaseHelper;
import app.data.PickLists;
import app.data.VisitQueries;
import app.database.table.DbTable;
import app.database.table.ScreenType;
import app.lansatro.Job;
import app.lansatro.JobSummary;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.jobsync.VisitSync;
import app.maint.list.TabPagerAdapter;
import app.media.FilterManager;
import app.media.ImageStore;
import app.photo.CostsFragment;
import app.photo.MapFragment;
import app.photo.OperativesFragment2;
import app.photo.SettingsFragment;
import app.photo.UserGuideFragment;
import app.photo.VisitsFragment;
import app.res.AnimIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.ui.binding.MainDrawerBinding;
import app.util.DialogUtils;
import app.util.Logger;
import app.visit.ui.ConfirmFragment2;
import app.disposables.CompositeDisposable;
import api.sync.SomaSyncManager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quadelix.apps.android.maint.adapter.VisitViewPager;
import com.quadelix.apps.android.maint.fragments.FilterFragment;

import io.reactivex.schedulers.Schedulers;
import com.jakewharton.rxrelay2.PublishRelay;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.lock.SyncLock;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class VisitsActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pick-list items for the filter, reloaded in onPostResume on every resume; it holds an empty
     * array until the first resume.
     */
    public static JobSummary[] visitsFilters = new JobSummary[0];

    /**
     * Any code may push into this relay. Only an instance between onStart and onStop is
     * subscribed, and it ignores the value and runs the stale-database check.
     */
    public static PublishRelay<Boolean> refreshSubject = PublishRelay.create();

    private static final String LOG_TAG = VisitsActivity.class.getSimpleName();

    /**
     * Set by onTitleChanged from the first letter of each new toolbar title.
     */
    public static boolean isOnVisitsScreen = true;

    private int appVersionCode;

    private FilterFragment filterFragment;

    /**
     * True when Build.MANUFACTURER matches one of three listed names, ignoring case. It is
     * evaluated once, when the class loads.
     */
    public static final boolean isRestrictedDevice =
            Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") ||
                    Build.MANUFACTURER.equalsIgnoreCase("HTC") ||
                    Build.MANUFACTURER.equalsIgnoreCase("BLACKBERRY");

    private MainDrawerBinding binding;
    private Toolbar toolbar;
    private VisitViewPager viewPager;
    private TextView countText;
    private View contentView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View snackbarAnchor;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MenuItem filterMenuItem;
    private ActionBarDrawerToggle drawerToggle;
    private TabPagerAdapter tabAdapter;

    /**
     * Static accessor used from the anonymous drawer toggle built in onCreate.
     */
    static FilterFragment getFilterFragment(VisitsActivity a) {
        return a.filterFragment;
    }

    static VisitViewPager getViewPager(VisitsActivity a) {
        return a.viewPager;
    }

    /**
     * If the setting is absent the default 0 is used, which counts as disabled.
     */
    private boolean isAutoTimeEnabled() {
        return Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    private boolean isNewerVersion(Integer v) {
        // Lets a server version through only if it is positive and above the installed code.
        // appVersionCode stays 0 when the package lookup in onCreate fails, and then any positive
        // server version passes.
        return v > 0 && v > appVersionCode;
    }

    private void onUpdateConfirmed(DialogInterface d, int w) {
        openPlayStore();
    }

    private void showUpdateDialog(Integer version) {
        // The time is stored before the dialog shows, so checkForUpdate's six-hour window starts
        // when the user is asked, whatever they answer.
        LockerStore.getInstance().setLong("asked_date", System.currentTimeMillis(), this);
        AlertDialog.Builder b = new AlertDialog.Builder(this, StyleIds.alertDialogTheme);
        b.setTitle("Update SOMA");
        b.setMessage("You are running an out of date version of SOMA. Please update.");
        b.setPositiveButton("Update", (d, w) -> onUpdateConfirmed(d, w));
        b.setNegativeButton("Later", null);
        b.create().show();
    }

    private void onRefreshError(Throwable t) {
        Snackbar.make(snackbarAnchor, "Refresh failed. Please try again later.", Snackbar.LENGTH_LONG).show();
    }

    private void onRefreshSuccess() {
        Snackbar.make(snackbarAnchor, "Refresh successfully completed.", Snackbar.LENGTH_LONG).show();
        // Only after a sync completes does the repository reload, so the lists and subtitle show
        // the newly synced data.
        VisitRepository.getInstance().reloadVisits(this);
    }

    private static void onSyncResult(Boolean r) {
    }

    private void openPlayStoreUpdate(DialogInterface dialog, int which) {
        // getLaunchIntentForPackage returns null when the store app is not installed, and then
        // nothing happens.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
        ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
        if (intent!=null) {
            intent.setComponent(comp);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    private void onUpdateLater(DialogInterface d, int which) {
        // Choosing "Later" in the update prompt from sendSupportEmail goes on to build the email,
        // skipping the version check.
        sendSupportEmail(false);
    }

    /**
     * Upper-cases only the first character. For example, "visits" becomes "Visits", which
     * onTitleChanged then reads as the visits screen.
     */
    private static String capitalize(String s) {
        String first = s.substring(0, 1);
        String rest = s.substring(1);
        return first.toUpperCase() + rest;
    }

    private void onFilterStateChanged(Boolean state) {
        updateSubtitle();
    }

    private void onDbStatusChanged(Boolean state) {
        checkOutdatedDb();
    }

    private void openLocationSettings(DialogInterface dialog, int id) {
        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(callGPSSettingIntent);
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void onOutdatedDbRefresh(DialogInterface d) {
        refreshData();
    }

    private void openDateSettings(DialogInterface dialog, int id) {
        Intent callGPSSettingIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
        startActivity(callGPSSettingIntent);
    }

    private void logUnreferencedFiles() {
        // Only logs the name of each orphan file; nothing is deleted.
        File d = ImageStore.getPicturesDir(this);
        if (d != null) {
            File[] fileList = ImageStore.listOrphanFiles(this, d);
            for (File f : fileList) {
                Logger.warnWithTag(LOG_TAG, "unreferenced file name ->" + f.getName());
            }
        }
    }

    private void openPlayStore() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
        ComponentName comp = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
        // If the store app is missing the intent is null and nothing opens. startIntentSafely
        // catches the case where the explicit component cannot be resolved.
        if (intent != null) {
            intent.setComponent(comp);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startIntentSafely(intent);
        }
    }

    private void openIauditorStore() {
        try {
            // Tries the store URI scheme first. If no app handles it, the fallback opens the same
            // listing as a web page in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.safetyculture.iauditor")));
        } catch (android.content.ActivityNotFoundException anfe) {
            Logger.logAndRecord("Could not open Play Store", anfe);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.safetyculture.iauditor")));
        }
    }

    private void refreshData() {
        String msg;
        // There are three outcomes: offline, a sync already running (either lock held), or a new
        // user sync. Only the last returns early, and the other two show their message in the
        // shared snackbar below.
        if (SomaSyncManager.getInstance().isOnline(this)) {
            if (!SyncLock.isLocked()
                    && !SomaSyncManager.getInstance().isSyncLocked(this)) {
                Snackbar.make(snackbarAnchor, "Refreshing...", Snackbar.LENGTH_LONG).show();
                Logger.info("Starting sync (requested by user)");
                // The subscription joins disposables, so onStop disposes of it. A sync that gives
                // no result within three minutes ends in onRefreshError.
                disposables.add(SomaSyncManager.getInstance().startUserSync(this)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .timeout(3, TimeUnit.MINUTES)
                        .subscribe(
                        VisitsActivity::onSyncResult
                        , this::onRefreshError
                        , this::onRefreshSuccess));
                return;
            }
            msg = "Already refreshing. Please wait...";
        } else {
            msg = "Cannot refresh. You are not online.";
        }
        Snackbar.make(snackbarAnchor, msg, Snackbar.LENGTH_LONG).show();
    }

    private void updateMenuIcon() {
        updateFilterIcon(FilterManager.isFiltering());
    }

    /**
     * filterMenuItem is null until onCreateOptionsMenu runs, and filter events can arrive before
     * that. The subtitle is still updated so its "(filtered to …)" suffix follows the new state.
     */
    private void updateFilterIcon(boolean filtered) {
        if (filterMenuItem != null) {
            filterMenuItem.setIcon(filtered ? DrawableIds.filterOn : DrawableIds.filterOff);
        }
        updateSubtitle();
    }

    private void sendSupportEmail(boolean check) {

        // When called with check=true and the stored latest version is above the installed one,
        // the user sees an update prompt instead of the email. "Later" calls back in with
        // check=false.
        if (check && LockerStore.getInstance().getInt("latest_Version", this) > appVersionCode) {
            AlertDialog.Builder b = new AlertDialog.Builder(this, StyleIds.alertDialogTheme);
            b.setTitle("Update SOMA");
            b.setMessage("You are running an out of date version of SOMA. Please update.");
            b.setPositiveButton("Update", (d, w) -> openPlayStoreUpdate(d, w));
            b.setNegativeButton("Later", (d, w) -> onUpdateLater(d, w));

            b.create().show();
        } else {
            Map counts = VisitQueries.getChangedCounts(this);
            // Works on a HashMap copy of the counts from VisitQueries.
            counts = new HashMap<>(counts);

            boolean hasTelephony = hasTelephony();
            String subject = "SOMA app - Support request - Team Id: " + TokenManager.getTokenId(this);
            // Suffix for the cost-summaries label: a count of 1 gives "y" and any other count
            // gives "ies", e.g. 3 gives "ies". The other labels below use "" for 1 and "s"
            // otherwise.
            String costsLabel = ((Integer) counts.get("costSummaries")) == 1 ? "y" : "ies";

            String body = "Manufacturer: " + Build.MANUFACTURER + "\n" +
                    "Model: " + Build.MODEL + "\n" +
                    "Android version: " + Build.VERSION.SDK_INT + "\n" +
                    "Wifi only device: " + !hasTelephony + "\n\n" +
                    "App version: " + appVersionCode + "\n" +
                    "Team Id: " + TokenManager.getTokenId(this) + "\n" +
                    "Date/Time: " + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + "\n\n" +
                    getString(StringIds.visitsLabel, counts.get("visits"), ((Integer) counts.get("visits")) == 1 ? "" : "s") + "\n"
                    + getString(StringIds.jobsLabel, counts.get("jobs"), ((Integer) counts.get("jobs")) == 1 ? "" : "s") + "\n"
                    + getString(StringIds.timingLabel, counts.get("timing"), ((Integer) counts.get("timing")) == 1 ? "" : "s") + "\n"
                    + getString(StringIds.noAccessLabel, counts.get("noAccess"), ((Integer) counts.get("noAccess")) == 1 ? "" : "s") + "\n"
                    + getString(StringIds.photosLabel, counts.get("photos"), ((Integer) counts.get("photos")) == 1 ? "" : "s") + "\n"
                    + getString(StringIds.jobAttributesLabel, counts.get("jobsAttributes"), ((Integer) counts.get("jobsAttributes")) == 1 ? "" : "s") + "\n"
                    + getString(StringIds.costSummariesLabel, counts.get("costSummaries"), costsLabel)
                    + "\n\nPhotos over mobile data: " + !VisitRepository.isWifiOnly() +
                    "\n\nPlease give details of the issue below, including site & visit number if relevant.";


            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"servicedesk@support.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

            // The whole database is exported to a file and attached through the FileProvider
            // authority packageName + ".provider". If the export returns null, no email is offered
            // at all.
            File file = MaintDatabaseHelper.getInstance(this).exportDatabaseToExternal(this);
            if (file != null) {

                Uri attachment = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
                try {
                    // The chooser lets the user pick a mail app. If none can handle the intent, a
                    // snackbar explains this and the exception is logged.
                    startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
                } catch (ActivityNotFoundException ex) {
                    String message = "There is no email application to continue to this action";
                    Snackbar.make(snackbarAnchor, message, Snackbar.LENGTH_LONG).show();
                    Logger.errorWithStackTag(LOG_TAG, ex);
                }
            } else {
                Toast.makeText(this, "Error copying database, please try again", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs in both branches, so the drawer closes whether the update prompt or the email was
        // shown.
        drawerLayout.closeDrawer(8388611);
    }

    /**
     * Runs on every onStart. The title stream is capitalized before use.
     */
    private void observeData() {
        // Each call adds four subscriptions. onStop clears them, so a stop and start pair does not
        // leave duplicate observers behind.
        disposables.add(VisitRepository.getInstance().getFilterSignal().observeOn(AndroidSchedulers.mainThread())
                .map(VisitsActivity::capitalize)
                .subscribe(this::onTitleChanged, e -> Logger.errorWithStack(e)));

        disposables.add(VisitRepository.getInstance().getRefreshSignal().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFilterStateChanged, e -> Logger.errorWithStack(e)));

        disposables.add(FilterManager.getFilteringSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateFilterIcon));

        // This route lets checkAndRefreshDb and outside code trigger checkOutdatedDb on the main
        // thread.
        disposables.add(refreshSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(value -> onDbStatusChanged((Boolean) value)));
    }

    private void showGpsDisabledDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, StyleIds.alertDialogTheme);

        // Setting Dialog Message
        alertDialog.setMessage("Your GPS is disabled, it must be enabled to use the app!")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> openLocationSettings(dialog, id))
                .setNegativeButton("No", (dialog, id) -> cancelDialog(dialog, id));


        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * When the database is stale, the user sees a confirmation fragment whose dismissal starts
     * refreshData. Dismissing it in any way therefore starts a refresh attempt.
     */
    private void checkOutdatedDb() {
        if(MaintDatabaseHelper.getInstance(this).isSyncStale(this)){
            // The current time is divided by 1000 so it is in seconds like the logged last-sync
            // value.
            Logger.info("Outdated DB. Team: " + TokenManager.getTokenId(this) + " Last refresh: " + MaintDatabaseHelper.getInstance(this).getLastSyncDate(this) + " Current time: " + (System.currentTimeMillis() / 1000));
            ConfirmFragment2 confirm = new ConfirmFragment2();
            confirm.setDismissListener(this::onOutdatedDbRefresh);
            confirm.show(getSupportFragmentManager(), ConfirmFragment2.CONFIRM_TAG);
        }
    }

    /**
     * The dialog cannot be cancelled and has only a "Yes" button, which opens the system date
     * settings. onResume shows it again each time the screen resumes while automatic time is still
     * off.
     */
    private void showAutoTimeDisabledDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, StyleIds.alertDialogTheme);

        // Setting Dialog Message
        alertDialog.setMessage("Your \"Automatic date & time\" Sync is disabled, it must be enabled to use the app!")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> openDateSettings(dialog, id));


        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Does nothing for a null activity. The flags open the app's system settings page in a new
     * task that stays out of recents and history.
     */
    public static void openAppSettings(Activity activity){
        if( activity == null ) {
            return;
        }
        Intent i = new Intent();
        i.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
        i.addCategory( Intent.CATEGORY_DEFAULT );
        i.setData( Uri.parse( "package:" + activity.getPackageName() ) );
        i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        i.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
        i.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
        activity.startActivity(i);
    }

    /**
     * Hides the tab subtitle and empties both back stacks before replacing the container. Each
     * drawer fragment is therefore exactly one entry deep, and one back press returns to the visit
     * lists.
     */
    private void showFragment(Fragment fragment) {
        this.setSubtitleHidden(true);
        clearBackStack();

        FragmentTransaction u = getSupportFragmentManager().beginTransaction();
        u.replace(ViewIds.fragmentContainer, fragment);
        // The entry is named with VisitsFragment.fragmentTag whatever fragment is shown.
        u.addToBackStack(VisitsFragment.fragmentTag);
        u.commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        Fragment fragment;

        // Returning true marks the tapped item as selected in the drawer. Items that are actions
        // rather than screens return false so the highlight stays on the current screen.
        MenuItem menuItem = navigationView.getMenu().findItem(id);

        if (id == ViewIds.navVisits) {
            // Tapping an already checked item does not rebuild it, and the same check is used for
            // each fragment item below.
            if (!menuItem.isChecked()) {
                toolbar.invalidate();
                menuItem.setChecked(true);
                setSubtitleHidden(false);
                updateSubtitle();
            }
            // Pops every back-stack entry after setting the filter, which reveals the pager
            // underneath. The "Visits" value reaches onTitleChanged through the filter signal.
            VisitRepository.getInstance().setFilter("Visits");
            while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } else if (id == ViewIds.navCosts) {
            if (!menuItem.isChecked()) {
                fragment = new CostsFragment();
                showFragment(fragment);
            }
        } else if (id == ViewIds.navMap) {
            if (!menuItem.isChecked()) {
                fragment = new MapFragment();
                showFragment(fragment);
            }
        } else if (id == ViewIds.navOperatives) {
            if (!menuItem.isChecked()) {
                fragment = new OperativesFragment2();
                showFragment(fragment);
            }
        } else if (id == ViewIds.navIauditor) {
            Uri uri = Uri.parse("iauditor://");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager packageManager = this.getPackageManager();
            // Looks for an app that handles the custom URI scheme. If none is installed, the store
            // listing opens instead.
            List list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                startActivity(intent);
            } else {
                openIauditorStore();
            }
            return false;
        } else if (id == ViewIds.navUserGuide) {
            if (!menuItem.isChecked()) {
                fragment = new UserGuideFragment();
                showFragment(fragment);
            }
        } else if (id == ViewIds.navSupport) {
            // Asks for permissions before building the email because the database export writes a
            // file to external storage.
            requestStoragePermissions();
            sendSupportEmail(true);
            return false;
        } else if (id == ViewIds.navReport) {
            DialogUtils.showArTypeDialog(ScreenType.Report, getSupportFragmentManager());
            drawerLayout.closeDrawer(8388611);
            return false;
        } else if (id == ViewIds.navVerisae) {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://eam.verisae.co.uk/DataNett/mobile/mlogin.html"));
            startActivity(i);
            return false;
        } else if (id == ViewIds.navSettings) {
            if (!menuItem.isChecked()) {
                fragment = new SettingsFragment();
                showFragment(fragment);
            }
        } else if (id == ViewIds.navExit) {
            drawerLayout.closeDrawer(8388611);
            moveTaskToBack(true);
            return false;
        }

        drawerLayout.closeDrawer(8388611);
        return true;
    }

    public void setSubtitleHidden(boolean hidden) {
        countText.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void updateSubtitle() {
        // The pager position picks the label and the repository list it counts. Positions 0–4
        // follow the tab order set in onCreate (All, Overdue, Due, Started, Finished), and any
        // other position gives an empty title.
        int position = viewPager.getCurrentItem();
        String title;
        switch (position) {
            case 0:
                // The count fills the label with a plural suffix. For example, 1 active visit
                // gives suffix "" and 4 give "s".
                title = getString(StringIds.visitsAllLabel,
                        VisitRepository.getInstance().getActiveVisits().length,
                        VisitRepository.getInstance().getActiveVisits().length == 1 ? "" : "s");
                break;
            case 1:
                title = getString(StringIds.visitsOverdueLabel,
                        VisitRepository.getInstance().getStartableVisits().length,
                        VisitRepository.getInstance().getStartableVisits().length == 1 ? "" : "s");
                break;
            case 2:
                title = getString(StringIds.visitsDueLabel,
                        VisitRepository.getInstance().getSubmittableVisits().length,
                        VisitRepository.getInstance().getSubmittableVisits().length == 1 ? "" : "s"
                );
                break;
            case 3:
                title = getString(StringIds.visitsStartedLabel,
                        VisitRepository.getInstance().getAwaitingUploadVisits().length,
                        VisitRepository.getInstance().getAwaitingUploadVisits().length == 1 ? "" : "s"
                );
                break;
            case 4:
                title = getString(StringIds.visitsFinishedLabel,
                        VisitRepository.getInstance().getUploadedVisits().length,
                        VisitRepository.getInstance().getUploadedVisits().length == 1 ? "" : "s"
                );
                break;
            default:
                title = "";
        }

        // While a filter is active, the adapter's current count is appended. tabAdapter is still
        // null the first time onCreate calls this method, so an empty count is shown then.
        if (FilterManager.isFiltering()) {
            title += " (filtered to "
                    + (tabAdapter != null
                    ? tabAdapter.getCurrentCount()
                    : "")
                    + ")";
        }

        countText.setText(title);
    }

    public void onTitleChanged(String s) {
        // A title starting with 'V' counts as the visits screen. The toolbar then gets no
        // elevation, so it sits flush with the tabs, and the subtitle is shown. Any other title
        // gets elevation 4 and a hidden subtitle.
        toolbar.setElevation(s.charAt(0) == 'V' ? 0 : 4);
        isOnVisitsScreen = s.charAt(0) == 'V';
        toolbar.setTitle(s);

        updateSubtitle();

        setSubtitleHidden(!isOnVisitsScreen);

        // Reattaches the toolbar so the action bar picks up the new title and options menu.
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // The back key does one thing per press: it closes the drawer first, then hides the filter
        // panel, and only then does the default back navigation.
        if (drawerLayout.isDrawerOpen(navigationView) || drawerLayout.isDrawerVisible(navigationView)) {
            drawerLayout.closeDrawer(8388611);
        } else if (filterFragment != null && FilterFragment.filterShown) {
            filterFragment.toggleFilter();
        } else {
            super.onBackPressed();
            viewPager.destroyDrawingCache();
            // An empty back stack means the visit lists are showing again. The filter, drawer
            // check, portrait orientation and subtitle are then reset to match.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                VisitRepository.getInstance().setFilter("Visits");
                navigationView.getMenu().getItem(0).setChecked(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                updateSubtitle();
            }
        }
    }

    private boolean hasTelephony() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view field is taken from the binding here. updateSubtitle and the other methods
        // below need viewPager and countText set before they run.
        binding = MainDrawerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar.getToolbar();
        viewPager = binding.visitViewPager;
        countText = binding.drawerTextView;
        contentView = binding.contentFrame;
        drawerLayout = binding.drawerLayout;
        navigationView = binding.navigationView;
        snackbarAnchor = binding.coordinatorLayout;
        // The options menu (filter, refresh) needs the action bar from the start, not only after a title event.
        setSupportActionBar(toolbar);

        // May be null if the layout has no fragment in the filter container. Every use of
        // filterFragment checks for null.
        filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(ViewIds.filterContainer);

        // Restores the saved sort choice. The stored index selects one of Job's comparators, which
        // is then published to the shared comparator store for the lists.
        int comparatorIndex = LockerStore.getInstance().getInt("current_comparator", this);
        Comparator comparator = (Comparator) Job.getSortComparators().get(comparatorIndex);
        FilterFragment.getSharedComparatorStore().onNext(comparator);

        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                StringIds.openDrawer, StringIds.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer hides the filter panel if it is showing, so the two are never
                // open together.
                if (getFilterFragment(VisitsActivity.this) != null) {
                    if (FilterFragment.filterShown) {
                        getFilterFragment(VisitsActivity.this).toggleFilter();
                    }
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar's navigation icon match the drawer's current state.
        drawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);

        FirebaseCrashlytics.getInstance().setUserId(TokenManager.getToken(this));

        // Hides the subtitle when either back stack already has entries, as when the activity is
        // recreated with a fragment showing.
        setSubtitleHidden(getFragmentManager().getBackStackEntryCount() > 0 || getSupportFragmentManager().getBackStackEntryCount() > 0);

        updateSubtitle();

        try {
            // If the lookup fails, appVersionCode stays 0, and the version comparisons in
            // isNewerVersion and sendSupportEmail then use 0.
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.error("Failed to get package version");
            Logger.recordNonFatal(e);
        }

        TabLayout tabLayout = binding.tabLayout;
        tabLayout.addTab(tabLayout.newTab().setText("All"));
        tabLayout.addTab(tabLayout.newTab().setText("Overdue"));
        tabLayout.addTab(tabLayout.newTab().setText("Due"));
        tabLayout.addTab(tabLayout.newTab().setText("Started"));
        tabLayout.addTab(tabLayout.newTab().setText("Finished"));
        // The adapter gets the tab count, five here, so pager pages and tabs line up one to one.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(tabAdapter);
        // Keeps up to two pages on each side of the current one alive when swiping.
        viewPager.setOffscreenPageLimit(2);
        // The page listener moves the tabs when the user swipes, and the tab listener below moves
        // the pager when a tab is tapped. Both paths end with the subtitle in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateSubtitle();
            }
        });

        requestStoragePermissions();

        // Initialises the sync lock with the application context before any refresh checks it.
        SyncLock.getInstance().init(getApplicationContext());

        checkForUpdate();

        VisitSync.correctFutureTimes(this);

        logUnreferencedFiles();
    }

    private void requestStoragePermissions() {
        // Permissions are requested only when one of the two storage permissions is missing. Fine
        // location is requested only as part of this bundle, so it is not asked for when both
        // storage permissions are already granted.
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms;

            // From Android Q onward, WRITE_EXTERNAL_STORAGE is left out of the request.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q // Android Q
            ) {
                perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            } else {
                perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            requestPermissions(perms, 1);
        }
    }

    private void checkForUpdate() {
        long askedDate = LockerStore.getInstance().getLong("asked_date", this);

        // Asks the server at most once per six hours (6*60*60*1000 = 21,600,000 ms). For example,
        // a prompt shown at time T blocks further checks until T + 21,600,000.
        if (askedDate + 6 * 60 * 60 * 1000 < System.currentTimeMillis()) {
            disposables.add(SomaSyncManager.getInstance().getServerVersion(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(this::isNewerVersion)
                    .subscribe(this::showUpdateDialog, e -> Logger.errorWithStack(e)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is rebuilt, e.g. after
        // setSupportActionBar in onTitleChanged.
        menu.clear();
        getMenuInflater().inflate(AnimIds.mainMenu, menu);

        filterMenuItem = menu.findItem(ViewIds.menuFilter);

        updateMenuIcon();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the home/hamburger button before the menu items are checked.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();

        if (id == ViewIds.menuFilter) {
            // A filter fragment with no view is replaced by a fresh one in the same container
            // before toggling, so toggleFilter acts on an attached fragment.
            if (filterFragment != null && filterFragment.getView() == null) {
                filterFragment = new FilterFragment();
                FragmentTransaction u = getSupportFragmentManager().beginTransaction();
                u.replace(ViewIds.filterContainer, filterFragment);
                u.commit();
            }

            if (filterFragment != null) {
                filterFragment.toggleFilter();
            }

        } else if (id == ViewIds.refreshAction) {
            refreshData();
        }
        return false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reloaded on every resume so the filter choices reflect the latest synced pick lists.
        visitsFilters = PickLists.getItemsForHeader(this, 351);
    }

    private void clearBackStack() {
        // Empties the framework and support fragment back stacks, popping one entry at a time.
        while (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    public void releaseSyncResources() {
        // An active filter is cleared and the empty selection is published, so subscribers see no
        // filter while the screen is stopped. Nothing happens when no filter fragment exists.
        if (filterFragment != null) {
            if (FilterManager.isFiltering()) {
                FilterManager.getInstance().clearAll();
                FilterManager.getInstance().publishSelection();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before onResume, so refreshSubject is already subscribed when
        // checkAndRefreshDb pushes into it.
        observeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAndRefreshDb();

        if (hasTelephony() && !isAutoTimeEnabled()) {
            showAutoTimeDisabledDialog();
        }
    }

    private void checkAndRefreshDb() {
        // The sync time is in seconds, so the current time is divided by 1000 to match.
        long pickListUpdate = SomaSyncManager.getInstance().readLastSyncTime(getApplicationContext(), DbTable.pickListItem);
        long now = System.currentTimeMillis() / 1000;
        long diff = now - pickListUpdate;
        // Acts only after at least one pick-list sync (value > 0) and when more than 21,600
        // seconds have passed. For example, a sync 7 hours ago gives 25,200 > 21,600, which starts
        // a login sync and the stale-database check.
        if (pickListUpdate > 0 && diff > 3600 * 6) { //6 hours
            SomaSyncManager.getInstance().startLoginSync(this);
            refreshSubject.accept(true);
        }
    }

    public void checkGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // No dialog appears if the location service is unavailable.
        if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        }
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getSnackbarAnchor() {
        return snackbarAnchor;
    }

    /**
     * Clears any active filter and ends every subscription held in disposables; the composite stays
     * usable for the subscriptions made when the activity comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releaseSyncResources();
        disposables.clear();
    }


    /**
     * Starts the intent. If no activity can handle it, the error is logged and recorded as
     * non-fatal instead of crashing the screen.
     */
    private void startIntentSafely(Intent setIntent) {
        try {
            startActivity(setIntent);
        } catch (ActivityNotFoundException anfe) {
            Logger.error("Unable to open download link in Google Play Store");
            Logger.recordNonFatal(anfe);
        }
    }
}
