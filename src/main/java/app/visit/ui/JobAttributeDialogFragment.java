/*
 * Dialog that edits one JobAttribute, received as the Parcelable "jobAttributeKey" argument in
 * onCreate. onViewCreated chooses the layout: pick-list attributes get a RecyclerView of options
 * from PickListRepository, and others get a typed text input with a save button. An option click
 * flows from OptionAdapter through its PublishSubject to saveOption. A text save passes
 * attribute.isValid before saveTextValue. Both save paths update the attribute, write it with
 * JobAttributeStore.insertReports, emit it on EventBus.attributeChanges and dismiss. A missing
 * attribute or context leaves the dialog inert and records a non-fatal error.
 */
package app.visit.ui;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.subjects.PublishSubject;

import app.ui.binding.ListInputBinding;
import app.ui.binding.SingleTextBinding;
import app.data.JobAttributeStore;
import app.data.PickListRepository;
import app.lansatro.AttributeOption;
import app.lansatro.JobAttribute;
import app.photo.EventBus;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.database.table.FormControlType;
import app.util.Logger;

/**
 * Display job attribute details and respond to user entering a value
 */
public class JobAttributeDialogFragment extends DialogFragment
{
    /**
     * show() always uses this tag and ignores the one its caller passes.
     */
    public static final String TAG = "g0";
    private RecyclerView optionList;
    private Button saveButton;
    private EditText valueInput;
    private TextView labelView;
    /**
     * Read from the arguments in onCreate; when null, onViewCreated wires no listeners, so
     * onSaveClick and saveOption cannot be reached.
     */
    private JobAttribute attribute;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Saves a single-element array and publishes the changed attribute on
     * EventBus.attributeChanges. dismiss() runs whether or not anything was saved.
     */
    private void saveTextValue(String value)
    {
        if (attribute != null && getContext() != null)
        {
            attribute.setValue(value);
            JobAttributeStore.insertReports(new JobAttribute[]{attribute}, getContext());
            EventBus.attributeChanges.onNext(attribute);
        }
        dismiss();
    }

    /**
     * Pick-list attributes store the whole option; any other attribute stores the option's value
     * converted to a string, for example value 3 becomes "3".
     */
    private void saveOption(AttributeOption option)
    {
        if (attribute != null && getContext() != null)
        {
            // The branch here uses isPickList(), while onViewCreated chooses the layout by
            // comparing attribute.type with FormControlType.pickList.
            if (attribute.isPickList())
            {
                attribute.setSelectedOption(option);
            }
            else
            {
                attribute.setValue("" + option.value);
            }
            JobAttributeStore.insertReports(new JobAttribute[]{attribute}, getContext());
            EventBus.attributeChanges.onNext(attribute);
        }
        dismiss();
    }

