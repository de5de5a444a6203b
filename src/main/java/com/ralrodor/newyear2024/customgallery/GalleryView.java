/*
 * Builds an image picker over the device's MediaStore, with an album list, a grid of the chosen
 * album's images, a horizontal strip of picked images and a done button. The constructor only
 * stores views and options, then runs loadAlbums on an RxJava io thread. That query fills albums
 * and also loads imageUris for selectedAlbumIndex, and the main-thread callback waits for layout
 * so it can size the grid cells and wire the three RecyclerViews. Tapping an album moves
 * selectedAlbumIndex and reloads imageUris the same async way, while tapping an image either adds
 * it to the strip or, without multiSelect, reports it at once. Results and error codes go out
 * through GalleryListener, and the three get...State methods return scroll state that can be
 * passed back into the constructor.
 */
package com.ralrodor.newyear2024.customgallery;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.layoutManager.GridLayoutManagerWrapper;
import com.ralrodor.newyear2024.layoutManager.LinearLayoutManagerWrapper;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public class GalleryView
{

	 /**
	  * Root view that holds the album list, grid, empty text and card; its context's
	  * ContentResolver also runs both queries.
	  */
	 private LinearLayout containerView;
	 /**
	  * Images of the selected album, replaced as a whole by loadImagesForAlbum; null until the
	  * first load finishes.
	  */
	 private ArrayList<Uri> imageUris;
	 private RecyclerView albumRecycler;
	 private RecyclerView recycler;
	 private RecyclerView selectedRecycler;
	 private SelectedAlbumImagesAdapter selectedAlbumImagesAdapter;
	 private AlbumAdapter albumAdapter;
	 private RequestOptions requestOptions;
	 /**
	  * Filled by loadAlbums with one entry per bucket id, in query order. AlbumAdapter holds this
	  * same list object, so album indexes equal adapter positions.
	  */
	 private final ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	 /**
	  * Index into albums of the album being shown; set by the constructor and by album taps, and
	  * read on the io thread by loadImagesForAlbum.
	  */
	 public int selectedAlbumIndex;
	 private int previousAlbumIndex;

	 private SelectedImagesAdapter selectedImagesAdapter;

	 private boolean multiSelect;

	 private GalleryListener listener;
	 /**
	  * Uris parsed from preSelectedImagePaths; they only seed the strip adapter, which copies them
	  * into its own list.
	  */
	 private final ArrayList<Uri> selectedUris = new ArrayList<Uri>();
	 /**
	  * Cap on picked images: addUri refuses picks past it, and unless submitWhenFull is set, done
	  * needs exactly this many.
	  */
	 private int maxSelection;
	 private TextView emptyText;
	 /**
	  * When true, done submits any non-empty selection instead of requiring maxSelection picks.
	  */
	 private boolean submitWhenFull;
	 /**
	  * This and the next two hold saved layout-manager states; each is applied only when its list
	  * is first set up and may be null.
	  */
	 private Parcelable albumListState;
	 private Parcelable imageGridState;
	 private Parcelable selectedListState;
	 /**
	  * Tracks the album and image loads so release can cancel them.
	  */
	 private CompositeDisposable disposables = new CompositeDisposable();
	 /**
	  * One square size for every grid cell, derived from the card width and shared by all bound
	  * cells; null until setupAlbumViews runs.
	  */
	 private FrameLayout.LayoutParams imageLayoutParams;
	 private boolean useThreeColumns;
	 private CardView galleryCard;
	 private LinearLayout doneContainer;
	 private Context context;
	 private AppCompatImageView doneButton;
	 /**
	  * Bucket ids already turned into albums, so each folder adds only one entry.
	  */
	 private HashSet<String> seenBuckets;


	 /**
	  * Records the arguments and starts the background album load. Adapters, click handlers and
	  * the done button are wired later on the main thread, so most other methods only work after
	  * that. Any exception here is printed and leaves the object partly set up.
	  */
	 @SuppressLint("CheckResult")
	public GalleryView(Context context, LinearLayout containerView, RecyclerView selectedListView, LinearLayout doneButtonContainerView, int maxSelection, boolean singleSubmit, int selectedAlbumIndex, Parcelable albumListState, Parcelable imageGridState, Parcelable selectedListState, ArrayList<String> preSelectedImagePaths, boolean multiSelect, boolean threeColumns)
	{
		try
		{

			useThreeColumns = threeColumns;
			this.requestOptions = new RequestOptions();

			// Placeholder drawn in album covers while Glide loads them.
			requestOptions.placeholder(R.drawable.loading);
			this.submitWhenFull = singleSubmit;
			this.maxSelection = maxSelection;
			this.containerView = containerView;
			this.context = context;
			this.albumRecycler = containerView.findViewById(R.id.listViewImage);
			this.recycler = containerView.findViewById(R.id.gridGallery);
			this.selectedRecycler = selectedListView.findViewById(R.id.hListView1);
			this.selectedAlbumIndex = selectedAlbumIndex;
			this.albumListState = albumListState;
			this.imageGridState = imageGridState;
			this.selectedListState = selectedListState;
			this.emptyText = containerView.findViewById(R.id.textview_no_gallery_image);
			this.multiSelect = multiSelect;
			this.galleryCard = containerView.findViewById(R.id.main);
			this.doneContainer = doneButtonContainerView;
			this.doneButton = doneButtonContainerView.findViewById(R.id.imageDone1);
			// Each path is read back with Uri.parse, which matches the Uri strings that
			// getSelectedImagePaths returns.
			for (String preSelected : preSelectedImagePaths)
			{
				selectedUris.add(Uri.parse(preSelected));
			}
			this.seenBuckets = new HashSet<>();
			// Must run last, because the background load reads containerView, selectedAlbumIndex
			// and seenBuckets set above.
			setupAsyncAlbumLoading();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Runs on an io thread as the map step of setupAsyncAlbumLoading; its argument and return
	 * value carry nothing. It queries every external image, newest first by DATE_TAKEN, reading
	 * only the id, bucket name and bucket id columns.
	 */
	private String loadAlbums(String dummy)
	{
		try
		{
			Cursor cursor = containerView.getContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID},
					null,
					null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC "
			);

			if (cursor != null)
			{
				for (int x = 0; x < cursor.getCount(); x++)
				{
					// A row that throws is printed and skipped, and the loop goes on with the next
					// row.
					try
					{
						AlbumInfo info = new AlbumInfo();
						cursor.moveToPosition(x);
						int nameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
						int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
						int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
						// The cover Uri is EXTERNAL_CONTENT_URI with the row id appended, so id 57
						// gives that Uri plus "/57", the same form loadImagesForAlbum builds.
						Uri coverUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(idColumn));
						String name = cursor.getString(nameColumn);
						info.setBucketName(name);
						info.setCoverUri(coverUri);
						info.bucketId = cursor.getString(bucketIdColumn);
						// Only the first row for each bucket id adds an album, and rows come
						// newest first, so that row's image becomes the cover. Two folders of the
						// same name are two albums, and seenBuckets keeps ids across calls.
						if (this.seenBuckets.add(info.bucketId))
							this.albums.add(info);
					}

					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				if (!cursor.isClosed())
				{
					cursor.close();
				}
				// Loads the grid images on this same background thread, so imageUris is already
				// filled when onNext runs on the main thread.
				loadImagesForAlbum("");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * The single empty item makes map run loadAlbums on Schedulers.io(), and observeOn delivers
	 * onNext on the main thread, where views may be touched. onComplete and onError do nothing.
	 */
	private void setupAsyncAlbumLoading()
	{
		try
		{
			disposables.add(
					emptyStringObservable()
							.map(this::loadAlbums)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeWith(new DisposableObserver<String>()
							{
								@Override
								public void onComplete()
								{
								}

								@Override
								protected void onStart()
								{
									super.onStart();
								}

								@Override
								public void onNext(String result)
								{
									// With no albums only the empty text is shown, and no adapters
									// or done handler are created.
									if (albums.size() > 0)
									{
										// Wait for layout so the card's width is measured
										try
										{
											if (galleryCard != null)
												galleryCard.post(this::setupAlbumViews);
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									} else
									{
										emptyText.setVisibility(View.VISIBLE);
									}
								}

								// Builds all three lists once albums exist. Cell size comes from
								// the measured card width: a width of 1080 gives 360 by 360 cells
								// with three columns and 540 by 540 with two.
								private void setupAlbumViews()
								{
									try
									{
										int w = galleryCard.getMeasuredWidth();
										if (useThreeColumns)
											imageLayoutParams = new FrameLayout.LayoutParams(w / 3, w / 3);
										else
											imageLayoutParams = new FrameLayout.LayoutParams(w / 2, w / 2);
										imageLayoutParams.gravity = Gravity.CENTER;
										albumAdapter = new AlbumAdapter(albums);
										GridLayoutManagerWrapper wrapper = new GridLayoutManagerWrapper(context, 1);
										((SimpleItemAnimator) Objects.requireNonNull(albumRecycler.getItemAnimator())).setSupportsChangeAnimations(false);
										albumRecycler.setLayoutManager(wrapper);
										// Restores the album list position saved by
										// getAlbumListState.
										if (albumListState != null)
											wrapper.onRestoreInstanceState(albumListState);
										albumRecycler.setAdapter(albumAdapter);
										// Flags the starting album and schedules the image grid,
										// using the imageUris that loadAlbums already filled.
										updateImageGridVisibility();

										// The strip adapter copies through addUri, so preselected
										// Uris past maxSelection are dropped with error 3; with
										// maxSelection 3 and four paths, the first three are kept.
										if (selectedUris.size() > 0)
											selectedImagesAdapter = new SelectedImagesAdapter(selectedUris);
										else selectedImagesAdapter = new SelectedImagesAdapter(new ArrayList<Uri>());
										LinearLayoutManagerWrapper layoutManager = new LinearLayoutManagerWrapper(context, RecyclerView.HORIZONTAL, false);
										selectedRecycler.setLayoutManager(layoutManager);
										selectedRecycler.setAdapter(selectedImagesAdapter);
										if (selectedListState != null)
											layoutManager.onRestoreInstanceState(selectedListState);
										doneButton.setOnClickListener(new DoneClickListener());
										// Only multi-select shows the done bar, which slides in
										// 500 ms after setup.
										if (multiSelect)
											new Handler(Looper.getMainLooper()).postDelayed(() -> showDoneAnimation(), 500);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								@Override
								public void onError(Throwable e)
								{
								}

							}));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Slides the done bar in. After release, context is null, so the bar appears without the
	 * animation.
	 */
	private void showDoneAnimation()
	{
		try
		{
			if (context != null)
			{
				Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
				doneContainer.startAnimation(slideUp);
			}
			doneContainer.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Chooses between the grid and the empty text from imageUris. With images it flags the
	 * selected album and builds the grid 50 ms later through setupImageGrid, the only path that
	 * restores imageGridState.
	 */
	private void updateImageGridVisibility()
	{
		try
		{
			if (albumRecycler != null)
			{

				if (imageUris != null && imageUris.size() != 0)
				{
					try
					{

						// Flags the album so AlbumAdapter binds it with the selected background.
						albums.get(selectedAlbumIndex).setSelected(true);
						emptyText.setVisibility(View.GONE);
						recycler.setVisibility(View.VISIBLE);
						new Handler(Looper.getMainLooper()).postDelayed(this::setupImageGrid, 50);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				//Empty
				else
				{
					try
					{
						emptyText.setVisibility(View.VISIBLE);
						recycler.setVisibility(View.INVISIBLE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new list on every call for albums[selectedAlbumIndex]. A null bucket id leaves the
	 * list empty. The list is filled on its own and shown only if its album is still the selected
	 * one, so two loads at once do not mix.
	 */
	private String loadImagesForAlbum(String dummy)
	{
		try
		{
			int albumIndex = selectedAlbumIndex;
			String bucketId = albums.get(albumIndex).bucketId;
			Cursor cursor = null;
			// With a null bucket id the cursor stays null, so the list stays empty and the grid
			// later shows the empty text.
			if (bucketId != null)
			{
				cursor = containerView.getContext().getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.ImageColumns._ID},
						MediaStore.Images.Media.BUCKET_ID + "=?",
						new String[]{bucketId},
						MediaStore.Images.Media.DATE_TAKEN + " DESC"
				);
			}
			ArrayList<Uri> uris = new ArrayList<>();
			if (cursor != null)
			{
				for (int i = 0; i < cursor.getCount(); i++)
				{
					cursor.moveToPosition(i);
					int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
					// Each row's _ID becomes a content Uri, for example id 57 gives
					// EXTERNAL_CONTENT_URI plus "/57".
					uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(dataColumnIndex)));
				}
				cursor.close();
			}
			if (albumIndex == selectedAlbumIndex)
				imageUris = uris;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * Used for album taps. loadImagesForAlbum runs on io, then onNext rebuilds the grid on the
	 * main thread with a new layout manager and adapter. Unlike setupImageGrid it does not restore
	 * imageGridState, so each new grid starts from its first item.
	 */
	private void loadImageGridAsync()
	{
		try
		{
			disposables.add(
					emptyStringObservable()
							.map(this::loadImagesForAlbum)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeWith(new DisposableObserver<String>()
							{
								@Override
								public void onComplete()
								{
								}

								@Override
								protected void onStart()
								{
									super.onStart();
								}

								@Override
								public void onNext(String result)
								{
									try
									{

										if (imageUris != null && imageUris.size() > 0)
										{
											try
											{
												emptyText.setVisibility(View.GONE);
												recycler.setVisibility(View.VISIBLE);
												recycler.setHasFixedSize(true);

												GridLayoutManagerWrapper wrapper;
												if (useThreeColumns)
													wrapper = new GridLayoutManagerWrapper(context, 3);
												else
													wrapper = new GridLayoutManagerWrapper(context, 2);
												recycler.setLayoutManager(wrapper);
												// Clearing the old adapter empties only its own copy
												// of the list; imageUris stays intact, because each
												// adapter copies its input.
												if (selectedAlbumImagesAdapter != null)
												{
													selectedAlbumImagesAdapter.clear();
													selectedAlbumImagesAdapter = null;
												}
												selectedAlbumImagesAdapter = new SelectedAlbumImagesAdapter(imageUris);
												recycler.setAdapter(selectedAlbumImagesAdapter);

											}

											catch (Exception e)
											{
												e.printStackTrace();
											}
										} else
										{
											try
											{
												emptyText.setVisibility(View.VISIBLE);
												recycler.setVisibility(View.INVISIBLE);
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								@Override
								public void onError(Throwable e)
								{
								}

							}));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Emits one empty string and completes; the value only triggers the map step once.
	 */
	private static Observable<String> emptyStringObservable()
	{
		return Observable.just("");
	}

	/**
	 * Same grid build as in loadImageGridAsync, plus restoring the saved grid position. It expects
	 * a non-null imageUris, which updateImageGridVisibility checks before posting it.
	 */
	private void setupImageGrid()
	{
		try
		{
			recycler.setHasFixedSize(true);

			GridLayoutManagerWrapper wrapper;
			if (useThreeColumns)
				wrapper = new GridLayoutManagerWrapper(context, 3);
			else
				wrapper = new GridLayoutManagerWrapper(context, 2);
			recycler.setLayoutManager(wrapper);
			if (selectedAlbumImagesAdapter != null)
			{
				selectedAlbumImagesAdapter.clear();
				selectedAlbumImagesAdapter = null;
			}
			selectedAlbumImagesAdapter = new SelectedAlbumImagesAdapter(imageUris);
			recycler.setAdapter(selectedAlbumImagesAdapter);
			if (imageGridState != null)
				wrapper.onRestoreInstanceState(imageGridState);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reports the strip as Uri strings with selectedNow false and no single Uri, so two picks give
	 * a two-string list and a count of 2.
	 */
	private void submitSelection()
	{
		try
		{
			// This local list hides the selectedUris field, which stays unchanged.
			ArrayList<String> selectedUris = new ArrayList<>();
			for (int i = 0; i < selectedImagesAdapter.uris.size(); i++)
			{
				selectedUris.add(selectedImagesAdapter.uris.get(i).toString());
			}
			if (listener != null)
				listener.onSelectionChanged(selectedUris, selectedImagesAdapter.uris.size(), false, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the old flag before setting the new one, so tapping the album that is already
	 * selected leaves it selected. Both rows are rebound through notifyItemChanged.
	 */
	private void updateAlbumSelection(int index, int previousAlbumIndex)
	{
		if (albums.size() > 0)
		{
			try
			{
				albums.get(previousAlbumIndex).setSelected(false);
				albumAdapter.notifyItemChanged(previousAlbumIndex);
				albums.get(index).setSelected(true);
				albumAdapter.notifyItemChanged(index);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * All calls come from the main thread. onSelectionChanged gets either the full list with
	 * selectedNow false from done, or null, 0, true and the tapped Uri in single-select. Error
	 * codes are 1 for done with a count other than maxSelection, 2 for done with nothing picked,
	 * and 3 for a pick past maxSelection.
	 */
	public interface GalleryListener
	{
		void onSelectionChanged(ArrayList<String> selectedImagePaths, int selectedCount, boolean selectedNow, Uri selectedImageUri);

		void onSelectionError(int errorCode);

		void onCountChanged(int selectedCount);
	}

	/**
	 * One album: its name, the cover Uri of its newest image, its bucket id and the selected flag
	 * read by AlbumAdapter. The outer class reads the private fields directly.
	 */
	private static class AlbumInfo
	{
		private String bucketName;
		private Uri coverUri;
		private String bucketId;

		void setBucketName(String bucketName)
		{
			this.bucketName = bucketName;
		}

		public boolean isSelected()
		{
			return selected;
		}

		private boolean selected;

		void setCoverUri(Uri uri)
		{
			coverUri = uri;
		}

		public void setSelected(boolean sel)
		{
			selected = sel;
		}
	}

	/**
	 * Disposes any running load so its callbacks no longer reach the views, and drops context,
	 * after which Glide album covers and the done animation are skipped.
	 */
	public void release()
	{
		try
		{
			if (disposables != null)
			{
				disposables.dispose();
				disposables = null;
			}
			context = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int getSelectedAlbumIndex()
	{
		return selectedAlbumIndex;
	}

	/**
	 * Returns the album list position for the constructor's albumListState argument, or null
	 * before setupAlbumViews has set a layout manager.
	 */
	public Parcelable getAlbumListState()
	{
		if (albumRecycler.getLayoutManager() != null)
			return albumRecycler.getLayoutManager().onSaveInstanceState();
		return null;
	}

	/**
	 * Image grid position for imageGridState; null until a grid layout manager exists.
	 */
	public Parcelable getImageGridState()
	{
		if (recycler.getLayoutManager() != null)
			return recycler.getLayoutManager().onSaveInstanceState();
		return null;
	}

	/**
	 * Strip position for selectedListState; null before setupAlbumViews.
	 */
	public Parcelable getSelectedListState()
	{
		if (selectedRecycler.getLayoutManager() != null)
			return selectedRecycler.getLayoutManager().onSaveInstanceState();
		return null;
	}

	/**
	 * Reads the strip adapter, so it needs setupAlbumViews to have run first.
	 */
	public ArrayList<String> getSelectedImagePaths()
	{
		ArrayList<String> uris = new ArrayList<>();
		for(Uri uri : selectedImagesAdapter.uris){
			uris.add(uri.toString());
		}
		return uris;
	}

//Listener
	class DoneClickListener implements View.OnClickListener
	{
		/**
		 * With picks, submitWhenFull submits any count; otherwise only exactly maxSelection
		 * submits, so 3 of 4 gives error 1. With no picks it reports error 2.
		 */
		@Override
		public void onClick(View view)
		{
			if (selectedImagesAdapter.uris.size() > 0)
			{
				try
				{
					if (submitWhenFull)
					{
						submitSelection();
					} else
					{
						try
						{
							if (selectedImagesAdapter.uris.size() == maxSelection)
							{
								submitSelection();
							} else
							{
								listener.onSelectionError(1);
							}

						}

						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			//Non Selected
			else
			{
				if (listener != null)
					listener.onSelectionError(2);
			}
		}
	}

	public void setListener(GalleryListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Backs the horizontal strip of picked images. Its uris list is the selection that done
	 * submits and that getSelectedImagePaths returns.
	 */
	private class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageViewHolder>
	{
		ArrayList<Uri> uris = new ArrayList<>();
		SelectedImagesAdapter(ArrayList<Uri> uris)
		{
			try
			{
				// onCountChanged fires only when the starting list is non-empty.
				if (uris.size() > 0)
				{
					for (Uri uri : uris)
					{
						addUri(uri);
					}
					if (listener != null)
						listener.onCountChanged(getItemCount());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private void addUri(Uri uri)
		{
			try
			{
				// A pick is added only below the cap; with maxSelection 3 and three already held,
				// a fourth goes to error 3 and is not added.
				if (uris.size() < maxSelection)
				{
					uris.add(uri);
					notifyItemInserted(uris.size() - 1);
				} else
				{
					listener.onSelectionError(3);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		private void onRemoveClicked(int adapterPosition, View view)
		{
			try
			{
				removeAt(adapterPosition);
				if (listener != null)
					listener.onCountChanged(getItemCount());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private void removeAt(int position)
		{
			try
			{
				this.uris.remove(position);
				notifyItemRemoved(position);
				// Rebinds every row from position onward, because each bind captured its own
				// position for the remove click. After removing index 1 of 4, the row that was at
				// index 2 must now remove index 1.
				notifyItemRangeChanged(position, this.uris.size());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onBindViewHolder(SelectedImageViewHolder holder, int position)
		{

			try
			{
				Glide.with(context).load(this.uris.get(position)).into(holder.imageView);
				// The position is fixed at bind time; removeAt's rebind keeps it current.
				holder.removeButton.setOnClickListener(v -> onRemoveClicked(position, v));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_images_layout, parent, false);
			return new SelectedImageViewHolder(view);
		}

		@Override
		public int getItemCount()
		{
			return this.uris.size();
		}

		@Override
		public long getItemId(int index)
		{
			// The id is just the position.
			return index;
		}

		private class SelectedImageViewHolder extends RecyclerView.ViewHolder
		{
			ImageView imageView;
			FrameLayout removeButton;

			SelectedImageViewHolder(View view)
			{
				super(view);
				imageView = view.findViewById(R.id.image);
				removeButton = view.findViewById(R.id.remove);
			}
		}
	}

	/**
	 * Holds the same list as the outer albums field, so flags set by updateAlbumSelection show on
	 * the next bind.
	 */
	private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>
	{

		ArrayList<AlbumInfo> albums;

		AlbumAdapter(ArrayList<AlbumInfo> albums)
		{
			this.albums = albums;
		}

		private void onAlbumClicked(AlbumViewHolder holder, View view)
		{
			try
			{
				previousAlbumIndex = selectedAlbumIndex;
				// Reads the holder's position at tap time, not at bind time, so the index stays
				// right after rows move.
				selectedAlbumIndex = holder.getAdapterPosition();
				updateAlbumSelection(selectedAlbumIndex, previousAlbumIndex);
				loadImageGridAsync();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onBindViewHolder(AlbumViewHolder holder, int i)
		{
			try
			{
				// A 0xFF232323 card swaps which drawable marks the selected album
				if (holder.cardView.getCardBackgroundColor().getDefaultColor() == -14474461)
				{
					try
					{
						if (albums.get(holder.getAdapterPosition()).isSelected())
							holder.cardView.setBackgroundResource(R.drawable.gallery_click_background);
						else holder.cardView.setBackgroundResource(R.drawable.gallery_grid_background);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					try
					{
						if (albums.get(holder.getAdapterPosition()).isSelected())
							holder.cardView.setBackgroundResource(R.drawable.gallery_grid_background);
						else holder.cardView.setBackgroundResource(R.drawable.gallery_click_background);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// If i is out of range, the cover of album 0 is loaded instead.
				try
				{
					if (context != null)
						Glide.with(context)
								.load(albums.get(i).coverUri)
								.apply(requestOptions)
								.into(holder.imageView);
				}
				catch (IndexOutOfBoundsException e)
				{
					e.printStackTrace();
					if (context != null)
						Glide.with(context)
								.load(albums.get(0).coverUri)
								.apply(requestOptions)
								.into(holder.imageView);
				}
				holder.albumNameView.setText(albums.get(holder.getAdapterPosition()).bucketName);
				// The click listener is set again on each bind, capturing the holder rather than a
				// position.
				holder.cardView.setOnClickListener(v -> onAlbumClicked(holder, v));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_layout, parent, false);
			return new AlbumViewHolder(view);
		}


		@Override
		public int getItemCount()
		{
			return albums.size();
		}

		private class AlbumViewHolder extends RecyclerView.ViewHolder
		{
			ImageView imageView;
			TextView albumNameView;
			CardView cardView;

			AlbumViewHolder(View view)
			{
				super(view);
				imageView = view.findViewById(R.id.imageView1);
				albumNameView = view.findViewById(R.id.albumName);
				cardView = view.findViewById(R.id.card);
			}
		}
	}


	/**
	 * Grid of the selected album's images. It keeps a private copy of the list, so clear() never
	 * touches imageUris.
	 */
	private class SelectedAlbumImagesAdapter extends RecyclerView.Adapter<SelectedAlbumImagesAdapter.SelectedAlbumImageViewHolder>
	{

		private final ArrayList<Uri> uris = new ArrayList<>();

		SelectedAlbumImagesAdapter(ArrayList<Uri> uris)
		{
			this.uris.addAll(uris);
		}


		/**
		 * In multi-select a tap adds to the strip, reports the strip count and scrolls the strip;
		 * the count is reported even when the cap refuses the pick. In single-select the tapped
		 * Uri goes straight to the listener.
		 */
		private void onImageClicked(int position, View view)
		{
			try
			{
				if (multiSelect)
				{
					try
					{
						selectedImagesAdapter.addUri(uris.get(position));
						if (listener != null)
							listener.onCountChanged(selectedImagesAdapter.getItemCount());
						selectedRecycler.smoothScrollToPosition(selectedImagesAdapter.getItemCount());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					if (listener != null)
						listener.onSelectionChanged(null, 0, true, uris.get(position));
				}
			}
			catch (Exception ignored)
			{
			}
		}

		/**
		 * Empties only this adapter's copy.
		 */
		void clear()
		{
			uris.clear();
		}

		@Override
		public void onBindViewHolder(SelectedAlbumImageViewHolder holder, int position)
		{
			try
			{
				// Every cell gets the same square params; before they exist, cells keep their
				// layout size.
				if (imageLayoutParams != null)
					holder.gridItemFrame.setLayoutParams(imageLayoutParams);
				// The image is loaded by the holder's position, while the click uses the position
				// captured at bind time.
				Glide.with(context).load(uris.get(holder.getAdapterPosition())).into(holder.imageView);
				holder.imageView.setOnClickListener(v -> onImageClicked(position, v));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public SelectedAlbumImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_album_images_layout, parent, false);

			return new SelectedAlbumImageViewHolder(view);
		}

		@Override
		public int getItemCount()
		{
			return uris.size();
		}

		private class SelectedAlbumImageViewHolder extends RecyclerView.ViewHolder
		{
			ImageView imageView;
			FrameLayout gridItemFrame;

			SelectedAlbumImageViewHolder(View view)
			{
				super(view);
				gridItemFrame = view.findViewById(R.id.grid_relative);
				imageView = view.findViewById(R.id.imageView1);
			}
		}

	}
}
