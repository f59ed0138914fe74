/*
 * Takes job and cost-item photos with a Fotoapparat camera preview. On Finish it turns the photos
 * into job status changes, a no-access record or a saved cost item. onCreate reads the visit, the
 * selected job and team-member ids, the photo stage and the table type from the fragment
 * arguments, then reloads the matching photos into ImageStore. onViewCreated builds the camera and
 * onResume starts it, both only once camera and fine-location permissions are held. Each capture
 * is scaled, rotated by the RotationListener reading and saved through ImageStore, and
 * refreshPreview then updates the thumbnail, the count and the Finish title. onOptionsItemSelected
 * chooses a save action by photo stage, resets the arguments, pops the back stack and clears
 * ImageStore.
 */
package app.photo;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.view.CameraView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import com.squareup.picasso.Picasso;

import app.data.CostRepository;
import app.data.MaintDatabaseHelper;
import app.database.table.DbTable;
import app.database.table.ItemCategory;
import app.database.table.ItemStage;
import app.database.table.JobStatus;
import app.lansatro.ExpenseItem;
import app.lansatro.Job;
import app.lansatro.Job2;
import app.lansatro.VisitPhoto;
import app.lansatro.VisitRepository;
import app.lansatro.VisitTask;
import app.media.ImageStore;
import app.media.LocationTasks;
import app.media.RotationListener;
import app.res.AnimIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleIds;
import app.res.ViewIds;
import app.ui.binding.CameraViewBinding;
import app.util.Logger;
import app.visit.ui.ConfirmFragment;
import app.visit.ui.VisitsHomeFragment;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import java.util.Arrays;

public class CameraFragment extends Fragment {

    /**
     * onCreate replaces notSet with job. costItem switches capture saving to the cost-item path.
     */
    private DbTable tableType = DbTable.notSet;
    /**
     * Chooses the save action on Finish. The after stage becomes suspend when the arguments carry
     * isSuspend equal to 1.
     */
    private ItemStage photoType = ItemStage.before;
    /**
     * Looked up by VISIT_ID in onCreate. When it is null, canTakePhoto depends on costItemId alone
     * and the job save methods skip their work.
     */
    private Job visit = null;

    /**
     * Passed to getTeamMembersByIds in saveBeforePhotos. Can be null when the argument is missing.
     */
    private int[] selectedOpIds;
    /**
     * The first entry is the job id a job-table photo is saved under, and the whole array selects
     * the jobs that Finish updates.
     */
    private int[] selectedJobIds;
    /**
     * Filled from the SUSPEND_ or NO_ACCESS_ argument keys, depending on the photo stage.
     * Otherwise it is null and the id is 0.
     */
    private String comments;
    private int suspendOrNoAccessId;


    /**
     * Disposed before resubscribing in onCreateView, so a recreated view never leaves two live
     * subscriptions.
     */
    private Disposable photoSubscription;
    /**
     * Null until onCreateOptionsMenu runs. refreshPreview sets its title to Finish or to empty
     * text.
     */
    private MenuItem finishMenuItem;

    /**
     * Read only for the costItem table, and -1 when the argument is missing. canTakePhoto accepts
     * any value other than -1.
     */
    private long costItemId;
    private int costSummaryId;
    private int costType;
    private int picklistId;
    private String pickListName = "";
    private double costAmount;
    private String costRemarks = "";

    /**
     * Guards setupCamera against building a second Fotoapparat for the same view.
     */
    private boolean isCameraSetUp;
    /**
     * Set in onResume once permissions are held. onCaptureClicked refuses to capture without it.
     */
    private boolean isCameraReady;
    /**
     * Blocks overlapping captures from the time takePicture is called until onPictureTaken
     * finishes.
     */
    private boolean isCapturing;
    /**
     * Keeps repeated denials from stacking several permission dialogs.
     */
    private boolean isPermissionDialogShown;

    /**
     * Used as the log tag and as the back-stack name for the gallery transaction.
     */
    public static final String TAG = "k";
    /**
     * Static, so the count is shared by every instance. It drops on every permission result, and
     * once it reaches 0 hasCameraPermissions stops asking.
     */
    private static int permissionRetries = 20;
    /**
     * Static so other classes can read it. Set on capture and cleared in onPause and onDestroy.
     */
    public static boolean isCameraBusy;

