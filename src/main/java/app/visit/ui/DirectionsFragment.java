/*
 * Offers to open a maps app at a visit's site, or explains why that isn't possible. onCreate
 * resolves the visit from "VISIT_ID"; onCreateView binds the views and runs updateLabels to choose
 * titles and button states for the site; onViewCreated wires both buttons only when a visit was
 * found. Navigating prefers stored coordinates, falls back to geocoding the postcode, and
 * otherwise just closes the dialog; openMaps fires a view intent built from a string format and
 * then dismisses.
 */
package app.visit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;

import app.data.SiteDao;
import app.lansatro.Job;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.res.StringIds;
import app.ui.binding.DialogActionsBinding;

public class DirectionsFragment extends DialogFragment {
    public static final String DIRECTIONS_TAG = "u";

    private Button closeButton;
    private Button navigateButton;
    private TextView titleView;
    private TextView subtitleView;

    private Job visit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layout_dialog_actions, container, false);
        DialogActionsBinding binding = DialogActionsBinding.bind(view);
        titleView = binding.titleText;
        subtitleView = binding.messageText;
        // The binding's confirm button serves as Close and its cancel button as Navigate.
        closeButton = binding.confirmButton;
        navigateButton = binding.cancelButton;

        updateLabels();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (visit != null) {
            navigateButton.setOnClickListener(this::onNavigateClicked);
            closeButton.setOnClickListener(this::onCloseClicked);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, DIRECTIONS_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (bundle != null) {
            visit = VisitRepository.getInstance().findVisitById(bundle.getInt("VISIT_ID"));
        }
    }

    private void onNavigateClicked(View view) {
        double latitude = 0.0;
        double longitude = 0.0;
        // Coordinates win over the postcode. The 0.0 defaults never reach openMaps, since each
        // branch that doesn't set both values returns first.
        if (visit.siteInfo.hasLocation()) {
            latitude = visit.siteInfo.latitude;
            longitude = visit.siteInfo.longitude;
        } else if (visit.siteInfo.hasPostcode()) {
            // Without an activity there is no context to geocode with, so the dialog simply
            // closes.
            if (getActivity() == null) {
                dismiss();
                return;
            }
            LatLng latLng = SiteDao.geocodePostcode(getActivity().getBaseContext(), visit.siteInfo.postcode);
            if (latLng != null) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            } else {
                // A postcode that geocodes to nothing leaves the dialog open without opening maps.
                return;
            }
        } else {
            dismiss();
            return;
        }

        openMaps(latitude, longitude);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void openMaps(double latitude, double longitude) {
        // The format string receives latitude first, then longitude.
        Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString
                (StringIds.maps_uri_format, latitude, longitude)));
        startActivity(navIntent);
        dismiss();
    }

    private void updateLabels() {
        // Runs from onCreateView, after onCreate has set visit; with no visit the layout's default
        // labels stay.
        if (visit != null) {
            if (visit.siteInfo.hasLocation()) {
                titleView.setText(StringIds.directions_location_title);
                subtitleView.setText(StringIds.directions_message);
            } else if (visit.siteInfo.hasPostcode()) {
                titleView.setText(StringIds.directions_postcode_title);
                subtitleView.setText(StringIds.directions_message);
                // A blank postcode leaves nothing to navigate to.
                navigateButton.setText(visit.siteInfo.postcode.equals(" ") ? StringIds.ok : StringIds.navigate);
                closeButton.setVisibility(visit.siteInfo.postcode.equals(" ") ? Button.GONE : Button.VISIBLE);
            } else {
                // No location and no postcode: the navigate button becomes a plain OK, which
                // onNavigateClicked handles by dismissing.
                titleView.setText(StringIds.directions_unavailable_title);
                subtitleView.setText("");
                navigateButton.setText(StringIds.ok);
                closeButton.setVisibility(Button.GONE);
            }
        }
    }
}
