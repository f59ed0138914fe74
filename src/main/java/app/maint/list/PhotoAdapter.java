/*
 * Shows photos named by a pick list, with single selection and a small mode counter driven by taps
 * and long presses. The constructor loads the names once; each bind formats a name into
 * StringIds.photoUrl and resolves it through SomaSyncManager. Picasso then loads the image, trying
 * the offline copy first and the network second. A tap toggles selectedIndex and publishes the
 * selected name, or an empty string, on photoSelectionSubject. A long press publishes the current
 * mode on modeSubject.
 */
package app.maint.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import api.sync.SomaSyncManager;
import app.data.PickLists;
import app.lansatro.JobSummary;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.ui.binding.ImageRowBinding;
import app.visit.ui.SuspendNoAccessFragment;
import com.squareup.picasso.Callback;
import io.reactivex.subjects.PublishSubject;

public class PhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private PublishSubject photoSelectionSubject = PublishSubject.create();
    private PublishSubject modeSubject = PublishSubject.create();
    /**
     * -1 means nothing is selected; selectedUrl turns it into an empty string.
     */
    private int selectedIndex = -1;
    /**
     * Steps from 0 to 5: long press 0→1, tap 1→2, long press 2→3, tap 3→4, long press 4→5. Any
     * other event leaves it unchanged, and 5 stays until resetMode.
     */
    private int mode = 0;
    /**
     * Holds names, not full URLs. bindPhoto builds the URL from each name, and selectedUrl returns
     * the raw name.
     */
    private String[] urls;

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        View overlay;
        ImageView image;
        TextView caption;

        PhotoViewHolder(View view) {
            super(view);
            ImageRowBinding itemBinding = ImageRowBinding.bind(view);
            overlay = itemBinding.row;
            image = itemBinding.icon;
            caption = itemBinding.label;
        }
    }

    public PhotoAdapter(Context srcContext) {
        this.context = srcContext;
        JobSummary[] items = new JobSummary[0];
        // Without a context the list stays empty, so the adapter shows no rows.
        if (srcContext != null) {
            items = PickLists.getItemsForHeader(srcContext, 368);
        }
        this.urls = SuspendNoAccessFragment.namesOf(items);
    }

    /**
     * Static accessors that the nested Picasso callback calls with PhotoAdapter.this.
     */
    static Context getContext(PhotoAdapter adapter) {
        return adapter.context;
    }

    static int getSelectedIndex(PhotoAdapter adapter) {
        return adapter.selectedIndex;
    }

    private void onPhotoClicked(int position, PhotoViewHolder viewHolder, View v) {
        // Tapping the selected row clears it, and tapping another row selects it. Example: with 2
        // selected, tapping row 2 gives -1 and tapping row 5 gives 5, taken from the holder's
        // current adapter position.
        selectedIndex = selectedIndex != position ? viewHolder.getAdapterPosition() : -1;
        // Taps advance the mode on its odd steps, long presses on its even steps.
        int i = mode;
        if (i == 1 || i == 3) {
            mode = i + 1;
        }
        // Publishes an empty string when the tap cleared the selection.
        photoSelectionSubject.onNext(selectedUrl());
        // Rebinds every row so both the old and the new selection repaint their overlay.
        notifyDataSetChanged();
    }

    private boolean onPhotoLongClicked(View v) {
        int i = mode;
        // Example: from mode 0 a long press gives 1; at mode 1 a long press does nothing until a
        // tap moves it to 2.
        if (i == 0 || i == 2 || i == 4) {
            mode = i + 1;
        }
        // Emits even when the mode did not change, for example at 1, 3 or 5.
        modeSubject.onNext(mode);
        // Returning true consumes the long press, so Android does not also deliver a click for it.
        return true;
    }

    private String selectedUrl() {
        return selectedIndex != -1 ? urls[this.selectedIndex] : "";
    }

    public void resetMode() {
        // Neither emits on modeSubject nor rebinds rows.
        mode = 0;
    }

    public PublishSubject getModeSubject() {
        return modeSubject;
    }

    public PublishSubject getPhotoSubject() {
        return photoSelectionSubject;
    }

    public void bindPhoto(PhotoViewHolder viewHolder, int position) {
        if (this.context != null) {
            String name = this.urls[position];
            String url = SomaSyncManager.getInstance().resolveUrl(context.getString(StringIds.photoUrl, name));

            viewHolder.itemView.setOnClickListener(v -> {
                onPhotoClicked(position, viewHolder, v);
            });
            // Set on every bind because holders are recycled between selected and unselected rows.
            viewHolder.overlay.setBackgroundColor(ContextCompat.
                getColor(this.context,
                selectedIndex == position ?
                        ColorIds.photoSelected : ColorIds.photoUnselected));
            viewHolder.itemView.setOnLongClickListener(v -> {
                return onPhotoLongClicked(v);
            });

            // Tries the offline copy first and loads normally when that fails.
            Picasso.get().load(url)
                .networkPolicy(NetworkPolicy.OFFLINE).fit()
                .into(viewHolder.image, new Callback() {
                    @Override
                    public void onError(Exception e) {
                        // The second attempt drops the offline policy, so Picasso may fetch from
                        // the network.
                        Picasso.get().load(url)
                            .fit()
                            .into(viewHolder.image, new Callback() {
                                @Override
                                public void onError(Exception e) {
                                    // Only when both attempts fail does the row show the
                                    // unavailable caption in the text colour.
                                    viewHolder.caption.setText(StringIds.photoUnavailable);
                                    TextView textView = viewHolder.caption;
                                    Context context = PhotoAdapter.getContext(PhotoAdapter.this);
                                    PhotoAdapter.getSelectedIndex(PhotoAdapter.this);
                                    viewHolder.getAdapterPosition();
                                    textView.setTextColor(ContextCompat.
                                        getColor(context, ColorIds.text));
                                }

                                @Override
                                public void onSuccess() {
                                    // Clearing the caption on success keeps a recycled holder from
                                    // showing an earlier failure.
                                    viewHolder.caption.setText("");
                                }
                            });
                    }

                    @Override
                    public void onSuccess() {
                        viewHolder.caption.setText("");
                    }
                });
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int mode) {
        // The holder binds its own image, overlay and caption views in its constructor.
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.photoItem,
                            parent, false));
        return photoViewHolder;
    }

    @Override
    public int getItemCount() {
        return urls.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPhoto((PhotoViewHolder) viewHolder, position);
    }
}
