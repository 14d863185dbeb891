/*
 * Shows the device's photos in a grid, with a spinner above it to choose an album. Native ad rows
 * can be added between the photo rows. setup must run first: it sets the shared styling, builds
 * the adapters and starts loading. An AsyncTask queries MediaStore off the main thread and groups
 * the rows into albums. On the main thread the albums fill the spinner, and the first album, all
 * photos, fills the grid. setAds later hands ads to the same PhotoAdapter. A progress bar and an
 * optional LoadingListener frame the load.
 */
package me.crosswall.photo.pick.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.melteVan.ads.AdSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.crosswall.photo.pick.R;
import me.crosswall.photo.pick.adapter.AlbumAdapter;
import me.crosswall.photo.pick.adapter.PhotoAdapter;
import me.crosswall.photo.pick.model.Album;
import me.crosswall.photo.pick.model.Photo;
import me.crosswall.photo.pick.widget.CheckableImageView;

/**
 * The picker: an album chooser over a grid of the device's photos, with native ad rows between
 * the photo rows once ads are given. A host activity that is a PhotoAdapter.SelectionListener
 * gets the picks.
 */
public class CustomPickPhotoView extends LinearLayout {

    /** Told when loading the photos starts (true) and ends (false). */
    public interface LoadingListener {
        /**
         * Called on the main thread, with true before the query starts and false after the first
         * album is shown.
         */
        void onLoadingChanged(boolean loading);
    }

    private Spinner albumSpinner;
    private ProgressBar progressBar;
    private RecyclerView photoList;
    private AlbumAdapter albumAdapter;
    private PhotoAdapter photoAdapter;
    private LoadingListener loadingListener;
    /**
     * Kept from setup so that setAds can drop ads when they were not asked for.
     */
    private boolean adsEnabled;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        albumSpinner = new Spinner(context);
        addView(albumSpinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        photoList = new RecyclerView(context);
        // A height of 0 with weight 1 lets the grid take all the height the spinner and progress
        // bar leave.
        addView(photoList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Sets the grid up and starts loading the photos. Ad rows come every adInterval rows of
     * photos, once setAds(ads) gives ads and adsEnabled is set. Non-positive drawable ids keep the
     * default placeholder and selected mark.
     */
    public void setup(int pickMode, final int columns, PhotoAdapter.ItemStyle itemStyle, int maxSelect, boolean adsEnabled,
                  int titleTextColor, int buttonTextColor, int placeholderRes, int adInterval, int adTextColor, int selectedRes) {
        this.adsEnabled = adsEnabled;
        // These are static fields, so they style every PhotoAdapter in the process, not just this
        // one.
        PhotoAdapter.titleTextColor = titleTextColor;
        PhotoAdapter.buttonTextColor = buttonTextColor;
        PhotoAdapter.bodyTextColor = adTextColor;
        if (placeholderRes > 0) {
            // Also static. The selected mark is read when a cell is built, so it must be set here,
            // before the adapter makes any cells.
            CheckableImageView.placeholder = placeholderRes;
        }
        if (selectedRes > 0) {
            CheckableImageView.selectedMark = selectedRes;
        }

        // The context must be an Activity, or this cast throws ClassCastException. The ads start
        // as null and come later through setAds.
        photoAdapter = new PhotoAdapter((Activity) getContext(), columns, maxSelect, pickMode, null, adInterval);
        photoAdapter.itemStyle = itemStyle;
        // If the host doesn't implement the listener, picks are made but nobody is told.
        if (getContext() instanceof PhotoAdapter.SelectionListener) {
            photoAdapter.setSelectionListener((PhotoAdapter.SelectionListener) getContext());
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        // An ad row takes the whole width of the grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 is taken as an ad row and spans all columns. With 4 columns an ad
                // gets span 4 and each photo gets span 1.
                return photoAdapter.getItemViewType(position) == 1 ? columns : 1;
            }
        });
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);

        albumAdapter = new AlbumAdapter(getContext());
        albumSpinner.setAdapter(albumAdapter);
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                albumAdapter.setSelectedPosition(position);
                // Swaps the grid's photos for the chosen album's list. Folder albums share their
                // Photo objects with the all-photos album.
                photoAdapter.setPhotos(albumAdapter.getAlbum(position).getPhotos());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Started last, so that both adapters exist before onPostExecute uses them.
        loadPhotos();
    }

    /**
     * Puts the ads between the photo rows, when the grid was set up with ads enabled.
     */
    public void setAds(ArrayList<AdSet> ads) {
        // Ads given before setup (adapter null) or with ads disabled are ignored and not kept for
        // later.
        if (adsEnabled && photoAdapter != null) {
            photoAdapter.items = ads;
            photoAdapter.showAds = true;
            // Item types are rebuilt before notifyDataSetChanged, so the grid and the span lookup
            // see the ad rows in one pass.
            photoAdapter.preloadImages();
            photoAdapter.refreshItemTypes();
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void showProgress(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(loading);
        }
    }

    private void loadPhotos() {
        showProgress(true);
        // doInBackground runs the query off the main thread. onPostExecute runs on the main
        // thread, so it may touch the adapters and views.
        new AsyncTask<Void, Void, List<Album>>() {
            @Override
            protected List<Album> doInBackground(Void... params) {
                return queryAlbums();
            }

            @Override
            protected void onPostExecute(List<Album> albums) {
                albumAdapter.addAlbums(albums);
                // get(0) always exists, because queryAlbums adds the all-photos album first even
                // when the cursor is null or empty. In that case the grid gets an empty list.
                photoAdapter.setPhotos(albums.get(0).getPhotos());
                showProgress(false);
            }
        }.execute();
    }

    /**
     * All photos, newest first, as the first album, then one album per folder.
     */
    private List<Album> queryAlbums() {
        // Rows come newest first, so the all-photos album and each folder album keep that order.
        // Folder albums follow in the order their newest photo appears.
        List<Album> albums = new ArrayList<Album>();
        Album all = new Album(getContext().getString(R.string.pick_all_photos));
        albums.add(all);
        HashMap<String, Album> folders = new HashMap<String, Album>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA (the file path) and column 1 is BUCKET_DISPLAY_NAME, in the
                // order of the projection above.
                Photo photo = new Photo(cursor.getString(0));
                all.getPhotos().add(photo);
                String folder = cursor.getString(1);
                // HashMap accepts a null key, so rows with no bucket name share one album whose
                // name is null.
                Album album = folders.get(folder);
                if (album == null) {
                    album = new Album(folder);
                    folders.put(folder, album);
                    albums.add(album);
                }
                album.getPhotos().add(photo);
            }
            cursor.close();
        }
        return albums;
    }
}
