/*
 * Runs a camera screen that takes photos either for a visit's selected jobs or for a cost item,
 * saves them through ImageStore, and on the Finish action applies the status change that fits the
 * photo stage. onCreate reads the arguments: visit, selected team member and job ids, stage, table
 * type, cost fields and suspend or no-access reason. It then reloads any photos already stored.
 * onViewCreated and the permission result both call setupCamera, which wires the buttons once
 * camera and fine-location access are granted. A shot goes from onCaptureClick through
 * CameraKitView.captureImage to onPictureTaken, which scales, rotates, saves and refreshes the
 * thumbnail and count.
 */
package app.photo;

import app.media.ImageStore;
import app.media.LocationTasks;
import app.media.RotationListener;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.camerakit.CameraKitView;
import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import com.squareup.picasso.Picasso;

import app.data.CostRepository;
import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.database.table.ItemCategory;
import app.database.table.ItemStage;
import app.database.table.JobStatus;
import app.visit.ui.ConfirmFragment;
import app.visit.ui.VisitsHomeFragment;
import io.reactivex.disposables.Disposable;
import app.lansatro.ExpenseItem;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.VisitPhoto;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTask;
import app.res.R;
import app.ui.binding.CameraKitBinding;
import app.util.Logger;

import java.util.Arrays;

public class CameraFragment2 extends Fragment {
    /**
     * Also used as the back-stack name in openPhotoList and as the log tag in onCreate.
     */
    public static final String TAG = "r";

    /**
     * Replaced in onCreate; a missing or notSet table argument becomes job, and only costItem
     * routes saves to the cost store.
     */
    private DbTable tableType = DbTable.notSet;
    private ItemStage photoType = ItemStage.before;

    /**
     * Stays 0 unless the table is costItem, where a missing argument gives -1; canCapture treats
     * -1 as "no cost item".
     */
    private long costItemId;
    private int costSummaryId;
    private int costType;
    private int picklistId;
    private String picklistName = "";
    private double costAmount;
    private String costRemarks = "";

    private ImageView thumbnailView;
    private TextView countView;
    private ImageButton captureButton;
    private Bitmap photoBitmap;
    private CameraKitView cameraView;
    /**
     * Keeps repeated denied results from stacking denial dialogs; cleared when the user taps Ok.
     */
    private boolean permissionDialogShown;
    private View rootView;
    private MenuItem finishItem;
    /**
     * Set once the click listeners are wired, and cleared in onDestroyView so a recreated view is
     * wired again.
     */
    private boolean cameraSetupDone;

    /**
     * Read from the "selected ops" argument and may be null; only submitBeforePhotos uses it.
     */
    private int[] teamMemberIds;
    /**
     * Read from "selectedJobIDs" and may be null; used to find the job pages and, for non-visit
     * tables, as the photo owner.
     */
    private int[] jobIds;

    private Job visit = null;
    /**
     * Reason id for the suspend or no-access stage; 0 for every other stage.
     */
    private int statusId;
    private String comments;
    /**
     * Blocks a second capture until onPictureTaken finishes or captureImage throws.
     */
    private boolean captureInProgress;
    private Disposable subscription;
    /**
     * Static, so the count is shared by all instances and survives recreation; every permission
     * result lowers it, and after 20 results hasPermissions stops asking.
     */
    private static int permissionRetries = 20;

    /**
     * Set when a capture starts, and cleared only by onPause and onDestroy, not when the picture
     * arrives.
     */
    public static boolean capturing = false;

    private RotationListener orientationListener;