    private CameraView cameraView;
    /**
     * Created anew in each onResume. Its rotation reading is applied to every captured bitmap.
     */
    private RotationListener orientationListener;

    private ImageButton takePhotoButton;
    private ImageView previewImage;
    private TextView countText;
    private Fotoapparat fotoapparat;
    /**
     * Holds the hosting activity's snackbar anchor, not the inflated layout. Outside
     * VisitsActivity it stays null, and every snackbar is skipped.
     */
    private View rootView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        // The inflated layout is bound and returned, while the field of the same name keeps the
        // activity's anchor.
        View rootView = inflater.inflate(LayoutIds.fragment_camera, container,
                false);
        if (getActivity() instanceof VisitsActivity) {
            ((VisitsActivity) getActivity()).setSubtitleHidden(true);
            this.rootView = ((VisitsActivity) getActivity()).getSnackbarAnchor();
        }

        CameraViewBinding binding = CameraViewBinding.bind(rootView);
        takePhotoButton = binding.cameraButton;
        previewImage = binding.cameraSecondButton;
        countText = binding.cameraTextView;
        cameraView = binding.cameraView;

        // Only batches containing the current visit, while the fragment checks in isVisitSelected
        // pass, open the job picker. Disposed in onDestroy.
        if (photoSubscription != null) photoSubscription.dispose();
        photoSubscription = VisitRepository.getInstance().getVisitsRemoved()
            .filter(visits -> isVisitSelected(visits))
            .subscribe(visits -> showJobPicker(visits));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) return;

        // A missing VISIT_ID reads as 0 and is looked up like any other id.
        visit = VisitRepository.getInstance().findVisitById(bundle.getInt("VISIT_ID"));
        photoType = ItemStage.fromCode(bundle.getInt("photo_type",ItemStage.unknown.getCode()));
        selectedOpIds = bundle.getIntArray("selected ops");
        selectedJobIds = bundle.getIntArray("selectedJobIDs");
        photoType = ItemStage.fromCode(bundle.getInt("photo_type",ItemStage.unknown.getCode()));

        // Suspension arrives as the after stage plus a flag. Only a flag value of exactly 1
        // switches the stage.
        if (photoType == ItemStage.after && bundle.getInt("isSuspend", 0) == 1)
            photoType = ItemStage.suspend;

        // A missing table_type defaults to job. A stored notSet, such as the value written back on
        // Finish, is also turned into job.
        tableType = DbTable.fromCode(bundle.getInt("table_type", DbTable.job.getCode()));
        if (tableType == DbTable.notSet) tableType = DbTable.job;
        if (getContext() instanceof VisitsActivity) {
            ((VisitsActivity)getContext()).checkGpsEnabled();
        }

        if (tableType == DbTable.costItem) {
            costSummaryId = bundle.getInt("COST_SUMMARY_ID",0);
            costItemId = bundle.getLong("Cost_Item_Id", -1);
            costType = bundle.getInt("Cost_Type", 0);
            picklistId = bundle.getInt("Picklist_Id", 0);
            pickListName = bundle.getString("Picklist_Name", "");
            costAmount = bundle.getDouble("Cost_Amount", 0);
            costRemarks = bundle.getString("Cost_Remarks", "");
        }

        // Only the suspend and noAccess stages carry a reason id and comments. Every other stage
        // clears them to null and 0.
        switch (photoType)
        {
            case suspend:
                suspendOrNoAccessId = bundle.getInt("SUSPEND_ID");
                comments = bundle.getString("SUSPEND_COMMENTS");
                break;
            case noAccess:
                suspendOrNoAccessId = bundle.getInt("NO_ACCESS_ID");
                comments = bundle.getString("NO_ACCESS_COMMENTS");
                break;
            default:
                comments = null;
                suspendOrNoAccessId = 0;
                break;
        }

        // Missing inputs are only logged and onCreate carries on. The save methods later skip work
        // when their inputs are null.
        if (visit == null || this.selectedOpIds == null || selectedJobIds == null)
            Logger.infoWithTag(TAG, "one of these is null -> visit ->" + visit + ", team members Ids ->"
                                    + (selectedOpIds == null) + "jobids" + (this.selectedJobIds == null) + "type" + photoType);

        // Needed for onCreateOptionsMenu to run and add the Finish action.
        this.setHasOptionsMenu(true);
        // For the job table all selected jobs are reloaded. Otherwise only the visit's own job is,
        // which needs visit to be non-null, so it is skipped without one.
        if (photoType != ItemStage.equipment && photoType != ItemStage.material) {
            if (tableType == DbTable.job || visit != null)
                ImageStore.reloadPhotos(getContext(), (tableType == DbTable.job) ? selectedJobIds : new
                        int[]{visit.getVisitId()}, photoType, tableType);
            else
                ImageStore.clearPhotos();
        } else
            ImageStore.reloadCostPhotos(getContext(), costItemId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by other fragments before the camera menu is inflated.
        menu.clear();
        inflater.inflate(AnimIds.menu_camera, menu);
        finishMenuItem = menu.findItem(ViewIds.action_finish);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == ViewIds.action_finish) {
            // With no photos, Finish only shows a hint. Nothing is saved, reset or popped.
            if (!ImageStore.hasPhotos()) {
                if (rootView != null) Snackbar.make(rootView, "Please " +
                        "take a picture to continue.", Snackbar.LENGTH_LONG).show();
            } else {
                switch (photoType){
                    case before:
                        saveBeforePhotos();
                        break;
                    case after:
                        saveAndCompleteJobs();
                        break;
                    case suspend:
                        suspendJobs();
                        break;
                    case noAccess:
                        saveNoAccessRecord();
                        if (rootView != null) Snackbar.make(rootView, "No Access " +
                                "record has been successfully added for this Visit.",
                                Snackbar.LENGTH_LONG).show();
                        break;
                    // The photos were already saved at capture time, so this stage has nothing
                    // more to write.
                    case inProgress:
                        if (rootView != null) Snackbar.make(rootView, "Successfully added photos to " +
                                "selected job(s).", Snackbar.LENGTH_LONG).show();
                        break;
                    case material:
                    case equipment:
                        // Returns early because saveMaterialsAndExit does its own argument reset,
                        // status reset, popping and clearing with a different back-stack depth.
                        saveMaterialsAndExit();
                        return super.onOptionsItemSelected(item);
                    default:
                        Logger.recordNonFatal(new Exception("Unsupported Photo type " + photoType));
                        break;
                }
                // Rewrites the arguments so a fragment recreated from the same bundle reads empty
                // id arrays, an unknown stage and a notSet table. onCreate then turns the table
                // into job.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    bundle.putIntArray("selected ops", new int[0]);
                    bundle.putIntArray("selectedJobIDs", new int[0]);
                    bundle.putInt("photo_type", ItemStage.unknown.getCode());
                    bundle.putInt("table_type", DbTable.notSet.getCode());
                }

                // fire events
                if (visit != null) VisitRepository.getInstance().getVisitsChanged().accept(visit);

                MaintDatabaseHelper.getInstance(getContext()).resetPictureStatus();

                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    // Pops down to a single entry. For example, a depth of 3 means two immediate
                    // pops.
                    while (fragmentManager.getBackStackEntryCount() > 1) {
                        fragmentManager.popBackStackImmediate();
                    }
                    // The confirmation dialog appears only after before photos, and only when
                    // exactly one back-stack entry remains.
                    if (fragmentManager.getBackStackEntryCount() ==  1 && photoType == ItemStage.before) {
                        ConfirmFragment fragment = new ConfirmFragment();
                        fragment.show(fragmentManager, ConfirmFragment.TAG);
                    }
                }
                // Cleared last, after every save method above has read ImageStore.
                ImageStore.clearPhotos();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A capture needs either a visit or a cost item id other than -1.
     */
    private boolean canTakePhoto() {
        return visit != null || costItemId !=-1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because setupCamera binds into cameraView and wires the buttons, which exist
        // only after onCreateView.
        setupCamera();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            VisitRepository.getInstance().setFilter("Take Photo");
        }
    }

    /**
     * Both CAMERA and ACCESS_FINE_LOCATION must be granted. A null context returns false without
     * asking.
     */
    private boolean hasCameraPermissions(Context context) {
        if (context == null) return false;

        // Asking for the permissions is a side effect, and the false result makes the caller wait
        // for onRequestPermissionsResult.
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
            if (permissionRetries > 0) this.requestPermissions(perms, 1234);   //Dialog box asking for permission
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Drops on every result, whatever the outcome. Starting from 20, after 20 results no
        // further requests are made.
        permissionRetries--;
        switch (requestCode)
        {
            case 1234:
                for (int i = 0; i < permissions.length; i++)
                {
                    // A denied camera permission shows the dialog at most once until it is
                    // dismissed. Only a granted camera entry retries setupCamera, which does nothing
                    // once the camera is set up.
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            if (!isPermissionDialogShown && getContext() !=null) {
                                isPermissionDialogShown = true;
                                AlertDialog.Builder builder = new AlertDialog
                                        .Builder(getContext(),
                                            StyleIds.alert_dialog_theme);
                                builder.setMessage("The app cannot run without permissions enabled. Please " +
                                        "allow all permissions.");
                                builder.setPositiveButton("Ok",
                                    this::onPermissionDialogOk);
                                builder.create().show();
                            }
                            continue;
                        }
                    }
                    else {
                        continue;
                    }
                    setupCamera();
                }
                break;
            default: break;
        }
    }

    /**
     * Opens the app settings and clears the flag, so a later denial can show the dialog again.
     */
    private void onPermissionDialogOk(DialogInterface dialogInterface, int i) {
        VisitsActivity.openAppSettings(getActivity());
        isPermissionDialogShown = false;
    }

    /**
     * Reached from onViewCreated and after a camera grant. The camera is started only in onResume,
     * not here.
     */
    private void setupCamera() {
        // isCameraSetUp is reset in onDestroyView, so a new view builds a new camera.
        if (!hasCameraPermissions(getContext()) || isCameraSetUp) return;

        //Make Camera Objects
        fotoapparat = Fotoapparat
                .with(getContext())
                .into(cameraView)
                .previewScaleType(ScaleType.CenterCrop)
                .photoResolution(ResolutionSelectorsKt.highestResolution())
                .lensPosition(LensPositionSelectorsKt.back())
                .build();
        isCameraSetUp = true;
        Logger.infoWithTag("Camera", "CameraFragment being used.");
        // Shows any photos reloaded in onCreate before the first capture.
        refreshPreview();
        previewImage.setOnClickListener(view-> openPhotoFragment(view));
        takePhotoButton.setOnClickListener(this::onCaptureClicked);
    }

    private void openPhotoFragment(View view) {
        // With no photo there is nothing to browse, so the gallery is not opened.
        if (ImageStore.getLastPhoto() == null) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // The gallery is added on top of the camera rather than replacing it, and goes on the back
        // stack under TAG.
        trans.add(ViewIds.fragment_container, new GalleryFragment(), GalleryFragment.FRAGMENT_TAG);
        trans.addToBackStack(TAG);
        trans.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        VisitRepository.getInstance().setFilter("Take Photo");

        // Without both permissions the stream is not started and isCameraReady stays as it was, so
        // capture remains blocked on first entry.
        if (hasCameraPermissions(getContext())) {
            if (fotoapparat != null) fotoapparat.start(); // start stream
            isCameraReady = true;
        }
        // Keeps the thumbnail and count in step with any change made to ImageStore while paused.
        refreshPreview();
        // A new listener on each onResume; onPause disables it.
        orientationListener = new RotationListener(getActivity());
        orientationListener.enable();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped only if it was started in onResume.
        if ((fotoapparat != null) && isCameraReady) fotoapparat.stop(); // stop stream
        // The shared flag set by a capture is cleared on pause, even if a capture is still
        // pending.
        isCameraBusy = false;
        if (orientationListener != null)
            orientationListener.disable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isCameraBusy = false;
        if (photoSubscription != null) photoSubscription.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCameraSetUp = false;
    }

    private void onCaptureClicked(View view) {
        // Ignores taps while a capture is running, before the camera is started, or when there is
        // no visit or cost item to attach the photo to.
        if (!canTakePhoto() || isCapturing || !isCameraReady) return;

        if (fotoapparat == null) {
            Logger.recordNonFatal((new Exception("fotoapparat should not be null")));
            return;
        }

        // Both flags are set before the asynchronous capture, and onPictureTaken clears
        // isCapturing.
        isCameraBusy = true;
        isCapturing = true;
        // whenAvailable delivers the bitmap later, and onPictureTaken returns Unit to satisfy the
        // Kotlin callback type.
        fotoapparat
                .takePicture()
                .toBitmap()
                .whenAvailable(v -> onPictureTaken(v));
    }
    /**
     * Holds the scaled and rotated bitmap of the latest capture.
     */
    private Bitmap capturedBitmap;
    private Unit onPictureTaken(BitmapPhoto photo) {
        // A null result frees capture again and reports a failure, with no preview refresh.
        if (photo == null) {
            Logger.recordNonFatal(new Exception("Got null for image value"));
            isCapturing = false;
            if (rootView != null) Snackbar.make(rootView, "Failed to take photo",
                    Snackbar.LENGTH_LONG).show();
            return Unit.INSTANCE;
        }

        if (orientationListener != null) {
            // Scaled first, then rotated by the orientation read when the picture arrives, not
            // when the button was tapped.
            capturedBitmap = ImageStore.scaleToFit(photo.bitmap);
            capturedBitmap = ImageStore.rotateBitmap(capturedBitmap, orientationListener.getRotation());
            Logger.infoWithTag(TAG, "corrected as ->" + orientationListener.getRotation());
        } else {
            Logger.recordNonFatal(new Exception("OrientationManager unexpectedly null"));
        }
        try {
            // When saving cannot happen, the failure is only logged. The preview refresh and the
            // isCapturing reset below still run.
            if (getContext() == null || capturedBitmap == null) {
                Logger.error("Failed to create image file");
            } else {
                // Cost-item photos are stored under costItemId and costSummaryId instead of a job.
                if (tableType == DbTable.costItem) {
                    ImageStore.saveCostPhoto(costItemId, photoType,  capturedBitmap,
                        getContext(), costSummaryId);
                } else {
                    // The visit table, or a missing selection, uses the visit id. Otherwise the
                    // first selected job is used, so selectedJobIds of {12, 15} save under 12.
                    int jobId = tableType == DbTable.visit || selectedJobIds == null
                                        ? visit.getVisitId() : selectedJobIds[0];
                    ImageStore.savePhoto(jobId, tableType, photoType,capturedBitmap, getContext());
                }
            }

        } catch (Exception e) {
            // Any exception thrown while saving is logged and shown as a storage failure, and
            // capture then continues normally.
            Logger.errorWithStack(e);
            if (rootView != null) Snackbar.make(rootView, "Failed to setLocationForPicture photo, " +
                    "SD card error.", Snackbar.LENGTH_LONG).show();
        }

        // Runs after the save, so the count and thumbnail include the new photo.
        refreshPreview();
        isCapturing = false;
        return Unit.INSTANCE;
    }


    /**
     * Matches the current visit through contains, which uses Job.equals. It also requires the
     * fragment to be attached and resumed, so a paused camera opens no picker.
     */
    private boolean isVisitSelected(Job[] visits) {
        if (Arrays.asList(visits).contains(visit)) {
            return (getFragmentManager() != null && isAdded() && isResumed());
        } else {
            return false;
        }
    }

    /**
     * Shows VisitsHomeFragment as a dialog on this fragment's manager.
     */
    private void showJobPicker(Job[] visits) {
        FragmentManager fragmentManager = getFragmentManager();
        VisitsHomeFragment frag = new VisitsHomeFragment();
        frag.show(fragmentManager, VisitsHomeFragment.TAG);
    }


    /**
     * Public, so it can be called from outside as well as after setup, resume and each capture. It
     * does nothing without a context.
     */
    public void refreshPreview() {
        if (getContext() == null) return;
        VisitPhoto lastPic = ImageStore.getLastPhoto();
        // INVISIBLE keeps the thumbnail's layout space, unlike the GONE used for the count.
        int visibility = (lastPic != null) ? View.VISIBLE : View.INVISIBLE;

        if (previewImage != null) {
            previewImage.setVisibility(visibility);
        }

        if (lastPic != null) {
            if (previewImage != null) {
                Picasso.get()
                        .load(lastPic.getUri())
                        .fit()
                        .centerCrop()
                        .into(previewImage);
            }

            if (countText != null) {
                countText.setVisibility(View.VISIBLE);
                // The count is the size of ImageStore's photo list, so three stored photos format
                // photo_count with 3.
                countText.setText(getString(StringIds.photo_count,
                        ImageStore.getPhotos().size()));
            }

            if (finishMenuItem != null) {
                finishMenuItem.setTitle("Finish");
            }
        } else {
            if (finishMenuItem != null) {
                finishMenuItem.setTitle("");
            }
            if (countText != null) {
                countText.setText("");
                countText.setVisibility(View.GONE);
            }
        }
        // The shutter button is shown in every case, whether or not photos exist.
        if (takePhotoButton != null) takePhotoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the selected jobs completed through LocationTasks, then mirrors the status locally
     * except on cancelled jobs. The visit status is recomputed before the change event fires.
     */
    private void saveAndCompleteJobs() {
         if (visit != null && getContext() != null && selectedJobIds != null) {
             Job2[] jobs = VisitRepository.findJobsByIds(visit, selectedJobIds);
             LocationTasks.markCompleted(jobs, getContext());
             for (Job2 job : jobs)
             {
                 if (!job.isCancelled())
                    job.setStatus(JobStatus.completed);
             }
             visit.updateStatus();
             VisitRepository.getInstance().getVisitsChanged().accept(visit);
         }
    }

    /**
     * Records the visit's no-access reason and comments, sending empty text when there are no
     * comments.
     */
    private void saveNoAccessRecord() {
        if (visit != null && getContext() != null)
            LocationTasks.notifyUser(getContext(), visit.getVisitId(), suspendOrNoAccessId, comments != null
                    ? comments : "");
    }

    /**
     * Looks up the selected team members and marks the selected jobs in progress with them. This
     * needs the visit and both id arrays, or nothing happens.
     */
    private void saveBeforePhotos() {
        if (visit != null && getContext() != null && selectedOpIds != null && selectedJobIds != null) {
            VisitTask[] tasks = VisitRepository.getInstance().getTeamMembersByIds(selectedOpIds);
            LocationTasks.markInProgress(VisitRepository.findJobsByIds(visit, selectedJobIds),
                                tasks, getContext());
            visit.updateStatus();
            VisitRepository.getInstance().getVisitsChanged().accept(visit);
        }
    }

    /**
     * Suspends the jobs through LocationTasks, then copies the status, reason id and comments onto
     * each local job object.
     */
    private void suspendJobs() {
        if (visit != null && getContext() != null && selectedJobIds != null) {
            Job2[] jobs = VisitRepository.findJobsByIds(visit, selectedJobIds);
            LocationTasks.suspend(jobs, getContext(), suspendOrNoAccessId, comments != null ? comments : "");
            for (Job2 job : jobs) {
                job.setStatus(JobStatus.suspended);
                job.setSuspendReasonId(suspendOrNoAccessId);
                job.setComments(comments);
            }
            visit.updateStatus();
            VisitRepository.getInstance().getVisitsChanged().accept(visit);
        }
    }

    /**
     * Needs a context, arguments and a fragment manager. Without any of them the item is not saved
     * and nothing is popped.
     */
    private void saveMaterialsAndExit() {
        if (getContext() == null || getArguments() == null || getFragmentManager() == null) return;

        // Built from the cost fields read in onCreate from the arguments.
        ExpenseItem item = new ExpenseItem(costItemId, costSummaryId, ItemCategory.fromCode
                                               (costType),
                picklistId, pickListName, costAmount, costRemarks);
        CostRepository.saveCostItem(item, getContext());
        Bundle bundle = getArguments();
        bundle.putIntArray("selected ops", new int[0]);
        bundle.putIntArray("selectedJobIDs", new int[0]);
        bundle.putInt("photo_type", ItemStage.unknown.getCode());
        bundle.putInt("table_type", DbTable.notSet.getCode());

        MaintDatabaseHelper.getInstance(getContext()).resetPictureStatus();

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Stops at two entries, one deeper than the finish path in onOptionsItemSelected.
            while (fragmentManager.getBackStackEntryCount() > 2) {
                fragmentManager.popBackStackImmediate();
            }
        }
        // Photo list cleared after saving and popping, as the Finish path does.
        ImageStore.clearPhotos();
    }


}
