/*
 * Inflates each screen layout under the app theme and hands its root to the matching binding
 * class's static bind, asserting the result is non-null. This checks that a layout and its binding
 * agree on view ids and types without opening any screen. Every layout goes through the bind
 * helper except the completion layout, which is inflated directly so its binding field can be
 * compared with the root. A second test builds a real activity, inflates the drawer binding into
 * it, and checks its root, its toolbar and the fragment found in the filter container.
 */
package app.ui.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Function;

import app.res.LayoutIds;
import app.res.R;

/** Each layout a screen inflates binds through its binding class (bind throws on a missing or mistyped view). */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    /**
     * The theme wrapper gives inflation the app theme, so views that read theme attributes while
     * inflating can resolve them. One inflater serves every bind call of the test instance.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    private Object bind(int layout, Function<View, Object> binder) {
        // Inflating against a throwaway FrameLayout with attachToRoot false resolves the root's
        // layout parameters from its XML without adding it to any parent. The call returns the
        // layout's own root, not the frame.
        View root = inflater.inflate(layout, new FrameLayout(inflater.getContext()), false);
        // The binder does all the view lookups; the assertion below only catches a binder that
        // returns null instead of throwing.
        Object binding = binder.apply(root);
        assertNotNull(binding);
        return binding;
    }

    @Test
    public void screenLayoutsBind() {
        bind(LayoutIds.VISITS, TitledListBinding::bind);
        bind(LayoutIds.taskItem, CardDetailBinding::bind);
        bind(LayoutIds.fragment_visit_detail, SettingsScreenBinding::bind);
        bind(LayoutIds.layout_dialog_actions, DialogActionsBinding::bind);
        bind(LayoutIds.layout_text_buttons, ButtonsTextBinding::bind);
        bind(LayoutIds.TEXT_RECYCLER, TextRecyclerBinding::bind);
        bind(LayoutIds.selectableItem, CardPanelBinding::bind);
        bind(LayoutIds.layout_button_layout, ButtonLayoutBinding::bind);
        bind(LayoutIds.helpDialog, PrimaryButtonBinding::bind);
        bind(LayoutIds.fragment_camera, CameraViewBinding::bind);
        bind(R.layout.frame_camera_kit, CameraKitBinding::bind);
        bind(LayoutIds.fragment_gallery, RecyclerListBinding::bind);
        bind(LayoutIds.visitsHomeDialog, LinearButtonBinding::bind);
        bind(LayoutIds.layout_edit_recycler, EditRecyclerBinding::bind);
        bind(LayoutIds.accidentCommentsDialog, EditTextBinding::bind);
        bind(LayoutIds.suspendNoAccessDialog, SpinnerEditBinding::bind);
        bind(LayoutIds.visitContactDialog, FiveButtonBinding::bind);
        bind(LayoutIds.formDetail, FormDetailBinding::bind);
        // Inflated outside the helper because the check needs the typed binding: its actionsPanel
        // field must be the very root view that was inflated, not a child of it.
        View completeVisit = inflater.inflate(LayoutIds.complete_visit, null);
        assertSame(completeVisit, FeedbackFormBinding.bind(completeVisit).actionsPanel);
        bind(LayoutIds.fragment_cancel_job_list, RecyclerOnlyBinding::bind);
        bind(LayoutIds.layout_two_button, TwoButtonBinding::bind);
        bind(R.layout.frame_list, FrameListBinding::bind);
        bind(LayoutIds.visitItem, CardLayoutBinding::bind);
        bind(LayoutIds.SEARCH_PANEL, SearchPanelBinding::bind);
        bind(LayoutIds.filterRow, SpinnerTextBinding::bind);
        bind(LayoutIds.RECYCLER_SCREEN, RecyclerScreenBinding::bind);
        bind(LayoutIds.orderItem, CardSummaryBinding::bind);
        bind(LayoutIds.sectionItem, CardTextBinding::bind);
        bind(LayoutIds.add_cost, FormBinding::bind);
        bind(LayoutIds.layout_single_button, SingleButtonBinding::bind);
        bind(LayoutIds.fragment_map, MapViewBinding::bind);
        bind(LayoutIds.userGuide, CardVideoBinding::bind);
        bind(LayoutIds.photoItem, ImageRowBinding::bind);
        bind(LayoutIds.SETTINGS, RecyclerLinearBinding::bind);
        bind(LayoutIds.settingsRow, SwitchRowBinding::bind);
        bind(LayoutIds.filter, SearchListBinding::bind);
        bind(LayoutIds.layout_root_only, RootOnlyBinding::bind);
        bind(LayoutIds.SIGN_IN, SignInBinding::bind);
        bind(LayoutIds.jobAttributeDialog, ListInputBinding::bind);
        bind(LayoutIds.attributeOptionItem, SingleTextBinding::bind);
        bind(LayoutIds.jobItem, PercentItemBinding::bind);
        bind(LayoutIds.galleryItem, CardImageBinding::bind);
        bind(LayoutIds.attributeItem, CheckBoxBinding::bind);
    }

    @Test
    public void drawerLayoutBindsInTheActivity() {
        // setup drives the activity through create, start and resume, so it is in a live state
        // before content is set.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainDrawerBinding binding = MainDrawerBinding.inflate(activity.getLayoutInflater());
        // The last assertion looks up a fragment by the filter container id, so the drawer layout
        // must have placed one there once set as this activity's content.
        activity.setContentView(binding.getRoot());
        // The binding's root and its drawerLayout field are the same view, so the drawer is the
        // layout's top element.
        assertSame(binding.getRoot(), binding.drawerLayout);
        // toolbar is a nested binding, and getToolbar must find the toolbar view inside it.
        assertNotNull(binding.toolbar.getToolbar());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(app.res.ViewIds.filterContainer));
    }
}
