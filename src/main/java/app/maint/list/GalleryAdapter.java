/*
 * Binds each photo of a shared list to a card that shows its file name and an image loaded by
 * Picasso. Taps toggle the photo in a separate selection set, and every change redraws the whole
 * list. The list can shrink elsewhere, so the selection is pruned against it whenever it is read.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.lansatro.VisitPhoto;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.ui.binding.CardImageBinding;

/**
 * Shows the taken photos of the current session. A tap selects or unselects a photo; the gallery
 * deletes the selected ones.
 */
public class GalleryAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The shared photo list of ImageStore; deletions there show on the next redraw.
     */
    private final List<VisitPhoto> photos;
    /**
     * Insertion order is kept, so the selection order survives. A photo selected twice is held
     * once.
     */
    private final LinkedHashSet<VisitPhoto> selected = new LinkedHashSet<>();

    static class PhotoHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView image;
        TextView caption;

        PhotoHolder(View view) {
            super(view);
            CardImageBinding binding = CardImageBinding.bind(view);
            card = binding.card;
            image = binding.image;
            caption = binding.text;
        }
    }

    public GalleryAdapter(Context context, List<VisitPhoto> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * The selected photos still in the list, in the order they were selected.
     */
    public List<VisitPhoto> getSelectedPhotos() {
        // This drops photos removed from the shared list since they were selected, and it changes
        // the stored selection too. For example, if A, B and C are selected and B is then deleted,
        // the result is [A, C].
        selected.retainAll(photos);
        return new ArrayList<>(selected);
    }

    private void onPhotoClicked(VisitPhoto photo, View view) {
        // remove returns false when the photo wasn't selected, so one call both tests for it and
        // unselects it. Only an unselected photo is added.
        if (!selected.remove(photo)) {
            selected.add(photo);
        }
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.galleryItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoHolder holder = (PhotoHolder) viewHolder;
        VisitPhoto photo = photos.get(position);
        holder.caption.setText(new File(photo.path).getName());
        // Set on every bind because holders are recycled. Otherwise a row would keep the colour of
        // the photo it showed before.
        holder.card.setCardBackgroundColor(ContextCompat.getColor(context,
                selected.contains(photo) ? ColorIds.photoSelected : ColorIds.photoUnselected));
        holder.itemView.setOnClickListener(v -> onPhotoClicked(photo, v));
        // fit() waits until the ImageView is measured and scales the image to it. centerInside
        // keeps the whole image visible.
        Picasso.get().load(new File(photo.path)).fit().centerInside().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
