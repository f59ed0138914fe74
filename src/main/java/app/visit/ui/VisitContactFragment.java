/*
 * Dialog of contact actions for one visit, looked up by "VISIT_ID" in onCreate. onCreateView fills
 * the instruction and label texts and dims each action button whose contact value is absent.
 * onViewCreated attaches the four action listeners only when a visit exists: the phone actions
 * open the dialer and the email actions open a mail chooser through sendEmail. A missing contact,
 * or no app to handle the intent, is reported with a Snackbar, and intent failures are also
 * logged. The close link is always wired.
 */
package app.visit.ui;

import android.content.ActivityNotFoundException;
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
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import app.ui.binding.FiveButtonBinding;
import app.lansatro.Job;
import app.lansatro.VisitRepository;
import app.res.LayoutIds;
import app.res.StringIds;
import app.util.Logger;

/**
 * show() always uses this TAG, ignoring its argument.
 */
public class VisitContactFragment extends DialogFragment
{
    public static final String TAG = "d1";
    /**
     * Null when arguments are missing or the id does not match; the action handlers read it
     * without a null check, so they are attached only when it is set.
     */
    private Job visit;
    private Button mailButton;
    private Button textButton;
    private Button phoneButton;
    private Button reportButton;
    private TextView closeLink;
    /**
     * Saved in onViewCreated so sendEmail can anchor its failure Snackbar; before that it is null
     * and the Snackbar is skipped.
     */
    private View rootView;

    private void dialPhone(View closeView, View button)
    {
        // A missing context also leads to the "site secondary missing" message, not only a missing
        // value.
        if (visit.isSiteSecondary() && getContext() != null)
        {
            // ACTION_DIAL opens the dialer with the number prefilled and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + visit.getSiteSecondaryValue()));
            try
            {
                getContext().startActivity(intent);
            }
            catch (ActivityNotFoundException error)
            {
                Snackbar.make(closeView, "There is no phone application to continue to this action", Snackbar.LENGTH_LONG).show();
                Logger.errorWithStackTag(TAG, error);
            }
        }
        else
        {
            Snackbar.make(closeView, getString(StringIds.siteSecondaryMissing), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Wired to mailButton; it dials the value returned by getClientSecondaryName when
     * isClientSecondary is true.
     */
    private void dialSecondaryPhone(View closeView, View button)
    {
        if (visit.isClientSecondary() && getContext() != null)
        {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + visit.getClientSecondaryName()));
            try
            {
                getContext().startActivity(intent);
            }
            catch (ActivityNotFoundException error)
            {
                Snackbar.make(closeView, "There is no phone application to continue to this action", Snackbar.LENGTH_LONG).show();
                Logger.errorWithStackTag(TAG, error);
            }
        }
        else
        {
            Snackbar.make(closeView, getString(StringIds.clientSecondaryMissing), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Wired to reportButton; it mails the site primary value when present, with a subject built
     * from the site name, site id and visit number.
     */
    private void emailPrimary(View subView, View button)
    {
        if (visit.isSitePrimary())
        {
            sendEmail(visit.siteInfo.name, visit.siteInfo.id, visit.number, visit.getSitePrimaryValue());
        }
        else
        {
            Snackbar.make(subView, getString(StringIds.sitePrimaryMissing), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Wired to textButton; it checks isClientPrimary and mails getClientPrimaryValue.
     */
    private void emailSecondary(View closeView, View button)
    {
        if (visit.isClientPrimary())
        {
            sendEmail(visit.siteInfo.name, visit.siteInfo.id, visit.number, visit.getClientPrimaryValue());
        }
        else
        {
            Snackbar.make(closeView, getString(StringIds.clientPrimaryMissing), Snackbar.LENGTH_LONG).show();
        }
    }

    private void dismissDialog(View closeView)
    {
        dismiss();
    }

    /**
     * Send with an email client provided by standard Android email capability.
     */
    private void sendEmail(String siteName, int siteId, int visitNumber, String recipient)
    {
        // Compose email
        String subject = getString(StringIds.emailSubject, siteName, siteId, visitNumber);
        String message = getString(StringIds.emailBody);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try
        {
            // The chooser intent is started from the fragment rather than its context, unlike the
            // dial actions.
            startActivity(Intent.createChooser(intent,
                    "Send mail using..."));
        }
        catch (ActivityNotFoundException error)
        {
            if (rootView != null)
            {
                Snackbar.make(rootView, "There is no email application to continue to this action", Snackbar.LENGTH_LONG).show();
            }
            Logger.errorWithStackTag(TAG, error);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.visitContactDialog, container, false);
        FiveButtonBinding views = FiveButtonBinding.bind(view);
        TextView siteInstructions = views.firstText;
        TextView clientInstructions = views.secondText;
        TextView contactInstructions = views.thirdText;
        TextView siteLabel = views.fourthText;
        TextView clientLabel = views.fifthText;

        mailButton = views.firstButton;
        textButton = views.secondButton;
        phoneButton = views.fourthButton;
        reportButton = views.fifthButton;
        closeLink = views.thirdButton;

        // Without a visit the texts keep their layout values and all buttons keep full opacity.
        if (visit != null) {
            siteInstructions.setText(visit.getSiteInstructions());
            clientInstructions.setText(visit.getClientInstructions());
            contactInstructions.setText(visit.getTenderDescription());
            siteLabel.setText(visit.getSiteContactLabel());
            clientLabel.setText(visit.getClientContactLabel());
            // Each button's opacity follows the check its handler uses, so a button shown at 0.45
            // alpha will show a "missing" Snackbar when tapped.
            reportButton.setAlpha(visit.isSitePrimary() ? 1f : .45f);
            phoneButton.setAlpha(visit.isSiteSecondary() ? 1f : .45f);
            textButton.setAlpha(visit.isClientPrimary() ? 1f : .45f);
            mailButton.setAlpha(visit.isClientSecondary() ? 1f : .45f);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (visit != null)
        {
            // The root view is passed to each handler as the Snackbar anchor.
            mailButton.setOnClickListener((button) -> dialSecondaryPhone(view, button));
            phoneButton.setOnClickListener((button) -> dialPhone(view, button));
            reportButton.setOnClickListener((button) -> emailPrimary(view, button));
            textButton.setOnClickListener((button) -> emailSecondary(view, button));
        }
        // The close link works even when no visit was found.
        closeLink.setOnClickListener((button) -> dismissDialog(button));
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Bundle args;
        super.onCreate(savedInstanceState);
        args = getArguments();
        // The style is set before the dialog is built, so the dialog has no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (args != null)
        {
            int visitId = args.getInt("VISIT_ID");
            visit = VisitRepository.getInstance().findVisitById(visitId);
        }
    }
}
