/*
 * Shows the images in the app's creations MediaStore folder as a two-column grid, lets the user
 * pick images by long press for deletion, and opens a share screen on tap after an interstitial
 * ad. onCreateView builds the grid, the adapter and the delete dialog, then starts an RxJava load
 * that fills creations on an io thread and attaches the adapter on the main thread. creations
 * backs the adapter and selectedCreations holds the picked subset, while selectionMode switches
 * taps between opening and toggling. A deletion either finishes at once or launches an
 * IntentSender whose result comes back in onActivityResult under a request code. The host hears
 * each selection count change through SelectionListener.
 */
package app.creations;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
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

import utils.AndroidVersion;
import utils.ImageSaver;
import media.MediaItem;
import media.MediaScanner;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.activities.CreationsShareActivity;
import com.ralrodor.newyear2024.activities.NewYearCreationsActivity;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.layoutManager.GridLayoutManagerWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class CreationsDisplayFragment extends Fragment{

    /**
     * Weak references so the fragment does not keep the activity alive. onDestroyView clears both.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<NewYearCreationsActivity> activityRef;
    private GridLayoutManagerWrapper layoutManager;
    private CreationsAdapter adapter;
    private View rootView;
    /**
     * Created empty in onCreateView, so Glide loads each image with its default options.
     */
    private RequestOptions imageOptions;
    private Dialog deleteDialog;
    private TextView dialogTextView;
    /**
     * One instance, square and half the screen width, set on every item view in onBindViewHolder.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * While true, a tap toggles an item's selection instead of opening the share screen. A long
     * press sets it, and emptying the selection, back or toggleDeleteDialog(true) clears it.
     */
    private boolean selectionMode;
    /**
     * Backing list of the adapter, refilled by loadMediaFromFolder on an io thread and sent whole
     * to the share screen; indexes here are adapter positions.
     */
    private final ArrayList<MediaItem> creations = new ArrayList<>();
    /**
     * Picked items, looked up through MediaItem's equals by contains, remove and indexOf; its size
     * is the count sent to SelectionListener.
     */
    private final ArrayList<MediaItem> selectedCreations = new ArrayList<>();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Layout manager state handed in by setSelectionListener.
     */
    private Parcelable savedState;
    private ImageView noImageView; // null in onDestroyView
    public RecyclerView recyclerView;  // null in onDestroyView
    private SelectionListener selectionListener;

    public static CreationsDisplayFragment newInstance() {
        return new CreationsDisplayFragment();
    }

    /**
     * The subscription is kept in disposables, which onDestroyView releases and empties for the
     * next view.
     */
    private void subscribeCreations() {
        // folderNameObservable emits one item, so the chain runs the query once; map runs it on an
        // io thread and the observer gets the count on the main thread. No adapter is attached
        // until onNext, so the grid does not read creations while the io thread is filling it on
        // the first load.
        disposables.add(folderNameObservable()
                .map(this::loadMediaFromFolder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        try {
                            // A positive count hides the empty-state image and attaches the
                            // adapter; zero leaves the grid without an adapter and shows the image
                            // instead.
                            if(integer > 0) {
                                try {
                                    noImageView.setVisibility(View.GONE);
                                    if (AndroidVersion.isAtLeastR()) {
                                        // On R and later only, reverses in place the newest-first
                                        // order from the query before the adapter first reads the
                                        // list.
                                        Collections.reverse(creations);
                                    }
                                    // Repeats the animator setting from onCreateView before the
                                    // adapter is attached.
                                    SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
                                    if (animator != null) {
                                        animator.setSupportsChangeAnimations(false);
                                    }
                                    recyclerView.setAdapter(adapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                try {
                                    if(noImageView!=null) {
                                        noImageView.setVisibility(View.VISIBLE);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                })
        );
    }

    /**
     * Emits a single item and completes, which triggers exactly one load per subscription.
     */
    private static Observable<String> folderNameObservable() {
        return Observable.just("");
    }

    /**
     * Files are listed recently saved to old
     * i.e., recent capture is in 0 position of list
     */
    private Integer loadMediaFromFolder(String folderName) {

        // Only the row id and file name are read. The query keeps rows whose bucket name equals
        // the app's creations folder name and orders them by DATE_TAKEN, newest first.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
        };
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";
        String[] selectionArgs = {getString(R.string.app_creations_folder_name)};
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor cursor = activityRef.get().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                // Clearing first makes each load replace the list rather than append to it.
                creations.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(
                            cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    // The extension check is case-sensitive, so a name ending ".JPG" is skipped. A
                    // null name throws here and ends the loop through the outer catch, keeping the
                    // items already read; the cursor is closed either way.
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                        try {
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            // Builds the item's content URI by appending the row id to the
                            // external images URI, e.g. id 57 gives that URI followed by /57.
                            Uri contentUri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setUri(contentUri.toString());
                            mediaItem.setName(name);
                            mediaItem.setId(id);

                            creations.add(mediaItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // The count goes to onNext, which shows the grid for any positive value.
        return creations.size();
    }
    /**
     * Runs 250 ms after the share screen returns RESULT_OK. Reads the MediaItems under
     * deleted_list and drops each one from creations, matching by id rather than by equals.
     */
    private void removeDeletedItems(Intent data) {
        try {
            ArrayList<MediaItem> deletedItems = data.getParcelableArrayListExtra("deleted_list");
            if (deletedItems != null && deletedItems.size() > 0) {
                try {
                    for (int i = 0; i < deletedItems.size(); i++) {
                        long id=deletedItems.get(i).getId();
                        int removingIndex = -1;
                        // Linear search for the first item with the same id; an id not in the list
                        // is skipped.
                        for (int s = 0; s < creations.size(); s++) {
                            long currId=creations.get(s).getId();
                            if (currId==id) {
                                removingIndex = s;
                                break;
                            }
                        }
                        if (removingIndex > -1) {
                            creations.remove(removingIndex);
                            // Removal shifts later items up one place, so the range change rebinds
                            // them with their new positions. Example: with 5 items, removing index
                            // 1 leaves 4 and notifies a change starting at 1 with count 4.
                            adapter.notifyItemRemoved(removingIndex);
                            adapter.notifyItemRangeChanged(removingIndex,creations.size());
                        }
                    }
                    // Shows the empty-state image once the last item is gone; the adapter stays
                    // attached.
                    if(creations.size()==0){
                        noImageView.setVisibility(View.VISIBLE);
                    }
                    // Empties the list read from the intent after every id is handled.
                    deletedItems.clear();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With one item selected, a null IntentSender from deleteImage is treated as already deleted
     * and the list is updated here. A non-null one is launched under 40046, and onActivityResult
     * finishes the removal when the result is RESULT_OK.
     */
    private void onDeleteConfirmed(View view) {
        try {
            // The dialog closes first whatever the selection size; with an empty selection nothing
            // else happens.
            if(deleteDialog!=null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            if (selectedCreations.size() == 1) {
                try {
                    // The index is found through MediaItem's equals before deleteImage runs.
                    int removingIndex = creations.indexOf(selectedCreations.get(0));
                    IntentSender intentSender = ImageSaver.deleteImage(activityRef.get(),selectedCreations.get(0));
                    if (intentSender == null) {
                        try {
                            // The URI string is read before removal, because afterwards the index
                            // no longer points at this item.
                            String path = creations.get(removingIndex).getUri();
                            creations.remove(removingIndex);
                            adapter.notifyItemRemoved(removingIndex);
                            adapter.notifyItemRangeChanged(removingIndex,creations.size());
                            selectedCreations.clear();
                            Toast.makeText(activityRef.get().getApplicationContext(),getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                            // Ends selection mode and reports the now-zero count to the host.
                            selectionMode = false;
                            if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
                            if(creations.size()==0){
                                noImageView.setVisibility(View.VISIBLE);
                            }
                            new MediaScanner(contextRef.get(),path);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        startIntentSenderForResult(intentSender, 40046, null, 0, 0, 0, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (selectedCreations.size() > 1) {
                // On R and later, all selected items go into one request under 40047, and the list
                // changes only in onActivityResult. If deleteImages returns null, nothing is removed
                // and the selection stays as it is.
                if (AndroidVersion.isAtLeastR()) {
                    try {
                        IntentSender intentSender = ImageSaver.deleteImages(activityRef.get(), selectedCreations);
                        if (intentSender != null) {
                            startIntentSenderForResult(intentSender, 40047, null, 0, 0, 0, null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Below R, items are deleted one at a time. indexOf runs again for each
                        // item because every earlier removal shifts positions. An item whose
                        // deleteImage returns non-null stays in the list.
                        for (int i = 0; i < selectedCreations.size(); i++) {
                            int removingPos = creations.indexOf(selectedCreations.get(i));
                            if(ImageSaver.deleteImage(activityRef.get(),selectedCreations.get(i))==null) {
                                try {
                                    String path = creations.get(removingPos).getUri();
                                    creations.remove(removingPos);
                                    adapter.notifyItemRemoved(removingPos);
                                    adapter.notifyItemRangeChanged(removingPos,creations.size());
                                    new MediaScanner(contextRef.get(),path);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The selection is cleared and the toast shown even if some items stayed
                        // in the list.
                        selectedCreations.clear();
                        Toast.makeText(activityRef.get().getApplicationContext(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
                        if(creations.size()==0){
                            noImageView.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only closes the dialog; the selection and selection mode stay as they are.
     */
    private void onDeleteDialogNo(View view) {
        try {
            if(deleteDialog!=null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Same as onDeleteDialogNo, wired to the dialog's cancel view.
     */
    private void onDeleteDialogCancel(View view) {
        try {
            if(deleteDialog!=null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Sends the current selection count again each time the fragment resumes, so the host
            // matches it after returning from another screen.
            if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter over creations; it reads selectedCreations at bind time to decide each item's
     * tick.
     */
    private class CreationsAdapter extends RecyclerView.Adapter<CreationsAdapter.ViewHolder> {

        ViewHolder lastHolder;

        @Override
        public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int pos) {

            try {
                holder.itemLayout.setLayoutParams(layoutParams);
                // Loads the item's content URI into its image view with the options from
                // onCreateView.
                Glide.with(contextRef.get())
                .load(Uri.parse(creations.get(pos).getUri()))
                .apply(imageOptions)
                .into(holder.imageView);

                // Both lambdas capture pos at bind time, which is why removals also notify a
                // changed range: the shifted holders must rebind to get their new position.
                holder.cardView.setOnClickListener(v -> onItemClick(pos,holder,v));

                holder.cardView.setOnLongClickListener(v -> onItemLongClick(pos,v));

                // Tick visibility is set on every bind, in both branches, because a recycled
                // holder keeps the state of its previous item.
                if(selectedCreations.contains(creations.get(pos))){
                    holder.tickView.setVisibility(View.VISIBLE);
                }else{
                    holder.tickView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = getLayoutInflater();
            // Inflated without attaching to the parent; RecyclerView adds the view itself.
            View view = inflater.inflate(R.layout.image_adapter_creations, parent, false);

            // Only the most recently created holder is kept, and onDestroyView drops it.
            lastHolder =  new ViewHolder(view);
            return lastHolder;
        }

        @Override
        public int getItemCount() {
            return creations.size();
        }

        private void onItemClick(int pos,ViewHolder holder,View v){

            try {
                if (!selectionMode) {
                    // Outside selection mode, the tap opens the share flow after a 150 ms delay on
                    // the main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> showAdThenShare(pos), 150);
                } else {
                    boolean isSelected = false;
                    try {
                        isSelected = selectedCreations.contains(creations.get(pos));
                        if (isSelected) {
                            try {
                                selectedCreations.remove(creations.get(pos));
                                if (selectionListener != null) {
                                    selectionListener.onImageSelectionCountChanged(selectedCreations.size());
                                }
                                // The content description starts with the one-based position, e.g.
                                // pos 0 gives 1 followed by the unselected text.
                                holder.cardView.setContentDescription((pos+1)+ getString(R.string.unselected_for_delete));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                selectedCreations.add(creations.get(pos));
                                if (selectionListener != null) {
                                    selectionListener.onImageSelectionCountChanged(selectedCreations.size());
                                }
                                holder.cardView.setContentDescription((pos+1)+ getString(R.string.selected_for_delete));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Rebinds this item so its tick matches the new selection.
                        notifyItemChanged(pos);

                        // Removing the last pick ends selection mode, and the listener then gets 0
                        // a second time.
                        if (selectedCreations.size() == 0) {
                            try {
                                selectionMode = false;
                                if (selectionListener != null) {
                                    selectionListener.onImageSelectionCountChanged(selectedCreations.size());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        private void showAdThenShare(int pos){
            // The share screen starts from the callback passed to showInterstitial.
            HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> startShareActivity(pos),1);
        }

        private void startShareActivity(int pos){
            try {
                // Checked because the delay and the ad callback can arrive after the fragment is
                // detached, when startActivityForResult would throw.
                if(isAdded()) {
                    try {
                        Intent preview = new Intent(contextRef.get(), CreationsShareActivity.class);
                        Bundle bundle = new Bundle();
                        // Sends the whole list with the tapped position; the result under 12345 is
                        // read in onActivityResult.
                        bundle.putParcelableArrayList("media_object", creations);
                        preview.putExtras(bundle);
                        preview.putExtra("imagePosition", pos);
                        preview.putExtra("isFrom", true);
                        preview.putExtra("fromCreation",true);
                        startActivityForResult(preview, 12345);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Always enters selection mode and adds the item once. Returning true consumes the long
         * press.
         */
        private boolean onItemLongClick(int pos,View v){

            try {
                selectionMode = true;
                if (!selectedCreations.contains(creations.get(pos))) {
                    selectedCreations.add(creations.get(pos));
                }
                if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
                notifyItemChanged(pos);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returning true stops the long press from also counting as a click.
            return true;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            FrameLayout tickView;
            RelativeLayout itemLayout;
            CardView cardView;

            ViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.creation_imageView);
                tickView = view.findViewById(R.id.tick_symbol);
                itemLayout = view.findViewById(R.id.rl_griditem_creation);
                cardView = view.findViewById(R.id.card);
            }
        }
    }

    /**
     * Returns false when the press was used to leave selection mode and true when the caller
     * should handle it. Each selected item is notified before the clear, and the rebinds run
     * later, so they see an empty selection and hide the ticks.
     */
    public boolean handleBackPressed() {
        if (selectionMode) {
            try {
                for (MediaItem creation : selectedCreations) {
                    adapter.notifyItemChanged(creations.indexOf(creation));
                }
                selectedCreations.clear();
                selectionMode = false;
                if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * With clear true, drops the selection the same way as handleBackPressed. With false, shows
     * the delete dialog if it exists and is not already showing.
     */
    public void toggleDeleteDialog(boolean clear){
        if(clear){
            try {
                for (MediaItem creation : selectedCreations) {
                    adapter.notifyItemChanged(creations.indexOf(creation));
                }
                selectedCreations.clear();
                selectionMode = false;
                if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                if(deleteDialog!=null && !deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The state passed here is used only by the next onCreateView.
     */
    public void setSelectionListener(SelectionListener listener,Parcelable parcelable) {
        this.selectionListener = listener;
        this.savedState=parcelable;
    }

    /**
     * Implemented by the host to follow the number of selected items, including 0 when selection
     * ends.
     */
    public interface SelectionListener {
        void onImageSelectionCountChanged(int size);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. For 12345, the removal is posted 250 ms later on the main
        // thread and needs extras in data.
        if(requestCode==12345 && resultCode==Activity.RESULT_OK){
            if (data.getExtras() != null) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> removeDeletedItems(data),250);
            }
        }else if(requestCode==40046 && resultCode==Activity.RESULT_OK){

            // After the 40046 request succeeds, deleteImage is called again for the single
            // selected item, and a null IntentSender lets the list update as in onDeleteConfirmed.
            try {
                IntentSender intentSender = ImageSaver.deleteImage(activityRef.get(),selectedCreations.get(0));
                if(intentSender==null) {
                    try {
                        int removingPos = creations.indexOf(selectedCreations.get(0));
                        creations.remove(removingPos);
                        adapter.notifyItemRemoved(removingPos);
                        adapter.notifyItemRangeChanged(removingPos, creations.size());
                        selectedCreations.clear();
                        Toast.makeText(activityRef.get(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
                        if(creations.size()==0){
                            noImageView.setVisibility(View.VISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(requestCode==40047 && resultCode==Activity.RESULT_OK){

            try {
                // After the 40047 request succeeds, every selected item is removed from the list
                // without another delete call. indexOf runs again each time because earlier
                // removals shift positions.
                for (int i = 0; i < selectedCreations.size(); i++) {
                    int removingPos = creations.indexOf(selectedCreations.get(i));
                    creations.remove(removingPos);
                    adapter.notifyItemRemoved(removingPos);
                    adapter.notifyItemRangeChanged(removingPos,creations.size());
                }
                selectedCreations.clear();
                Toast.makeText(activityRef.get(), getString(R.string.files_deleted), Toast.LENGTH_SHORT).show();
                selectionMode = false;
                if(selectionListener!=null){ selectionListener.onImageSelectionCountChanged(selectedCreations.size()); }
                if(creations.size()==0){
                    noImageView.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the try and returned even if the setup below throws, since the catch
        // only prints.
        rootView = inflater.inflate(R.layout.creation_display, container, false);
        try {

            noImageView = rootView.findViewById(R.id.noImage);
            noImageView.setImageResource(R.drawable.no_creations);

            // Both references hold the same activity; the cast requires the host to be
            // NewYearCreationsActivity.
            activityRef = new WeakReference<>((NewYearCreationsActivity) getActivity());
            contextRef = new WeakReference<>(getActivity());
            int outWidth = getResources().getDisplayMetrics().widthPixels;
            imageOptions = new RequestOptions();
            // Square cells half the screen width fill the two-column grid, e.g. a 1080 px wide
            // screen gives 540 by 540.
            layoutParams = new FrameLayout.LayoutParams(outWidth / 2,
                    outWidth / 2);
            recyclerView= rootView.findViewById(R.id.grid_view);
            recyclerView.setHasFixedSize(true);
            layoutManager = new GridLayoutManagerWrapper(contextRef.get(),2);
            ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator()))
                    .setSupportsChangeAnimations(false);
            // Saved state is restored only after the layout manager is set on the view.
            recyclerView.setLayoutManager(layoutManager);
            // savedState is applied only if setSelectionListener ran before onCreateView.
            if(savedState!=null) {
                layoutManager.onRestoreInstanceState(savedState);
            }
            // The adapter is created here but attached only in onNext, after the load finds at
            // least one image.
            adapter = new CreationsAdapter();
            subscribeCreations();

            deleteDialog = new Dialog(contextRef.get());
            // It must be requested before setContentView.
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (AndroidVersion.isAtLeastR()) {
                // On R and later, this hides the activity window's status bars, not the dialog's;
                // earlier versions set the fullscreen flag on the dialog's own window.
                WindowInsetsController insetsController = activityRef.get().getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars());
                }
            } else {
                deleteDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.setContentView(R.layout.delete_conformation_dialog);
            deleteDialog.findViewById(R.id.delete_layout).setVisibility(View.GONE);
            dialogTextView = deleteDialog.findViewById(R.id.text);
            dialogTextView.setText(getString(R.string.delete_selected_images));

            // All three buttons dismiss the dialog; only yes goes on to delete.
            deleteDialog.findViewById(R.id.yes).setOnClickListener(v -> onDeleteConfirmed(v));
            deleteDialog.findViewById(R.id.no).setOnClickListener(v -> onDeleteDialogNo(v));
            deleteDialog.findViewById(R.id.cancel_conformationDialog).setOnClickListener(v -> onDeleteDialogCancel(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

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

            // View references are dropped because the fragment object can outlive its view.
            noImageView = null;
            recyclerView = null;
            layoutManager=null;

            if (dialogTextView != null) {
                dialogTextView = null;
            }
            if (deleteDialog != null) {
                // Dismissed before the reference is dropped so its window does not stay attached
                // to the activity.
                deleteDialog.dismiss();
                deleteDialog = null;
            }

            if (adapter.lastHolder != null) {
                adapter.lastHolder = null;
            }
            // A new adapter is built by the next onCreateView.
            adapter = null;
            rootView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
