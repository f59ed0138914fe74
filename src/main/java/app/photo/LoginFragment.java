/*
 * Signs a user in and, on success, replaces the host activity with VisitsActivity. The login
 * button or the keyboard's Go action runs attemptLogin, which checks connectivity and filled
 * fields before performLogin locks the form and calls the sync manager's login. A true result
 * leads to checkConnectionAndLogin: stored visits are observed directly, otherwise a full sync
 * runs first and its completion starts the same observation. Navigation needs a non-empty token
 * from TokenManager; errors unlock the form and show a snackbar. The loggingIn flag keeps a second
 * login from starting while one runs.
 */
package app.photo;

import app.analytics.AnalyticsHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

import app.data.VisitQueries;
import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.ui.binding.SignInBinding;
import app.util.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import api.sync.SomaSyncManager;

import app.session.SessionSettings;

public class LoginFragment extends Fragment {

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private ImageView passwordToggleIcon;
    private ProgressBar progressBar;
    private View errorAnchorView;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * True from the moment performLogin locks the form until setLoadingState(true) unlocks it;
     * attemptLogin and performLogin both check it.
     */
    private boolean loggingIn;
    /**
     * Tracks whether the password is shown as plain text; onCreateView and onResume reset it to
     * false together with the hidden icon.
     */
    private boolean passwordVisible;

    private static final String TAG = "f2";

    /**
     * Chooses the path after a successful login. With stored visits, observeAll feeds
     * onLoginSuccess; otherwise startFullSync runs, its values go to the empty onLoginResult, and
     * only its completion calls onAuthenticated, which then observes the visits itself. Both paths
     * do their work on the io scheduler and deliver results on the main thread.
     */
    private void checkConnectionAndLogin() {
        Context context = getContext();
        if (context == null || getActivity() == null) return;

        if (VisitQueries.hasVisits(context)) {
            disposables.add(VisitRepository.getInstance().observeAll(getActivity()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> onLoginSuccess(context, result), (e) -> onNetworkError(e)));
        } else {
            disposables.add(SomaSyncManager.getInstance().startFullSync(getContext()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> onLoginResult(result), (e) -> onNetworkError(e), () -> onAuthenticated(context)));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // The session settings are cleared each time the sign-in view is created while an
            // activity is attached.
            SessionSettings.getInstance().clear();
        }

        usernameField.setOnClickListener(LoginFragment::onUsernameClicked);

        if (getContext() != null) {
            AnalyticsHelper.getInstance().init(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.SIGN_IN, container, false);
        passwordVisible = false;

        SignInBinding binding = SignInBinding.bind(root);
        progressBar = binding.progressBar;
        usernameField = binding.emailInput;
        passwordField = binding.passwordInput;
        loginButton = binding.submitButton;
        TextView versionTextView = binding.errorText;
        passwordToggleIcon = binding.logoImage;
        // errorAnchorView is the parent for the snackbars; onAuthError and onNetworkError check it
        // for null before use.
        errorAnchorView = binding.snackbarContainer;

        loginButton.setOnClickListener((v) -> onLoginClicked(v));
        // The logo image serves as the password visibility toggle, so passwordToggleIcon and
        // binding.logoImage are the same view.
        binding.logoImage.setOnClickListener((v) -> onTogglePasswordVisibility(v));
        binding.passwordInput.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));

        versionTextView.setText(getString(StringIds.VERSION_INFO, "5.48.0", 153));

        // Hide by default, until we need to show it.
        progressBar.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result, granted or denied, starts the login directly; unlike attemptLogin
        // this skips the connectivity and empty-field checks, leaving only performLogin's own
        // guard.
        performLogin();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restores the masked password input and the hidden icon, so a password left
        // visible before the fragment paused is masked again.
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordToggleIcon.setImageResource(DrawableIds.HIDE_PASSWORD_ICON);
        passwordVisible = false;

