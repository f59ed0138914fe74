package app.visit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.res.LayoutIds;
import app.ui.binding.RootOnlyBinding;

/**
 * Confirms that the jobs have started, after their before photos; a tap anywhere on it closes the
 * dialog.
 */
public class ConfirmFragment extends DialogFragment {

    public static final String TAG = "ConfirmFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layout_root_only, container, false);

        RootOnlyBinding binding = RootOnlyBinding.bind(view);
        // The shared layout's only child is its text, which otherwise reads as the outdated-data prompt.
        ((TextView) binding.layout.getChildAt(0)).setText("The jobs have started. Tap to close.");
        binding.layout.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
}
