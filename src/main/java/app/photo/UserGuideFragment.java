/*
 * Shows a list of video tutorials with an embedded player, and a button that downloads and opens
 * the PDF guide. Video ids arrive from the adapter's photo subject and drive updateVideo, while
 * mode changes arrive from its mode subject. The guide download runs on a computation thread and
 * reports back on the main thread. Subscriptions live in disposables, which onDestroyView clears
 * before destroying the player.
 */
package app.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.sync.SomaSyncManager;

import app.lansatro.VisitRepository;
import app.maint.list.PhotoAdapter;
import app.media.FilterQuery;
import app.res.AnimIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.ui.binding.CardVideoBinding;
import app.util.Logger;

import com.google.android.material.snackbar.Snackbar;
import com.quadelix.apps.android.maint.activity.VisitsActivity;
import com.jaedongchicken.ytplayer.YoutubePlayerView;

import app.disposables.CompositeDisposable;

import java.io.File;

import com.jaedongchicken.ytplayer.model.YTParams;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Lists video tutorials and opens the PDF user guide. The host's header and footer views are
 * hidden in onCreateView and made visible again in onDestroyView.
 */
public class UserGuideFragment extends Fragment {
    /**
     * Collects every subscription made by this fragment so onDestroyView can drop them in one
     * call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private PhotoAdapter adapter;
    public CardView cardView;
    /**
     * Starts empty, so the first non-empty id always differs and triggers a load.
     */
    private String currentVideoId = "";
    private String guideFileName;
    private Button guideButton;
    private String guideUrl;
    private View footerView;
    private View headerView;
    private RecyclerView recyclerView;
    private YoutubePlayerView youtubePlayer;
    /**
     * Set while a guide download is in flight; onPdfReady and onPdfError clear it, and
     * openUserGuide refuses new requests while it is set.
     */
    private boolean guideLoading;
    private void loadVideo(String videoId) {
        if (youtubePlayer != null) {
            // Every listener callback is empty, so player events are ignored; the player is then
            // started and given a white background.
            youtubePlayer.initialize(videoId, new YTParams(), new YoutubePlayerView.YouTubeListener() {
                @Override
                public void onReady() { }
                @Override
                public void onPlaybackQualityChange(String arg0) { }
                @Override
                public void onCurrentSecond(double arg0) { }
                @Override
                public void onStateChange(YoutubePlayerView.STATE arg0) { }
                @Override
                public void onPlaybackRateChange(String arg0) { }
                @Override
                public void onError(String arg0) { }
                @Override
                public void onApiChange(String arg0) { }
                @Override
                public void logs(String arg0) { }
                @Override
                public void onDuration(double arg0) { }

            });
            youtubePlayer.play();
            youtubePlayer.setWhiteBackgroundColor();
        }
    }
    private void updateVideo(String videoId) {
        // An empty id hides the card and resets the shared FilterQuery. A new id shows the card
        // and loads the video, while a repeat of the current id changes nothing visible. Example:
        // the ids "x", "x", "" load once, then hide the card.
        if (videoId.equals("")) {
            currentVideoId = "";
            FilterQuery.getInstance().reset();
            cardView.setVisibility(View.GONE);
        } else {
            if (!currentVideoId.equals(videoId)) {
                cardView.setVisibility(View.VISIBLE);
                FilterQuery.getInstance().reset();
                loadVideo(videoId);
            }
            currentVideoId = videoId;
        }
    }
    private void onStatusChanged(View view, Integer num) {
        // Mode value 5 shows the completion snackbar and calls resetMode on the adapter; other
        // values are ignored.
        if (num == 5) {
            Snackbar.make(view, StringIds.gestureSequenceComplete, Snackbar.LENGTH_LONG).show();
            adapter.resetMode();
        }
    }
    private void onPdfReady(File file) {
        guideLoading = false;
        openPdf(file);
    }
    private void onPdfError(View view, Throwable error) {
        guideLoading = false;
        Logger.errorWithStack(error);
        Snackbar.make(view, getString(StringIds.guideDownloadFailed), Snackbar.LENGTH_LONG).show();
    }

