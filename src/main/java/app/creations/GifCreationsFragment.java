/*
 * Lists the GIFs from one MediaStore image bucket in a two-column grid and lets the user share
 * them or select and delete them. onCreateView builds the grid, the adapter and the delete dialog,
 * then loadGifs fills mediaItems on an io thread and attaches the adapter on the main thread. A
 * long click starts selection mode, and every change to selectedItems is reported through
 * SelectionListener. Deletion either completes at once or goes through a system consent prompt
 * whose result arrives in onActivityResult. Items the share screen reports as deleted are also
 * removed there.
 */
package app.creations;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.activities.CreationsShareActivity;
import com.ralrodor.newyear2024.activities.NewYearCreationsActivity;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.layoutManager.GridLayoutManagerWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import media.MediaItem;
import media.MediaScanner;
import utils.AndroidVersion;
import utils.ImageSaver;

/**
 * mediaItems, selectedItems and selectionMode are shared by the fragment and its inner adapter, so
 * every path that removes items must update mediaItems and then notify the adapter with the same
 * index.
 */
public class GifCreationsFragment extends Fragment {

    public RecyclerView recyclerView;

    /**
     * One params object, sized in onCreateView, is applied to every grid cell in onBindViewHolder.
     */
    private FrameLayout.LayoutParams itemLayoutParams;

    /**
     * Both references are set in onCreateView and cleared in onDestroyView, so code that runs
     * after the view is destroyed finds them null.
     */
    private WeakReference<NewYearCreationsActivity> activityRef;
    private WeakReference<Context> contextRef;
    /**
     * Backing list of the adapter; its order is the grid order. queryGifs rebuilds it, and
     * deletions remove from it by index.
     */
    private final ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Holds items that are also in mediaItems. indexOf on mediaItems maps a selected item back to
     * its grid position, so matching relies on MediaItem equality.
     */
    private final ArrayList<MediaItem> selectedItems = new ArrayList<>();
    private RequestOptions requestOptions;
    private GridLayoutManagerWrapper layoutManager;
    /**
     * Layout state handed in through setSelectionListener and applied once the layout manager
     * exists in onCreateView.
     */
    private Parcelable savedLayoutState;
    private ImageView emptyImage;
    private View rootView;
    private Dialog deleteDialog;
    private SelectionListener selectionListener;
    /**
     * True from the first long click until the selection is emptied, cleared, or deleted. While it
     * is true, a plain click toggles selection instead of sharing.
     */
    private boolean selectionMode;
    private GifAdapter adapter;
    private TextView dialogText;
    /**
     * Tracks the load subscription so onDestroyView can cancel it before the views it touches are
     * nulled.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

     /**
      * Takes no arguments; the listener and saved layout state come in later through
      * setSelectionListener.
      */
     public static GifCreationsFragment newInstance() {
         return new GifCreationsFragment();
    }