    /**
     * Called when the user submits an input value. We need to save that value to the database and
     * the attribute.
     */
    private void onSaveClick(View rootView, View button)
    {
        String value = valueInput.getText().toString();
        // Invalid input keeps the dialog open with a short Snackbar; valid input is saved and the
        // dialog dismissed.
        if (!attribute.isValid(value))
        {
            Snackbar.make(rootView, "You must enter a value", 800).show();
        }
        else
        {
            saveTextValue(value);
        }
        // The keyboard is set to hidden after both the rejected and the saved case.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Prefills the input with the attribute's current value when its data type allows it.
     */
    private void fillTextInput(JobAttribute attribute, EditText valueInput)
    {
        // Non-textual data types start with an empty input; for textual ones the cursor is placed
        // after the current value so typing appends.
        if (attribute.dataType.isTextual())
        {
            valueInput.setText(attribute.getValue());
            valueInput.setSelection(valueInput.getText().length());
        }
    }

    /**
     * Holds the option array given at construction and turns row clicks into emissions on
     * selectionSubject rather than calling the dialog directly.
     */
    class OptionAdapter extends RecyclerView.Adapter
    {
        /**
         * A hot subject: clicks made before anyone subscribes are not replayed, so onViewCreated
         * subscribes right after setting the adapter.
         */
        PublishSubject selectionSubject = PublishSubject.create();
        AttributeOption[] options;

        OptionAdapter(AttributeOption[] options)
        {
            this.options = options;
        }

        private void onOptionClick(int position, View button)
        {
            selectionSubject.onNext(options[position]);
        }

        PublishSubject getSelections()
        {
            return selectionSubject;
        }

        class OptionViewHolder extends RecyclerView.ViewHolder
        {
            TextView label;

            OptionViewHolder(View view)
            {
                super(view);
                SingleTextBinding views = SingleTextBinding.bind(view);
                label = views.text;
            }
        }

        public void bindOption(OptionViewHolder holder, int position)
        {
            holder.label.setText(options[position].label);
            // The position is captured when the row is bound, so a click emits the option at that
            // index of the array.
            holder.itemView.setOnClickListener((button) -> onOptionClick(position, button));
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // create a new view
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.attributeOptionItem, parent, false);
            OptionViewHolder holder = new OptionViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount()
        {
            // A null option array yields an empty list rather than an exception.
            if (options == null)
            {
                return 0;
            }
            return options.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            bindOption((OptionViewHolder)holder, position);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.jobAttributeDialog, container, false);
        ListInputBinding views = ListInputBinding.bind(view);
        optionList = views.entryList;
        saveButton = views.addEntryButton;
        valueInput = views.queryInput;
        labelView = views.statusText;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        AttributeOption[] options;

        if (attribute != null && getContext() != null)
        {
            labelView.setText(attribute.name);
            if (attribute.type == FormControlType.pickList)
            {
                optionList.setVisibility(View.VISIBLE);
                // Options are loaded by the attribute's id each time the view is created.
                options = PickListRepository.getPickListItems(attribute.getAttributeId(), getContext());
                OptionAdapter adapter = new OptionAdapter(options);
                optionList.setAdapter(adapter);
                optionList.setLayoutManager(new LinearLayoutManager(getContext()));
                // The text input and save button are hidden so the only way to save is tapping an
                // option.
                saveButton.setVisibility(View.GONE);
                valueInput.setVisibility(View.GONE);
                // Each emitted option is cast back to AttributeOption because the subject is
                // untyped; the first click saves and dismisses.
                adapter.getSelections().subscribe((option) -> saveOption((AttributeOption)option));

            }
            else
            {
                saveButton.setVisibility(View.VISIBLE);
                valueInput.setVisibility(View.VISIBLE);
                valueInput.getBackground().setColorFilter(ContextCompat.getColor(getContext(), ColorIds.attributeInputTint),
                        PorterDuff.Mode.SRC_ATOP);
                optionList.setVisibility(View.GONE);
                // Focus and a visible keyboard are requested only when the dialog window exists.
                if (getDialog() != null && getDialog().getWindow() != null)
                {
                    valueInput.requestFocus();
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                // The input type comes from the attribute's data type and is set before
                // prefilling, so the existing value is shown under that type.
                valueInput.setInputType(attribute.dataType.getOptions());
                fillTextInput(attribute, valueInput);
                // The root view is captured so the validation Snackbar is anchored to this
                // dialog's layout.
                saveButton.setOnClickListener((button) -> onSaveClick(view, button));
            }

        }
        else
        {
            // Without an attribute or getContext(), the dialog stays as inflated with no listeners, and the
            // problem is recorded instead of thrown.
            Logger.recordNonFatal(new Exception("Job attribute or context unexpectedly null."));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
        if (dismissListener != null)
        {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener)
    {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle args;
        super.onCreate(savedInstanceState);
        args = getArguments();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (args != null)
        {
            // Stays null when the key is missing, which leads to the logged non-fatal error in
            // onViewCreated.
            attribute = args.getParcelable("jobAttributeKey");
        }
    }
}