    private void openUserGuide(View view, View view2) {
        // Also refuses when the guide name or URL has not yet been set by onCreateView.
        if (guideLoading || guideFileName == null || guideUrl == null) {
            Snackbar.make(view, "Already opening guide. Please wait...", Snackbar.LENGTH_LONG).show();
            return;
        }
        guideLoading = true;
        Snackbar.make(view, "Opening User guide....", Snackbar.LENGTH_LONG).show();
        if (getContext() != null) {
            // fetchFile runs on the computation scheduler and its result is observed on the main
            // thread, where the snackbar and activity launch happen.
            disposables.add(SomaSyncManager.getInstance().fetchFile(getContext(), guideFileName, guideUrl)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pdf -> onPdfReady(pdf),
                            throwable -> onPdfError(view, throwable)));
        }
    }
    private void openPdf(File file) {
        // Returns without launching when the fragment is detached, since both URI creation and
        // startActivity need a context.
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(photoURI, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        }
        getContext().startActivity(intent);
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        View inflate = layoutInflater.inflate(LayoutIds.userGuide, viewGroup, false);
        CardVideoBinding cardVideoBinding = CardVideoBinding.bind(inflate);

        cardView = cardVideoBinding.cardVideoCardView;
        recyclerView = cardVideoBinding.cardVideoRecyclerView;
        guideButton = cardVideoBinding.cardVideoButton;
        youtubePlayer = cardVideoBinding.cardVideoPlayerView;
        youtubePlayer.setAutoPlayerHeight(getContext());

        VisitRepository.getInstance().setFilter("Videos & Tutorials");
        StrictMode.setThreadPolicy(
            new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // The format argument is "5.48.0" with its dots removed, i.e. "5480", for both the file
        // name and the URL.
        guideFileName = getString(StringIds.guideFileName, "5.48.0".replace(".", ""));
        guideUrl = getString(StringIds.guideUrl, "5.48.0".replace(".", ""));

        // Header and footer come from the host only when it is a VisitsActivity; otherwise both
        // stay null and the hide and restore steps are skipped.
        if (getActivity() instanceof VisitsActivity) {
            headerView = ((VisitsActivity) getActivity()).getSnackbarAnchor();
            footerView = ((VisitsActivity) getActivity()).getContentView();
        }
        if (headerView != null)
            headerView.setVisibility(View.GONE);
        if (footerView != null)
            footerView.setVisibility(View.GONE);

        // The adapter is created here, before onViewCreated subscribes to its subjects.
        adapter = new PhotoAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        return inflate;
    }
    @Override
    public void onDestroyView() {
        // Restores the views hidden in onCreateView and onResume.
        if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
        if (footerView != null)
            footerView.setVisibility(View.VISIBLE);
        // Clearing disposables here stops download and adapter callbacks from touching views that
        // are being torn down.
        disposables.clear();
        if (youtubePlayer != null) {
            youtubePlayer.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty FilterQuery text is treated as a video id to reload on resume, and the
        // header and footer are hidden again as in onCreateView.
        if (!FilterQuery.getInstance().getText().equals("")) {
            if (headerView != null)
                headerView.setVisibility(View.GONE);
            if (footerView != null)
                footerView.setVisibility(View.GONE);
            loadVideo(FilterQuery.getInstance().getText());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        if (adapter != null) {
            // Errors from the photo subject are only logged; the mode subject is subscribed
            // without an error handler.
            disposables.add(adapter.getPhotoSubject().subscribe(filter -> updateVideo((String) filter),
                    error -> Logger.errorWithStack((Throwable) error)));
            disposables.add(adapter.getModeSubject().subscribe(status -> onStatusChanged(view, (Integer) status)));
        }
        // The root view is passed along so snackbars anchor to the fragment's layout rather than
        // to the button.
        guideButton.setOnClickListener(v -> openUserGuide(view, v));

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first removes items already in the menu, so only this fragment's menu items
        // remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(AnimIds.userGuideMenu, menu);
    }
}
