/*
 * Pager adapter that creates one VisitsFragment per tab, passing the tab index as "TAB_NO", and
 * keeps a position-to-fragment map of live fragments. getItem and instantiateItem add entries and
 * destroyItem removes them. setPrimaryItem stores the shown tab in the static currentPosition,
 * which getCurrentCount and TaskAdapter read. getCurrentCount returns the shown fragment's item
 * count, or 0 when that tab has no fragment in the map.
 */
package app.maint.list;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.photo.VisitsFragment;

// Creates the visit list fragment for each tab and remembers the current tab
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static, so it is shared by every instance and holds the tab last made primary by any of
     * them.
     */
    static int currentPosition;
    private int count;
    private SparseArray fragments;

    public TabPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.fragments = new SparseArray();
        this.count = count;
    }

    private VisitsFragment getFragment(int position) {
        return (VisitsFragment) fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry makes getCurrentCount return 0 for this tab instead of reading a
        // destroyed fragment.
        fragments.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Also records fragments restored from saved state, for which getItem is not called.
        fragments.put(position, item);
        return item;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("TAB_NO", position);
        VisitsFragment fragment = new VisitsFragment();
        fragment.setArguments(bundle);
        // subscribeToData is called only if the new fragment already reports an adapter.
        if (fragment.getVisitsAdapter() != null) {
            fragment.subscribeToData();
        }
        fragments.put(position, fragment);

        return fragment;
    }

    public int getCurrentCount() {
        return getFragment(currentPosition) != null
                ? getFragment(currentPosition).getAdapterItemCount() : 0;
    }
}
