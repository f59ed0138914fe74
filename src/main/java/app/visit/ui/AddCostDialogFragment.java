/*
 * Shows a two-button dialog. Take photo puts a camera fragment, carrying this dialog's own
 * arguments, into the activity's main container and then dismisses the dialog. Cancel only
 * dismisses. show ignores the tag it is given and always adds the dialog under TAG.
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

import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.photo.CameraFragment;
import app.photo.CameraFragment2;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.binding.DialogActionsBinding;

/**
 * Last step of the add-cost form: asks for the receipt photo. Take photo opens the camera with the
 * form's arguments (cost item, amount, remarks, photo type), where the photo saves the cost item.
 */
public class AddCostDialogFragment extends DialogFragment {
    public static final String TAG = "a0";

    private Button cameraButton;
    private Button closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layout_dialog_actions, container, false);
        DialogActionsBinding binding = DialogActionsBinding.bind(view);
        binding.titleText.setText("Receipt photo");
        binding.messageText.setText("Take a photo of the receipt to save this cost.");
        // As in the other two-button dialogs, cancelButton carries the action.
        cameraButton = binding.cancelButton;
        closeButton = binding.confirmButton;
        cameraButton.setText("Take photo");
        closeButton.setText("Cancel");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached here, after onCreateView has assigned both buttons.
        cameraButton.setOnClickListener(this::onCameraClicked);
        closeButton.setOnClickListener(v -> dismiss());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss does not throw when the activity has already saved its state,
        // though the dialog may then be lost on restore. The tag passed in is ignored, so the
        // dialog can always be found by TAG.
        manager.beginTransaction()
                .add(this, TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is built, which is why it is set in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    private void onCameraClicked(View view) {
        // The static device flag selects the camera class, and the tag on the next line matches it
        // so the fragment can be found by its own TAG.
        Fragment camera = VisitsActivity.isRestrictedDevice ? new CameraFragment2() : new CameraFragment();
        String cameraTag = VisitsActivity.isRestrictedDevice ? CameraFragment2.TAG : CameraFragment.TAG;
        // The camera receives the same Bundle object, so it reads the form's cost item, amount,
        // remarks and photo type.
        camera.setArguments(getArguments());
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragmentContainer, camera, cameraTag);
            // With the back stack entry, Back returns from the camera to the screen under it.
            transaction.addToBackStack(cameraTag);
            transaction.commit();
        }
        // The dialog is dismissed even when there is no activity, so it never stays open after a
        // tap.
        dismiss();
    }
}
