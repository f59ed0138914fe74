/*
 * Shows the photos from ImageStore in a single-column grid and handles two menu actions: clearing
 * the adapter's selection, or deleting each selected photo through ImageStore. onCreateView builds
 * the adapter before onViewCreated attaches it to the list. After a delete, any camera fragment
 * found by tag is told to refresh, and then the adapter is notified.
 */
package app.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.lansatro.VisitPhoto;
import app.lansatro.VisitRepository;
import app.maint.list.GalleryAdapter;
import app.media.ImageStore;
import app.res.AnimIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.ui.binding.RecyclerListBinding;

/**
 * *********************************************************************************************************************************
 * This fragment displays the stored photos and lets the user clear the selection or delete the selected photos.
 */

public class GalleryFragment extends Fragment {
   public static final String FRAGMENT_TAG = "t0";

   private GalleryAdapter galleryAdapter;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
      // invoked.
      super.setHasOptionsMenu(true);
      View galleryView = inflater.inflate(LayoutIds.fragment_gallery, container, false);

      VisitRepository.getInstance().setFilter("Gallery");

      // ImageStore.getPhotos() is read only here, so the adapter keeps this list for the life of
      // the view.
      galleryAdapter = new GalleryAdapter(getContext(), ImageStore.getPhotos());

      return galleryView;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      RecyclerListBinding bd = RecyclerListBinding.bind(view);
      bd.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
      bd.recyclerView.setAdapter(galleryAdapter);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Clearing first removes items added by the activity or other fragments, so only the gallery
      // menu's items remain.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(AnimIds.gallery_menu, menu);
   }

   /**
    * ************************************************************************************************
    * Handles item clicks
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      if (id == ViewIds.menu_clear) {
         // MENU clear
         if (galleryAdapter != null) {
            galleryAdapter.clearSelection();
         }
      } else if (id == ViewIds.menu_delete) {
         // MENU delete
         if (galleryAdapter != null) {
            // Deletion works from the adapter's current selection, so nothing is deleted when no
            // photo is selected.
            for (VisitPhoto photo : galleryAdapter.getSelectedPhotos()) {
               // Null entries are skipped, and nothing is deleted while getContext() returns null.
               if (photo != null && getContext() != null) {
                  ImageStore.deletePhoto(getContext(), photo);
               }
            }

            // Either camera fragment is refreshed only if it is currently registered under its
            // tag.
            if (getFragmentManager() != null) {
               CameraFragment camera = ((CameraFragment)getFragmentManager().findFragmentByTag(CameraFragment.TAG));
               if (camera != null) {
                  camera.refreshPreview();
               }

               CameraFragment2 camera2 = ((CameraFragment2)getFragmentManager().findFragmentByTag(CameraFragment2.TAG));
               if (camera2 != null) {
                  camera2.updateCaptureState();
               }
            }
            // The adapter is notified after every deletion has finished, so the grid is redrawn
            // once.
            galleryAdapter.notifyDataSetChanged();
         }
      }

      // Returns true for every item id, so the click counts as handled even when the id matches
      // neither branch.
      return true;
   }
}
