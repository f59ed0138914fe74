/*
 * Checks the user guide screen opened from the drawer. The video list must fill with five rows
 * whose thumbnails load from the server. Tapping a row shows the player card with that video's id.
 * The guide button saves a PDF under the Download folder and opens it with an ACTION_VIEW intent
 * on a content URI. AppFlow.await polls through the asynchronous loading, and the saved file is
 * checked by its first bytes.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import app.AppFlow;
import app.res.ViewIds;
import app.ui.binding.CardVideoBinding;
import app.ui.binding.ImageRowBinding;
import com.quadelix.apps.android.maint.activity.VisitsActivity;

/** The video list with thumbnails from the server, the player, and the PDF guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class UserGuideScreenTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.reset();
        // As on a device, the public Download folder lies under the shared storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    public void videosWithThumbnailsPlayerAndPdfGuide() throws Exception {
        VisitsActivity visits = AppFlow.login();
        // Clears activity starts left by login, so the next one read is the PDF intent.
        while (shadowOf(visits).getNextStartedActivity() != null) { }
        visits.getNavigationView().getMenu().performIdentifierAction(ViewIds.navUserGuide, 0);
        AppFlow.idle();
        Fragment guide = visits.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        CardVideoBinding screen = CardVideoBinding.bind(guide.getView());
        RecyclerView videos = screen.cardVideoRecyclerView;

        // One row per name of pick list 368, each thumbnail loaded by Picasso from the server
        // (Picasso hands results over in timed batches: the clock moves on while waiting).
        assertTrue(AppFlow.await(() -> {
            // Each poll moves the main looper clock on by 250 ms, so results handed over on a
            // timer get run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Both conditions are needed, because rows can be laid out before their images arrive.
            return videos.getChildCount() == 5 && thumbnailsShown(videos);
        }));

        videos.getChildAt(1).performClick();
        AppFlow.idle();
        assertEquals(View.VISIBLE, screen.cardVideoCardView.getVisibility());
        assertEquals("Work area", screen.cardVideoPlayerView.getVideoId());

        screen.cardVideoButton.performClick();
        // The start comes after background work, hence polling. peek leaves the intent queued for
        // getNextStartedActivity on the next line.
        assertTrue(AppFlow.await(() -> shadowOf(visits).peekNextStartedActivity() != null));
        Intent open = shadowOf(visits).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        Uri pdf = open.getData();
        assertEquals("content://com.quadelix.apps.android.maint.provider/guide/UserGuide5480.pdf", pdf.toString());
        // The file must sit in a subfolder of Download. setUp placed Download under the shared
        // storage root, so this path resolves there.
        File stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Soma/UserGuide5480.pdf");
        try (InputStream in = new FileInputStream(stored)) {
            // Comparing the first four bytes with the PDF header shows that document content was
            // written, not an empty or wrong file.
            assertEquals("%PDF", new String(new byte[]{(byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read()}));
        }
    }

    /**
     * True only when every laid-out row has a drawable. With no rows it returns true, which is why
     * the caller also checks that there are five rows.
     */
    private static boolean thumbnailsShown(RecyclerView videos) {
        for (int i = 0; i < videos.getChildCount(); i++)
            if (ImageRowBinding.bind(videos.getChildAt(i)).icon.getDrawable() == null) return false;
        return true;
    }
}
