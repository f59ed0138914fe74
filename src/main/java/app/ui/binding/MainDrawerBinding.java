/*
 * Binds the main drawer screen. Its DrawerLayout root holds a content frame, a coordinator layout,
 * a fragment container, a navigation view with its own linear layout and text view, a tab layout,
 * a toolbar and a VisitViewPager. Callers either inflate the layout resource through an inflate
 * overload or pass an existing tree to bind. Both paths end in bind, which resolves each child by
 * ID, stops with a NullPointerException at the first missing one and returns an immutable holder.
 * The toolbar is wrapped in a nested ToolbarBinding, so its own children are reached through that
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import app.res.LayoutIds;
import app.res.ViewIds;
import util.ViewFinder;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quadelix.apps.android.maint.adapter.VisitViewPager;

public final class MainDrawerBinding {
  private final DrawerLayout rootView;

  public final FrameLayout contentFrame;

  public final CoordinatorLayout coordinatorLayout;

  public final FragmentContainerView fragmentContainer;

  public final DrawerLayout drawerLayout;

  public final NavigationView navigationView;

  public final LinearLayout navigationLayout;

  public final TextView drawerTextView;

  public final TabLayout tabLayout;

  /**
   * Nested binding for the included toolbar, built by ToolbarBinding.bind from the view found
   * under the toolbar ID. Any exception thrown inside that call propagates out of this class's
   * bind.
   */
  public final ToolbarBinding toolbar;

  public final VisitViewPager visitViewPager;

  private MainDrawerBinding(DrawerLayout rootView, FrameLayout contentFrame,
      CoordinatorLayout coordinatorLayout, FragmentContainerView fragmentContainer,
      DrawerLayout drawerLayout, NavigationView navigationView, LinearLayout navigationLayout,
      TextView drawerTextView, TabLayout tabLayout, ToolbarBinding toolbar,
      VisitViewPager visitViewPager) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.coordinatorLayout = coordinatorLayout;
    this.fragmentContainer = fragmentContainer;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.navigationLayout = navigationLayout;
    this.drawerTextView = drawerTextView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.visitViewPager = visitViewPager;
  }

  /**
   * Identical to the drawerLayout field; both hold the root passed to bind.
   */
  public DrawerLayout getRoot() {
    return rootView;
  }

  public static MainDrawerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent with false lets the inflater derive layout parameters from parent while still
   * returning the inflated DrawerLayout root, not parent. The manual addView then attaches that
   * root only on request. With parent null and attachToParent true, parent.addView throws
   * NullPointerException.
   */
  public static MainDrawerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    final View root = inflater.inflate(LayoutIds.mainDrawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }

    return bind(root);
  }

  /**
   * Children are checked in this order: contentFrame, coordinatorLayout, fragmentContainer,
   * navigationView, navigationLayout, drawerTextView, tabLayout, toolbar, visitViewPager. The root
   * cast to DrawerLayout sits between the third and fourth checks. So a wrong root type, with the
   * first three children present, fails with ClassCastException before the later lookups run.
   */
  public static MainDrawerBinding bind(View rootView) {
    final FrameLayout contentFrame = ViewFinder.findChildViewById(rootView, ViewIds.contentFrame);
    if (contentFrame == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.contentFrame);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final CoordinatorLayout coordinatorLayout = ViewFinder.findChildViewById(rootView, ViewIds.coordinatorLayout);
    if (coordinatorLayout == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.coordinatorLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final FragmentContainerView fragmentContainer = ViewFinder.findChildViewById(rootView, ViewIds.fragmentContainer);
    if (fragmentContainer == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.fragmentContainer);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root view is the drawer itself.
    final DrawerLayout drawerLayout = (DrawerLayout) rootView;

    final NavigationView navigationView = ViewFinder.findChildViewById(rootView, ViewIds.navigationView);
    if (navigationView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.navigationView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final LinearLayout navigationLayout = ViewFinder.findChildViewById(rootView, ViewIds.navigationLayout);
    if (navigationLayout == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.navigationLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TextView drawerTextView = ViewFinder.findChildViewById(rootView, ViewIds.drawerTextView);
    if (drawerTextView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.drawerTextView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    final TabLayout tabLayout = ViewFinder.findChildViewById(rootView, ViewIds.tabLayout);
    if (tabLayout == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.tabLayout);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Fetched as a plain View because only its presence is checked here; typed access to its
    // contents comes from the nested ToolbarBinding built from it.
    final View toolbarView = ViewFinder.findChildViewById(rootView, ViewIds.toolbar);
    if (toolbarView == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.toolbar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // ToolbarBinding.bind runs before visitViewPager is looked up, so a fault inside the toolbar
    // layout is reported ahead of a missing pager.
    final ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
    final VisitViewPager visitViewPager = ViewFinder.findChildViewById(rootView, ViewIds.visitViewPager);
    if (visitViewPager == null) {
      final String missingId = rootView.getResources().getResourceName(ViewIds.visitViewPager);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new MainDrawerBinding(drawerLayout, contentFrame, coordinatorLayout, fragmentContainer,
        drawerLayout, navigationView, navigationLayout, drawerTextView, tabLayout, toolbarBinding,
        visitViewPager);
  }
}
