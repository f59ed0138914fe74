/*
 * Shows a fixed settings list with one row per SettingsAction constant, in declaration order. A
 * row's position maps to its constant through the ordinal. A tap publishes that action on actions
 * and leaves the handling to the subscriber. Only the upload row shows the switch, and only the
 * log-out row hides its summary.
 */
package app.maint.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.res.StringIds;
import app.ui.binding.SwitchRowBinding;
import io.reactivex.subjects.PublishSubject;

public class SettingsAdapter extends RecyclerView.Adapter {
    /**
     * A PublishSubject, so subscribers miss taps made before they subscribed.
     */
    private final PublishSubject<SettingsAction> actions = PublishSubject.create();

    public enum SettingsAction {
        ABOUT,
        REFRESH_CONFIGURATION,
        RESET_VISIT_DATA,
        UPLOAD_PHOTOS_OVER_MOBILE_DATA,
        LOG_OUT;
        
        /**
         * Equals the ordinal, so reordering the constants reorders the rows.
         */
        public final int position = ordinal();

        public static SettingsAction fromIndex(int index) {
            // An index outside 0 to 4 throws. getItemCount keeps row positions within that range.
            return values()[index];
        }
    }

    static class SettingsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView value;
        Switch toggle;

        SettingsViewHolder(View view) {
            super(view);
            SwitchRowBinding itemBinding = SwitchRowBinding.bind(view);
            title = itemBinding.valueText;
            value = itemBinding.labelText;
            toggle = itemBinding.toggleSwitch;
        }
    }

    private void onActionClicked(SettingsAction action, View view) {
        this.actions.onNext(action);
    }

    public PublishSubject<SettingsAction> getActions() {
        return this.actions;
    }

    public void bindSetting(SettingsViewHolder viewHolder, int action) {
        SettingsAction settingsAction = SettingsAction.fromIndex(action);
        // Visibility is set on every bind because holders are recycled between rows.
        viewHolder.toggle.setVisibility(settingsAction == SettingsAction.UPLOAD_PHOTOS_OVER_MOBILE_DATA ? View.VISIBLE : View.GONE);
        viewHolder.value.setVisibility(settingsAction == SettingsAction.LOG_OUT ? View.GONE : View.VISIBLE);
        viewHolder.itemView.setOnClickListener(v -> {
            onActionClicked(settingsAction, v);
        });
        switch (settingsAction) {
            case ABOUT:
                viewHolder.title.setText(StringIds.about);
                viewHolder.value.setText(StringIds.aboutSummary);
                return;
            case REFRESH_CONFIGURATION:
                viewHolder.title.setText(StringIds.refreshConfiguration);
                viewHolder.value.setText(StringIds.refreshConfigurationSummary);
                return;
            case RESET_VISIT_DATA:
                viewHolder.title.setText(StringIds.resetVisitData);
                viewHolder.value.setText(StringIds.resetVisitDataSummary);
                return;
            case UPLOAD_PHOTOS_OVER_MOBILE_DATA:
                viewHolder.title.setText(StringIds.uploadPhotosOverMobileData);
                viewHolder.value.setText(StringIds.uploadPhotosOverMobileDataSummary);
                // The switch is checked when uploads are not limited to wifi.
                viewHolder.toggle.setChecked(!VisitRepository.isWifiOnly());
                return;
            case LOG_OUT:
                viewHolder.title.setText(StringIds.logOut);
                viewHolder.value.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int action) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.settingsRow, parent, false);
        return new SettingsViewHolder(inflate);
    }

    public int getItemCount() {
        return SettingsAction.values().length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int action) {
        // The adapter position doubles as the enum index.
        bindSetting((SettingsViewHolder) viewHolder, action);
    }
}
