/*
 * Lists operative names from the "SELECTED_NON_COMPLIANT_OPERATIVES" argument under one of two
 * messages and closes on its button. The "USER_MUST_RESELECT_OPERATIVES" flag, read in onCreate,
 * picks which message onCreateView shows; Bundle.getBoolean yields false for a missing key, so the
 * non-compliance message is the default.
 */
package app.visit.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.res.LayoutIds;
import app.res.StringIds;
import app.ui.binding.ButtonLayoutBinding;

public class NonCompliantListFragment extends DialogFragment {

    public static final String NON_COMPLIANT_TAG = "o0";

    private String[] selectedNames;
    private Button closeButton;

    private boolean mustReselect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(LayoutIds.layout_button_layout, container, false);
        ButtonLayoutBinding binding = ButtonLayoutBinding.bind(root_view);
        LinearLayout layout = binding.layout;
        TextView messageText = binding.textView;
        closeButton = binding.button;

        messageText.setText(mustReselect ? StringIds.must_reselect_operatives : StringIds.non_compliant_operatives);

        // Each name becomes its own bold, all-caps TextView appended in array order to the
        // vertical layout; two names give two rows below whatever the layout already holds. With
        // no array only the message is shown.
        if (selectedNames != null){
            layout.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0 ; i < selectedNames.length ; i++) {
                // The context comes from the host, which is attached while the view is being
                // created.
                TextView textView = new TextView(getContext());
                textView.setText(selectedNames[i]);
                textView.setAllCaps(true);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                layout.addView(textView);
            }
        }

        return root_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton.setOnClickListener(this::onDoneClicked);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction()
                .add(this, NON_COMPLIANT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (bundle != null) {
            selectedNames = bundle.getStringArray("SELECTED_NON_COMPLIANT_OPERATIVES");
            mustReselect = bundle.getBoolean("USER_MUST_RESELECT_OPERATIVES");
        }
    }

    private void onDoneClicked(View view) {
        dismiss();
    }
}