    // Queries the GIFs in the background and fills the grid on the main thread.
    private void loadGifs() {
        // The single empty string is emitted on an io thread, and map turns it into the GIF count
        // there. onNext then runs on the main thread with that count.
        disposables.add(emptySource()
                .map(this::queryGifs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Integer n) {
                        try {
                            // A count of zero leaves the adapter unattached and only shows the
                            // empty image.
                            if (n > 0) {
                                try {
                                    emptyImage.setVisibility(View.GONE);
                                    if (AndroidVersion.isAtLeastR()) {
                                        // The query sorts newest first, so on R and later this
                                        // reversal shows the oldest GIF first. Below R, newest
                                        // first is kept.
                                        Collections.reverse(mediaItems);
                                    }
                                    SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                                    if (animator != null) {
                                        animator.setSupportsChangeAnimations(false);
                                    }
                                    // The adapter is attached only here, after mediaItems is
                                    // filled, so its first layout already sees the full list.
                                    recyclerView.setAdapter(adapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    if (emptyImage != null) {
                                        emptyImage.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));

     }
    /**
     * The emitted value only triggers the chain; queryGifs ignores its argument.
     */
    private static Observable<String> emptySource() {
        return Observable.just("");
    }

    /**
     * Runs on the io thread. It ensures the app directory exists, then asks MediaStore for images
     * in the bucket named by app_creations_folder_name, newest first by DATE_TAKEN. It keeps only
     * rows whose display name ends in ".gif" and returns how many it kept.
     */
    private Integer queryGifs(String query)  {
        File appDirectory = new File(StorageUtils.getBasePath(contextRef.get()) + "/New Year Fireworks 2020");
        if (!appDirectory.exists())
            appDirectory.mkdirs();
        // The bucket name is bound to the "?" placeholder through the selection arguments instead
        // of being joined into the SQL text.
        Cursor cursor = activityRef.get().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ",
                new String[]{getString(R.string.app_creations_folder_name)},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            try {
                mediaItems.clear();
                // Rows are visited by absolute position from 0 to getCount() - 1, so every row is
                // read once in the query's sort order.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // endsWith is case-sensitive, so "party.gif" is kept and "party.GIF" is
                    // skipped.
                    if (path.endsWith(".gif")) {
                        long uriId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        // The row id is appended to the images collection URI. With id 42, the
                        // stored string is that collection URI followed by "/42".
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uriId);
                        MediaItem item = new MediaItem();
                        item.setUri(uri.toString());
                        item.setName(path);
                        item.setId(uriId);
                        mediaItems.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released even when reading a row
                // throws. Items added before the failure stay in the list.
                cursor.close();
            }
        }
        // The size after any partial fill becomes the count that onNext receives.
        return mediaItems.size();
    }


     /**
      * Handles the share screen's result. Each entry of the "deleted_list" extra is matched to a
      * grid item by MediaStore id, not by equality, and each match is removed with its own
      * notifications.
      */
     private void removeDeletedItems(Intent data) {
        try {
            ArrayList<MediaItem> deletedItems = data.getParcelableArrayListExtra("deleted_list");
            if (deletedItems != null && deletedItems.size() > 0) {
                try {
                    for (int i = 0; i < deletedItems.size(); i++) {
                        long uriId = deletedItems.get(i).getId();
                        int removeIndex = -1;
                        // A linear scan stops at the first item with the same id. An id not found
                        // leaves removeIndex at -1 and is skipped.
                        for (int j = 0; j < mediaItems.size(); j++) {
                            if (mediaItems.get(j).getId() == uriId) {
                                removeIndex = j;
                                break;
                            }
                        }
                        if (removeIndex > -1) {
                            mediaItems.remove(removeIndex);
                            adapter.notifyItemRemoved(removeIndex);
                            // Click lambdas capture positions at bind time, so everything from the
                            // removed index onward is rebound. Removing index 2 from five items
                            // leaves four and notifies the range starting at 2 with count 4.
                            adapter.notifyItemRangeChanged(removeIndex, mediaItems.size());
                        }
                    }
                    if (mediaItems.size() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    // The extra's list is emptied after use, so the same list does not remove
                    // anything a second time.
                    deletedItems.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 

    /**
     * Runs when the dialog's yes button is clicked. On every path, items leave mediaItems only
     * after deleteImage returns null or the consent result comes back, so the grid never loses an
     * item whose file still exists.
     */
    private void confirmDelete(View v) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            // One selected item goes through deleteImage. Several items use one deleteImages request
            // on Android R and later, and one deleteImage per item below R.
            if (selectedItems.size() == 1) {
                try {
                    // The index is taken before the delete call while the item is still in
                    // mediaItems. It is used only if deletion completes without a prompt.
                    int removeIndex = mediaItems.indexOf(selectedItems.get(0));
                    // A non-null sender means the user has to confirm the deletion first.
                    IntentSender intent = ImageSaver.deleteImage(activityRef.get(), selectedItems.get(0));
                    if (intent == null) {
                        try {
                            String path = mediaItems.get(removeIndex).getUri();
                            mediaItems.remove(removeIndex);
                            adapter.notifyItemRemoved(removeIndex);
                            adapter.notifyItemRangeChanged(removeIndex, mediaItems.size());
                            selectedItems.clear();
                            Toast.makeText(activityRef.get().getApplicationContext(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                            selectionMode = false;
                            if (selectionListener != null) {
                                selectionListener.onSelectionCountChanged(selectedItems.size());
                            }
                            if (mediaItems.size() == 0) {
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                            // The scanner receives the content URI string of the removed item,
                            // read before it left the list.
                            new MediaScanner(contextRef.get(), path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The selection is kept as it is. Request code 40048 comes back to
                        // onActivityResult, which retries deleteImage for selectedItems.get(0).
                        this.startIntentSenderForResult(intent, 40048, null, 0, 0, 0, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selectedItems.size() > 1) {
                if (AndroidVersion.isAtLeastR()) {
                    try {
                        IntentSender intent = ImageSaver.deleteImages(activityRef.get(), selectedItems);
                        if (intent != null) {
                            // Nothing is removed here. All selected items leave the grid only when
                            // onActivityResult receives 40049 with RESULT_OK.
                            this.startIntentSenderForResult(intent, 40049, null, 0, 0, 0, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Below R, each item is deleted on its own. An item whose call returns a
                        // consent sender stays in the grid, yet the selection and selection mode
                        // are still cleared after the loop.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            int removeIndex = mediaItems.indexOf(selectedItems.get(i));
                            IntentSender intent = ImageSaver.deleteImage(activityRef.get(), selectedItems.get(i));
                            if (intent == null) {
                                String path = mediaItems.get(removeIndex).getUri();
                                mediaItems.remove(removeIndex);
                                adapter.notifyItemRemoved(removeIndex);
                                adapter.notifyItemRangeChanged(removeIndex, mediaItems.size());
                                new MediaScanner(contextRef.get(), path);
                            }
                        }
                        selectedItems.clear();
                        Toast.makeText(activityRef.get().getApplicationContext(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        if (selectionListener != null) {
                            selectionListener.onSelectionCountChanged(selectedItems.size());
                        }
                        if (mediaItems.size() == 0) {
                            emptyImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Handler for the dialog's no button. It keeps the selection, so the user can still change it
      * or delete later.
      */
     private void dismissDialog(View v) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
             }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the dialog's cancel control. Like the no button, it only closes the dialog and
     * leaves the selection intact.
     */
    private void dismissDialogOnCancel(View v) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Sends the current count again on every resume, so the host shows the right selection state
     * after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedItems.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when back was used to leave selection mode, and true when there was no
     * selection, leaving the back action to the caller. Positions are looked up before the clear
     * because indexOf needs the selected items. The rebinding that hides the ticks runs after the
     * clear.
     */
    public boolean handleBackPressed() {
         if (selectionMode) {
            try {
                for (MediaItem item : selectedItems) {
                     adapter.notifyItemChanged(mediaItems.indexOf(item));
                }
                selectedItems.clear();
                selectionMode = false;
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(selectedItems.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
              return false;
        }
        return true;
    }

    /**
     * With clear set to true, it works like leaving selection mode through back. With clear set to
     * false, it shows the confirmation dialog unless it is already showing.
     */
    public void toggleDeleteDialog(boolean clear) {
        try {
            if (clear) {
                for (MediaItem item : selectedItems) {
                    adapter.notifyItemChanged(mediaItems.indexOf(item));
                }
                selectedItems.clear();
                selectionMode = false;
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(selectedItems.size());
                }
            } else {
                if (deleteDialog != null && !deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Called with the new size after each change to selectedItems. Zero means nothing is selected
      * or selection mode has ended.
      */
     public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    /**
     * For the saved layout to be restored, this must run before onCreateView, since
     * savedLayoutState is read only there.
     */
    public void setSelectionListener(SelectionListener listener, Parcelable layoutManagerState) {
        this.selectionListener = listener;
        this.savedLayoutState = layoutManagerState;
     }

      @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12345 is the share screen started from startShareActivity. Its result may
        // list items deleted there.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() != null) {
                // Removal runs on the main looper 250 ms after the result arrives, rather than
                // inside this callback.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    removeDeletedItems(data);
                }, 250);
            }
        } else if (requestCode == 40048 && resultCode == Activity.RESULT_OK) {
            try {
                // After the user consents, the same deletion is tried again. Only a null return
                // removes the item from the grid; another sender leaves the item and the selection
                // unchanged.
                IntentSender intent = ImageSaver.deleteImage(activityRef.get(), selectedItems.get(0));
                if (intent == null) {
                    try {
                        int removeIndex = mediaItems.indexOf(selectedItems.get(0));
                        mediaItems.remove(removeIndex);
                        adapter.notifyItemRemoved(removeIndex);
                        adapter.notifyItemRangeChanged(removeIndex, mediaItems.size());
                        selectedItems.clear();
                        Toast.makeText(activityRef.get().getApplicationContext(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        if (selectionListener != null) {
                            selectionListener.onSelectionCountChanged(selectedItems.size());
                        }
                        if (mediaItems.size() == 0 && emptyImage != null) {
                            emptyImage.setVisibility(View.VISIBLE);
                        }
                   } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 40049 && resultCode == Activity.RESULT_OK) {
            try {
                // Each selected item is looked up and removed in turn. Indexes are recomputed from
                // the shrinking list on every pass, so earlier removals do not shift later
                // lookups.
                for (int i = 0; i < selectedItems.size(); i++) {
                    int removeIndex = mediaItems.indexOf(selectedItems.get(i));
                    mediaItems.remove(removeIndex);
                    adapter.notifyItemRemoved(removeIndex);
                    adapter.notifyItemRangeChanged(removeIndex, mediaItems.size());
                }
                selectedItems.clear();
                Toast.makeText(activityRef.get().getApplicationContext(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                selectionMode = false;
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(selectedItems.size());
                }
                if (mediaItems.size() == 0 && emptyImage != null) {
                    emptyImage.setVisibility(View.VISIBLE);
                }
             } catch (Exception e) {
                e.printStackTrace();
             }
        }
    }


    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything after inflation sits in one try block, so a failure partway skips the
        // remaining setup. The inflated root is still returned.
        rootView = inflater.inflate(R.layout.creation_gif, container, false);
        try {
            emptyImage = rootView.findViewById(R.id.noImage);
            emptyImage.setImageResource(R.drawable.no_creations);
            // The host must be a NewYearCreationsActivity. Any other host makes this cast throw,
            // and the catch then skips the grid, the loading and the dialog setup.
            activityRef = new WeakReference<>((NewYearCreationsActivity) getActivity());
            contextRef = new WeakReference<>(getActivity());
            requestOptions = new RequestOptions();
            // Square cells half the screen wide, to fit the two-column grid. On a screen 1080 px
            // wide, each cell is 540 by 540.
            int requiredSize = getResources().getDisplayMetrics().widthPixels / 2;
            itemLayoutParams = new FrameLayout.LayoutParams(requiredSize, requiredSize);
            adapter = new GifAdapter();
            recyclerView = rootView.findViewById(R.id.grid_view);
            recyclerView.setHasFixedSize(true);
            layoutManager = new GridLayoutManagerWrapper(contextRef.get(), 2);
            ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
            recyclerView.setLayoutManager(layoutManager);
            // Restored before any data arrives, so the scroll position is waiting when the adapter
            // is attached in onNext.
            if (savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(savedLayoutState);
            }
             // The query runs asynchronously, so the dialog below is built before onNext can run
             // on the main thread.
             loadGifs();
            deleteDialog = new Dialog(contextRef.get());
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // On R and later, the activity window's status bar is hidden. Below R, the dialog
            // window is made fullscreen.
            if (AndroidVersion.isAtLeastR()) {
                WindowInsetsController controller = activityRef.get().getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                }
            } else {
                deleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.setContentView(R.layout.delete_conformation_dialog);
            // The dialog layout is shared, and its delete_layout section is hidden for this
            // screen.
            deleteDialog.findViewById(R.id.delete_layout).setVisibility(View.GONE);
            dialogText = deleteDialog.findViewById(R.id.text);
             dialogText.setText(getString(R.string.delete_selected_gifs));
            (deleteDialog.findViewById(R.id.yes)).setOnClickListener(this::confirmDelete);
            (deleteDialog.findViewById(R.id.no)).setOnClickListener(this::dismissDialog);
            (deleteDialog.findViewById(R.id.cancel_conformationDialog)).setOnClickListener(this::dismissDialogOnCancel);
        } catch (Exception e) {
            e.printStackTrace();
         }
        return rootView;
    }


    /**
     * The load subscription is cleared first, so a pending onNext cannot reach views that are
     * nulled below. clear(), unlike dispose(), leaves the composite usable for the next
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (disposables != null) {
                disposables.clear();
            }
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
            if (dialogText != null) {
                dialogText = null;
            }
            if (deleteDialog != null) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }
            emptyImage = null;
            recyclerView = null;
            layoutManager = null;
            // Drops the adapter's last holder so it does not keep the destroyed view hierarchy
            // reachable.
            if (adapter.lastHolder != null) {
                adapter.lastHolder = null;
            }
            adapter = null;
            rootView = null;
         } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Binds mediaItems into the 2-column grid. lastHolder keeps the most recently created holder
     * and is cleared in onDestroyView.
     */
    private class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
        /**
         * Reassigned on each onCreateViewHolder call, so it refers only to the newest holder.
         */
        GifViewHolder lastHolder;

        /**
         * Sets the shared square size, loads the item's URI as an animated GIF with a full-size
         * thumbnail, and sets the tick from selectedItems membership. Rebinding is therefore the
         * only way a selection change shows up in the grid.
         */
        @Override
        public void onBindViewHolder(GifViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
            try {
                viewHolder.itemLayout.setLayoutParams(itemLayoutParams);
                Glide.with(contextRef.get())
                        .asGif()
                        .load(Uri.parse(mediaItems.get(position).getUri()))
                        .apply(requestOptions)
                        .thumbnail(1.0f)
                        .into(viewHolder.gifImage);
                // Both listeners capture the bound position. That is why removals also notify the
                // range after them, so moved holders get their new positions.
                viewHolder.cardView.setOnClickListener(v -> onItemClick(position, viewHolder, v));
                viewHolder.cardView.setOnLongClickListener(v -> onItemLongClick(position, v));
                // The tick is set on every bind because holders are recycled and may still show
                // the tick of an earlier item.
                if (selectedItems.contains(mediaItems.get(position))) {
                    viewHolder.tickView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tickView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates against the parent without attaching it; RecyclerView adds the view itself.
            View gridView = getLayoutInflater().inflate(R.layout.image_adapter_gif, parent, false);
            lastHolder = new GifViewHolder(gridView);
            return lastHolder;
        }

        /**
         * A long click always turns on selection mode and adds the item once. Returning true
         * consumes the long click.
         */
        private boolean onItemLongClick(int position, View v) {
            try {
                selectionMode = true;
                if (!selectedItems.contains(mediaItems.get(position))) {
                    selectedItems.add(mediaItems.get(position));
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(selectedItems.size());
                }
                notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Outside selection mode, a click opens the share flow after 150 ms. Inside selection
         * mode, it toggles the item, rebinds it, and ends selection mode when the last item is
         * deselected.
         */
        private void onItemClick(int position, GifViewHolder holder, View v) {
            try {
                if (!selectionMode) {
                    new Handler(Looper.getMainLooper()).postDelayed(()-> showAdThenShare(position),150);
                } else {
                    if (selectedItems.contains(mediaItems.get(position))) {
                        try {
                            selectedItems.remove(mediaItems.get(position));
                            if (selectionListener != null) {
                                selectionListener.onSelectionCountChanged(selectedItems.size());
                            }
                            // The accessibility label is the 1-based position followed by a string
                            // resource. The item at position 0 is labeled "1" plus
                            // unselected_for_delete.
                            holder.cardView.setContentDescription((position + 1) + getString(R.string.unselected_for_delete));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            selectedItems.add(mediaItems.get(position));
                            if (selectionListener != null) {
                                selectionListener.onSelectionCountChanged(selectedItems.size());
                            }
                            holder.cardView.setContentDescription((position + 1) + getString(R.string.selected_for_delete));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        notifyItemChanged(position);
                        // When the last item is deselected, selection mode turns off and the
                        // listener is called a second time, again with 0.
                        if (selectedItems.size() == 0) {
                            try {
                                selectionMode = false;
                                if (selectionListener != null) {
                                    selectionListener.onSelectionCountChanged(selectedItems.size());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The share screen opens from the interstitial's callback, so it starts only once the ads
         * manager calls back.
         */
        private void showAdThenShare(int position) {
            HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> startShareActivity(position), 1);
        }

        private void startShareActivity(int position) {
            try {
                // The callback may arrive after the fragment has been detached. In that case, no
                // activity is started.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(contextRef.get(), CreationsShareActivity.class);
                Bundle bundle = new Bundle();
                // The whole list is sent along with the tapped position. The share screen's result
                // comes back under request code 12345, and its "deleted_list" extra is handled by
                // removeDeletedItems.
                bundle.putParcelableArrayList("media_object", mediaItems);
                intent.putExtras(bundle);
                intent.putExtra("is_gif", true);
                intent.putExtra("imagePosition", position);
                intent.putExtra("isFrom", true);
                intent.putExtra("fromCreation", false);
                startActivityForResult(intent, 12345);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the live size of mediaItems, so counts stay right as long as each removal is
         * paired with a notify call.
         */
        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        /**
         * Looks up its child views once at creation, so binding does not search the view tree
         * again.
         */
        class GifViewHolder extends RecyclerView.ViewHolder {
            ImageView gifImage;
            FrameLayout tickView;
            RelativeLayout itemLayout;
            CardView cardView;

            GifViewHolder(View itemView) {
                super(itemView);
                gifImage = itemView.findViewById(R.id.gif);
                tickView = itemView.findViewById(R.id.tick_symbol);
                itemLayout = itemView.findViewById(R.id.rl_griditem_creation);
                cardView = itemView.findViewById(R.id.card);
             }
        }
    }
}