        usernameField.requestFocus();
    }

    @Override
    public void onDestroy() {
        // Clearing happens in onDestroy rather than onDestroyView, so a login or sync still
        // running when only the view goes away keeps its subscription.
        disposables.clear();
        super.onDestroy();
    }

    private boolean hasCredentials() {
        // Checks the raw text, so a field holding only spaces passes here even though getFieldText
        // would send it as an empty string.
        return !usernameField.getText().toString().isEmpty() && !passwordField.getText().toString().isEmpty();
    }

    private String getFieldText(EditText value) {
        // Trims and then removes every space character. Example: " jo hn " becomes "john". Other
        // whitespace inside the text, such as a tab, is kept.
        return (value.getText() != null) ? (value.getText().toString().trim().replace(" ", "")) : "";
    }

    private void attemptLogin() {
        if (getContext() == null) return;

        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0); // hide keyboard
        }

        // The order decides which message appears: connectivity first, then credentials; while a
        // login is running a tap does nothing.
        if (!SomaSyncManager.getInstance().isOnline(getContext())) {
            Snackbar.make(errorAnchorView, "No Internet connection. Make sure you are online to be able to log in.", Snackbar.LENGTH_LONG).show();
        } else if (hasCredentials()) {
            if (!loggingIn) {
                performLogin();
            }
        } else {
            Snackbar.make(errorAnchorView, "Please enter a username or password.", Snackbar.LENGTH_LONG).show();
        }
    }

    private synchronized void performLogin() {
        // Returns early while a login runs or when detached; setLoadingState(false) then locks the
        // form and sets loggingIn before the call starts.
        if (loggingIn || getActivity() == null) return;

        setLoadingState(false);
        // retry(1L) resubscribes once after an error, so the login call is made at most twice
        // before onAuthError runs.
        disposables.add(SomaSyncManager.getInstance().login(getFieldText(usernameField), getFieldText(passwordField), getActivity())
                .retry(1L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((isSuccess) -> onLoginAttemptResult(isSuccess), (e) -> onAuthError(e), LoginFragment::logLoginComplete));
    }

    private static void logLoginComplete() {
        Logger.info("Log in complete");
    }

    /**
     * canEdit true unlocks the form: loggingIn false, progress bar invisible, fields and button
     * enabled; false does the reverse. This is the only place loggingIn changes.
     */
    private void setLoadingState(boolean canEdit) {
        this.loggingIn = !canEdit;
        this.progressBar.setVisibility(canEdit ? View.INVISIBLE : View.VISIBLE);
        this.loginButton.setEnabled(canEdit);
        this.usernameField.setEnabled(canEdit);
        this.passwordField.setEnabled(canEdit);
    }

    private void onLoginAttemptResult(Boolean isSuccess) {
        // Visits are loaded only after a true result.
        // A false result (offline, or no body) unlocks the form again.
        if (isSuccess) checkConnectionAndLogin(); else setLoadingState(true);
    }

    private void onLoginSuccess(Context context, Boolean _ignored) {
        // With an empty token nothing changes, so the form stays locked and the progress bar stays
        // visible.
        if (!TokenManager.getToken(context).isEmpty()) {
            Intent intent = new Intent(getActivity(), VisitsActivity.class);
            progressBar.setVisibility(View.GONE);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void onAuthenticated(Context context) {
        Logger.infoWithTag(TAG, "Login completed");
        // Offline mode is switched off once the full sync completes, before the visits are
        // observed.
        SessionSettings.setOfflineMode(false);

        disposables.add(VisitRepository.getInstance().observeAll(getActivity()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    onLoginSuccessWithOperatives(context, result);
                }, (e) -> onNetworkError(e)));
    }

    private void onLoginSuccessWithOperatives(Context context, Boolean _ignored) {
        String token = TokenManager.getToken(context);
        if (!token.isEmpty()) {
            Intent successIntent = new Intent(getActivity(), VisitsActivity.class);
            progressBar.setVisibility(View.GONE);
            startActivity(successIntent);
            getActivity().finish();

            // Unlike onLoginSuccess, this path also resets the loading state after starting
            // VisitsActivity.
            setLoadingState(true);
        }
    }

    private void onAuthError(Throwable e) {
        Logger.errorWithStack(e);
        // Wrong credentials and any other login error reach here after the retry, all shown with
        // the same credentials message.
        setLoadingState(true);
        if (errorAnchorView != null) {
            Snackbar.make(errorAnchorView, "Incorrect username or password. Please try again.", Snackbar.LENGTH_LONG).show();
        }
    }

    private void onNetworkError(Throwable e) {
        Logger.errorWithStack(e);
        setLoadingState(true);
        // setLoadingState(true) leaves the bar INVISIBLE, still taking space; setting GONE
        // afterwards also removes it from the layout.
        progressBar.setVisibility(View.GONE);
        if (errorAnchorView != null) {
            Snackbar.make(errorAnchorView, "Login failed due to network", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The full sync's emitted values are ignored; only its completion matters.
     */
    private static void onLoginResult(Boolean _ignored) {
    }

    private void onLoginClicked(View v) {
        attemptLogin();
    }

    private static void onUsernameClicked(View view) {
    }

    private void onTogglePasswordVisibility(View v) {
        // When the password is hidden, HideReturnsTransformationMethod shows it as plain text with
        // the show icon; otherwise the mask and the hide icon come back. The flag flips last, so
        // both choices read the old state.
        TransformationMethod transformationMethod = (!passwordVisible) ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance();
        int icon = (!passwordVisible) ? DrawableIds.SHOW_PASSWORD_ICON : DrawableIds.HIDE_PASSWORD_ICON;
        passwordField.setTransformationMethod(transformationMethod);
        passwordToggleIcon.setImageResource(icon);
        passwordVisible = !passwordVisible;
    }

    private boolean onEditorAction(TextView view, int actionID, KeyEvent event) {
        // Only the Go action starts a login and is consumed; other actions return false so the
        // field handles them as usual.
        if (actionID == EditorInfo.IME_ACTION_GO) {
            attemptLogin();
            return true;
        }

        return false;
    }
}