    /**
     * True only when both camera and fine-location access are granted. Otherwise it requests both
     * under code 1234 while retries remain and returns false at once; the answer comes later
     * through onRequestPermissionsResult. A null context returns false without asking.
     */
    private boolean hasPermissions(@Nullable Context context) {

        if(context == null) {
            return false;
        }

        if(context.checkCallingOrSelfPermission(permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                context.checkCallingOrSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        String[] permissions = new String[]{permission.CAMERA, permission.ACCESS_FINE_LOCATION};
        if (permissionRetries > 0) requestPermissions(permissions, 1234);
        return false;
    }

    /**
     * Passes with a visit, or with any cost item id but -1; non-cost sessions keep costItemId at 0
     * and so pass here, leaving the visit check to onPictureTaken.
     */
    private boolean canCapture() {
        return visit != null || costItemId != -1;
    }

    /**
     * Hands the selected pages to LocationTasks first, then marks every page except cancelled ones
     * completed. After that the visit updates its own status and is pushed to the repository's
     * visits-changed consumer. It does nothing without a visit, context or job ids.
     */
    private void markJobsCompleted() {
        if (visit != null && getContext() != null && jobIds != null) {
            Job2[] pages = VisitRepository.findJobsByIds(visit, jobIds);

            LocationTasks.markCompleted(pages,getContext());

            for (Job2 page : pages) {
                if (page.isCancelled()) continue;
                page.setStatus(JobStatus.completed);
            }

            visit.updateStatus();
            VisitRepository.getInstance().getVisitsChanged().accept(visit);
        }
    }

    private void setupCamera() {
        // Also triggers the permission request when access is missing; the flag keeps a second
        // call from wiring the listeners twice.
        if (!hasPermissions(getContext()) || cameraSetupDone) {
            return;
        }

        cameraSetupDone = true;

        Logger.infoWithTag("Camera", "CameraFragment2 being used.");

        // Shows the thumbnail and count for photos reloaded in onCreate.
        updateCaptureState();

        thumbnailView.setOnClickListener(this::openPhotoList);
        captureButton.setOnClickListener(this::onCaptureClick);
    }

    /**
     * Does nothing until at least one photo exists. GalleryFragment is added on top of this
     * fragment rather than replacing it, so Back returns to the live camera.
     */
    private void openPhotoList(View view) {
        if (ImageStore.getLastPhoto() == null) return;
        if (getParentFragmentManager() == null) return;

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.add(R.id.container, new GalleryFragment(), GalleryFragment.FRAGMENT_TAG);
        transaction.addToBackStack(TAG);
        transaction.commit();
    }


    private void onPictureTaken(CameraKitView cameraView, final byte[] photoJpeg) {
        // A cost item has no visit; any other session without one is ignored, and capturing is freed.
        if (visit == null && tableType != DbTable.costItem) { captureInProgress = false; return; }

        // Logs the size in KiB by integer division; for example, 2,560,000 bytes logs as 2500.
        Logger.info("onPictureTaken jpeg data size" + (photoJpeg.length / 1024));
        // Yields null for data that cannot be decoded, which leaves photoBitmap null below.
        Bitmap temp = BitmapFactory.decodeByteArray(photoJpeg, 0, photoJpeg.length);
        photoBitmap = null;

        // Without a rotation listener, which exists only after onResume, the photo is dropped and
        // the "Failed to create image file" branch logs.
        if (null != temp && null != orientationListener) {
            photoBitmap = ImageStore.scaleToFit(temp);
            // Scales first, then rotates by the device rotation read at this moment rather than
            // when the shutter was pressed.
            photoBitmap = ImageStore.rotateBitmap(photoBitmap,orientationListener.getRotation());
            Logger.info("Image corrected as ->" + orientationListener.getRotation());
        }

        try {
            if (getContext() != null && photoBitmap != null) {
                if (tableType == DbTable.costItem) {
                    ImageStore.saveCostPhoto(costItemId, photoType, photoBitmap, getContext(), costSummaryId);
                } else {
                    // For job-style tables with selected ids, only the first id owns the photo;
                    // for example, {42, 57} saves under 42. The visit table or absent ids use the
                    // visit id instead. An empty id array throws here and ends in the catch below.
                    int[] jobIds2 = jobIds != null && tableType != DbTable.visit ? jobIds : new int[]{visit.getVisitId()};
                    ImageStore.savePhoto(jobIds2[0], tableType, photoType, photoBitmap, getContext());
                }
            } else {
                Logger.error("Failed to create image file");
            }

        } catch (Exception ex) {
            // Any save failure ends here; the message is shown only when the activity supplied a
            // snackbar anchor.
            Logger.errorWithStack(ex);
            if (rootView != null) {
                Snackbar.make(rootView, "Failed to setLocationForPicture photo, SD card error.", Snackbar.LENGTH_LONG).show();
            }
        }

        // Refreshes the thumbnail and count before freeing the flag, so the next shot starts from
        // updated state.
        updateCaptureState();
        captureInProgress = false;
    }

    /**
     * Sets both flags before captureImage because the picture arrives later through
     * onPictureTaken. If captureImage throws, only captureInProgress is reset.
     */
    private void onCaptureClick(View view) {

        if (captureInProgress) {
            return;
        }

        if (!canCapture()) {
            return;
        }

        captureInProgress = true;
        capturing = true;

        try {
            cameraView.captureImage(this::onPictureTaken);
        } catch (Exception ex) {
            Logger.warn("Failed to capture image");
            Logger.errorWithStack(ex);
            captureInProgress = false;
        }
    }

    /**
     * Matches the removed visits by equals, and only while this fragment is added and resumed, so
     * a removal seen in the background opens no dialog.
     */
    private boolean isVisitAvailable(Job[] visits) {
        return Arrays.asList(visits).contains(visit)
                && getParentFragmentManager() != null && isAdded() && isResumed();
    }

    /**
     * Shows VisitsHomeFragment as a dialog on the parent manager so the user can choose again
     * after the current visit disappears.
     */
    private void openOpsSelection(Job[] visits) {

        DialogFragment dialog = new VisitsHomeFragment();
        dialog.show(getParentFragmentManager(), VisitsHomeFragment.TAG);
    }

    /**
     * Ok handler of the denial dialog: opens the app's system settings and lets the dialog show
     * again on a later denial.
     */
    private void exitOnPermissionDenied(DialogInterface dlg, int arg) {
        VisitsActivity.openAppSettings(getActivity());
        permissionDialogShown = false;
    }

    /**
     * Sends the visit id as the job id, with the reason id and the comments (empty string when
     * null), to LocationTasks.notifyUser. No page status is changed here.
     */
    private void submitNoAccess() {

        if (visit != null && getContext() != null) {
            Context context = getContext();
            int jobId = visit.getVisitId();
            int statusId = this.statusId;
            String label = comments != null ? comments : "";

            LocationTasks.notifyUser(context, jobId, statusId, label);
        }
    }

    /**
     * Saves an ExpenseItem built from the cost arguments, then clears the selection keys in the
     * arguments bundle and resets picture status. It pops the back stack down to two entries, so a
     * stack of four pops two, and then clears the in-memory photos. It needs arguments; without
     * them nothing is saved.
     */
    private void submitEquipmentOrMaterial() {

        if (getContext() != null && getArguments() != null && getParentFragmentManager() != null) {
            CostRepository.saveCostItem(new ExpenseItem(costItemId, costSummaryId, ItemCategory.fromCode(costType), picklistId, picklistName, costAmount, costRemarks), getContext());
            Bundle bundle = getArguments();
            bundle.putIntArray("selected ops", new int[0]);
            bundle.putIntArray("selectedJobIDs", new int[0]);
            bundle.putInt("photo_type", ItemStage.unknown.getCode());
            bundle.putInt("table_type", DbTable.notSet.getCode());
            MaintDatabaseHelper.getInstance(getContext()).resetPictureStatus();
            FragmentManager fm = getParentFragmentManager();

            if (fm != null) {
                while (fm.getBackStackEntryCount() > 2) {
                    fm.popBackStackImmediate();
                }
            }

            ImageStore.clearPhotos();
        }
    }


    /**
     * Marks the selected jobs in progress for the selected team members through LocationTasks,
     * then updates and publishes the visit. It needs the visit, a context and both id arrays.
     */
    private void submitBeforePhotos() {
        if (visit != null && getContext() != null && teamMemberIds != null && jobIds != null) {
            VisitTask[] visitWorkers = VisitRepository.getInstance().getTeamMembersByIds(teamMemberIds);
            Job2[] jobs = VisitRepository.findJobsByIds(visit, jobIds);
            LocationTasks.markInProgress(jobs, visitWorkers, getContext());

            visit.updateStatus();

            VisitRepository.getInstance().getVisitsChanged().accept(visit);
        }
    }

    /**
     * Each page takes the status id as its suspend reason id; the comments set on the pages may be null, while
     * LocationTasks gets an empty string instead.
     */
    private void submitSuspended() {
        if (visit != null && getContext() != null && jobIds != null) {
            Job2[] pages = VisitRepository.findJobsByIds(visit, jobIds);
            Context context = getContext();
            int statusId = this.statusId;
            String label = comments != null ? comments : "";

            // LocationTasks gets the pages before their status, reason and comments are set below.
            LocationTasks.suspend(pages, context, statusId, label);

            for (Job2 page : pages) {
                page.setStatus(JobStatus.suspended);
                page.setSuspendReasonId(statusId);
                page.setComments(comments);
            }

            visit.updateStatus();

            VisitRepository.getInstance().getVisitsChanged().accept(visit);
        }
    }

    /**
     * Inside VisitsActivity the subtitle is hidden and its snackbar anchor is taken; elsewhere
     * rootView stays null and every snackbar is skipped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frame_camera_kit, container, false);
        if (getActivity() instanceof VisitsActivity) {
            ((VisitsActivity) getActivity()).setSubtitleHidden(true);
            rootView = ((VisitsActivity) getActivity()).getSnackbarAnchor();
        }

        CameraKitBinding cameraBinding = CameraKitBinding.bind(view);
        captureButton = cameraBinding.cameraButton;
        thumbnailView = cameraBinding.cameraSecondButton;
        countView = cameraBinding.cameraTextView;
        cameraView = cameraBinding.cameraView;

        // Opens the ops selection dialog when this visit is removed; an earlier subscription is
        // disposed here, and the current one in onDestroy.
        if (subscription != null)
            subscription.dispose();
        subscription = VisitRepository.getInstance().getVisitsRemoved()
                .filter(visits -> isVisitAvailable(visits))
                .subscribe(visits -> openOpsSelection(visits));

        return view;
    }

    /**
     * The subscription is disposed only here, so it spans view recreation until the fragment
     * itself is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        capturing = false;
        if (subscription != null)
            subscription.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cameraSetupDone = false;
    }

    /**
     * Only action_next acts. Without photos it prompts; otherwise it runs the stage's submit step,
     * and equipment and material return early after their own cleanup. The other stages then clear
     * the selection arguments, publish the visit and reset picture status. They pop to one
     * back-stack entry, show ConfirmFragment for the before stage, and clear the photos.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == R.id.action_next) {
            if (!ImageStore.hasPhotos()) {
                if (rootView != null) {

                    Snackbar.make(rootView, "Please take a picture to continue.", Snackbar.LENGTH_LONG).show();
                }
            } else {
                switch (photoType) {
                    case before:
                        submitBeforePhotos();
                        break;
                    // In-progress photos are already saved per shot, so this stage only confirms.
                    case inProgress:
                        if (rootView != null) {

                            Snackbar.make(rootView, "Successfully added photos to selected job(s).", Snackbar.LENGTH_LONG).show();
                        }
                        break;
                    case after:
                        markJobsCompleted();
                        break;
                    case suspend:
                        submitSuspended();
                        break;
                    case noAccess:
                        submitNoAccess();
                        break;
                    case equipment:
                    case material:
                        submitEquipmentOrMaterial();
                        // Skips the shared cleanup below, which would pop one entry deeper than
                        // submitEquipmentOrMaterial does.
                        return super.onOptionsItemSelected(item);
                    default:
                        // Unknown or unhandled stages are reported, then fall through to the same
                        // cleanup.
                        Logger.recordNonFatal(new Exception("Unsupported Photo type " + photoType));
                        break;
                }

                Bundle bundle = getArguments();
                if (bundle != null) {
                    bundle.putIntArray("selected ops", new int[0]);
                    bundle.putIntArray("selectedJobIDs", new int[0]);
                    bundle.putInt("photo_type", ItemStage.unknown.getCode());
                    bundle.putInt("table_type", DbTable.notSet.getCode());
                }

                if (visit != null) {
                    VisitRepository.getInstance().getVisitsChanged().accept(visit);
                }

                MaintDatabaseHelper.getInstance(getContext()).resetPictureStatus();
                FragmentManager fm = getParentFragmentManager();
                if (fm != null) {
                    // Pops down to the bottom entry; for example, three entries pop twice.
                    while (fm.getBackStackEntryCount() > 1) {
                        fm.popBackStackImmediate();
                    }

                    // The confirm dialog follows only the before stage, and only when exactly one
                    // entry remains.
                    if (fm.getBackStackEntryCount() == 1 && photoType == ItemStage.before) {
                        DialogFragment dialog = new ConfirmFragment();
                        dialog.show(fm, ConfirmFragment.TAG);
                    }
                }

                // Cleared last, after the pops, so the screens shown next start with no photos.
                ImageStore.clearPhotos();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the camera preview and the rotation listener; onResume restarts the preview and makes
     * a new listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        cameraView.onPause();
        capturing = false;

        if (orientationListener != null)
            orientationListener.disable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts every result, whatever its request code or outcome, against the shared retry
        // budget.
        --permissionRetries;

        switch (requestCode) {
            case 1234: {
                // Only a granted camera entry calls setupCamera; setupCamera re-checks both
                // permissions and its done flag.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            if (!permissionDialogShown && getContext() != null) {
                                permissionDialogShown = true;
                                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
                                alert.setMessage("The app cannot run without permissions enabled. Please allow all permissions.");
                                alert.setPositiveButton("Ok", this::exitOnPermissionDenied);
                                alert.create().show();
                            }
                            // A denied camera entry never reaches setupCamera; the dialog is shown
                            // at most once until Ok resets the flag.
                            continue;
                        }
                    } else {
                        continue;
                    }

                    setupCamera();
                }

                break;
            }
        }
    }

    /**
     * Resets the repository filter on each resume and refreshes the thumbnail, since photos may
     * have changed in the gallery.
     */
    @Override
    public void onResume() {
        super.onResume();
        VisitRepository.getInstance().setFilter("Take Photo");
        cameraView.onResume();
        updateCaptureState();

        // A new listener is made on each resume; the one disabled in onPause is replaced, not
        // reused.
        orientationListener = new RotationListener(getActivity());
        orientationListener.enable();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupCamera();
    }

    /**
     * Driven by the last stored photo. With one, the thumbnail loads it with a centred crop, the
     * count shows the number of photos, and the menu item is titled Finish. With none, the
     * thumbnail hides, the count is blanked and gone, and the title is emptied. The capture button
     * is shown either way.
     */
    public void updateCaptureState() {
        VisitPhoto photo = ImageStore.getLastPhoto();
        int state = photo != null ? View.VISIBLE : View.INVISIBLE;
        if (thumbnailView != null) {
            thumbnailView.setVisibility(state);
        }

        if (photo != null) {

            if (thumbnailView != null) {
                Picasso.get().load(photo.getUri()).fit().centerCrop().into(thumbnailView);
            }

            if (countView != null) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(getString(R.string.photo_count, ImageStore.getPhotos().size()));
            }

            if (finishItem != null) {
                finishItem.setTitle("Finish");
            }
        } else {
            if (finishItem != null) {
                finishItem.setTitle("");
            }

            if (countView != null) {
                countView.setText("");
                countView.setVisibility(View.GONE);
            }
        }

        captureButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Sets the same filter as onResume, so it applies before the first resume too.
            VisitRepository.getInstance().setFilter("Take Photo");
        }
    }

