package com.quadelix.apps.android.maint.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.lansatro.TokenManager;
import app.lansatro.VisitRepository;
import app.photo.LoginFragment;
import app.res.ViewIds;
import app.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher. Without a stored token it shows the login form (LoginFragment opens the visits
 * screen itself after a login); with one it loads the stored data and opens the visits screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);

        if (TokenManager.getToken(this).isEmpty()) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(ViewIds.fragmentContainer, new LoginFragment())
                        .commit();
            }
        } else {
            // observeAll loads pick lists, lookups, master jobs, visits and cost summaries, then
            // completes.
            disposables.add(VisitRepository.getInstance().observeAll(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(loaded -> { }, this::onLoadError, this::openVisits));
        }
    }

    /**
     * The token is still valid, so the visits screen opens with whatever was loaded.
     */
    private void onLoadError(Throwable e) {
        Logger.errorWithStack(e);
        openVisits();
    }

    private void openVisits() {
        startActivity(new Intent(this, VisitsActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