    /**
     * With no arguments it returns early, leaving no visit, the before stage, the notSet table, no
     * options menu and no photo reload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) return;

        // A missing id reads as 0 and is looked up like any other.
        int visitId = args.getInt("VISIT_ID");
        visit = VisitRepository.getInstance().findVisitById(visitId);
        teamMemberIds = args.getIntArray("selected ops");
        jobIds = args.getIntArray("selectedJobIDs");
        photoType = ItemStage.fromCode(args.getInt("photo_type", ItemStage.unknown.getCode()));

        // An after stage flagged with isSuspend = 1 becomes the suspend stage, so Finish suspends
        // the jobs instead of completing them.
        if (photoType == ItemStage.after) {
            int isSuspend = args.getInt("isSuspend", 0);
            if (isSuspend == 1) {
                photoType = ItemStage.suspend;
            }
        }

        tableType = DbTable.fromCode(args.getInt("table_type", DbTable.job.getCode()));
        if (tableType == DbTable.notSet) {
            tableType = DbTable.job;
        }

        if (getContext() instanceof VisitsActivity) {
            ((VisitsActivity) getContext()).checkGpsEnabled();
        }

        // Cost fields are read only for the cost-item table; other tables keep the field defaults.
        if (tableType == DbTable.costItem) {
            costSummaryId = args.getInt("COST_SUMMARY_ID", 0);
            costItemId = args.getLong("Cost_Item_Id", -1);
            costType = args.getInt("Cost_Type", 0);
            picklistId = args.getInt("Picklist_Id", 0);
            picklistName = args.getString("Picklist_Name", "");
            costAmount = args.getDouble("Cost_Amount", 0.0);
            costRemarks = args.getString("Cost_Remarks", "");
        }

        // Only the suspend and no-access stages carry a reason; the keys differ per stage.
        switch (photoType) {
            case suspend:
                statusId = args.getInt("SUSPEND_ID");
                comments = args.getString("SUSPEND_COMMENTS");
                break;
            case noAccess:
                statusId = args.getInt("NO_ACCESS_ID");
                comments = args.getString("NO_ACCESS_COMMENTS");
                break;
            default:
                comments = null;
                statusId = 0;
        }

        if (visit == null || teamMemberIds == null || jobIds == null) {
            Logger.infoWithTag(TAG, "one of these is null -> visit ->" + visit + ", team members Ids ->" + (teamMemberIds == null) + "jobids" + (jobIds == null) + "type" + (photoType));
        }

        setHasOptionsMenu(true);

        // Equipment and material photos reload by cost item; others by the selected job ids for
        // the job table, or by the visit's job id otherwise when the visit was found.
        if (photoType == ItemStage.equipment || photoType == ItemStage.material) {
            ImageStore.reloadCostPhotos(getContext(), costItemId);
        } else if (tableType == DbTable.job || visit != null) {
            // The job table reloads by the selected ids as given; other tables reload by the
            // visit's id.
            int[] jobIds2 = tableType == DbTable.job ? jobIds : new int[]{visit.getVisitId()};
            ImageStore.reloadPhotos(getContext(), jobIds2, photoType, tableType);
        } else {
            ImageStore.clearPhotos();
        }
    }

    /**
     * Clears the menu first so only the done item shows, and keeps that item so updateCaptureState
     * can set its title.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_done, menu);
        finishItem = menu.findItem(R.id.action_next);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
