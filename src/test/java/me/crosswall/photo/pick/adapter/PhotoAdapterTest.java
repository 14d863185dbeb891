/*
 * Robolectric tests of how PhotoAdapter maps positions to photos, ad rows and header cells.
 * adapter(n) builds a four-column single-pick adapter over n made-up paths, and refreshItemTypes
 * is called after showAds or headerItems change. tap binds a new holder at one position and clicks
 * it, so the listener adds the picked path to singlePicks, which the assertions read afterwards.
 */
package me.crosswall.photo.pick.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.crosswall.photo.pick.PickConstants;
import me.crosswall.photo.pick.model.Photo;

@RunWith(RobolectricTestRunner.class)
public class PhotoAdapterTest {

    /**
     * Collects every path passed to onSingleSelected, in tap order; JUnit makes a new test
     * instance, and so a new list, for each test.
     */
    private final List<String> singlePicks = new ArrayList<>();
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    // The gallery's grid: 4 columns, single pick, an ad row after every 3 rows of photos.
    private PhotoAdapter adapter(int photos) {
        PhotoAdapter adapter = new PhotoAdapter(activity, 4, 1, PickConstants.singleMode, null, 3);
        List<Photo> list = new ArrayList<>();
        for (int i = 0; i < photos; i++)
            list.add(new Photo("/photos/" + i + ".jpg"));
        adapter.setPhotos(list);
        adapter.setSelectionListener(new PhotoAdapter.SelectionListener() {
            public void onPhotoSelected(String path) { }
            public void onPhotoDeselected(String path) { }
            public void onSingleSelected(String path) { singlePicks.add(path); }
            public void onMaxReached(String path) { }
            public void onSelectionFull(String path) { }
            public void onPhotoTapped(String path) { }
        });
        return adapter;
    }

    private void tap(PhotoAdapter adapter, int position) {
        // Each tap makes a holder of that position's own view type and binds it, so the click
        // handler sees that position's item without any RecyclerView.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void adRowsFollowEveryTwelvePhotosAndPhotosAfterThemKeepTheirOrder() {
        PhotoAdapter adapter = adapter(26);
        adapter.showAds = true;
        adapter.refreshItemTypes();

        // Trace for 26 photos: positions 0-11 are photos 0-11, 12 is an ad, 13-24 are photos
        // 12-23, 25 is an ad and 26-27 are photos 24-25, so 26 photos plus 2 ad rows gives 28.
        assertEquals(28, adapter.getItemCount());
        for (int position = 0; position < 28; position++)
            assertEquals("position " + position, position == 12 || position == 25 ? 1 : 0, adapter.getItemViewType(position));
        // Taps on 13 and 27 check that ad cells are skipped when mapping back: 13 must give photo
        // 12 and 27 photo 25.
        tap(adapter, 13);
        tap(adapter, 27);
        assertEquals(Arrays.asList("/photos/12.jpg", "/photos/25.jpg"), singlePicks);
    }

    /** Header cells come first: photos and ad rows count from the first photo after them. */
    @Test
    public void headersShiftPhotosAndAdRowsAndClearingEmptiesTheGrid() {
        PhotoAdapter adapter = adapter(26);
        adapter.headerItems.addAll(Arrays.asList("a", "b"));
        adapter.refreshItemTypes();
        assertEquals(28, adapter.getItemCount());
        // The two headers take positions 0 and 1, so position 2 is photo 0.
        tap(adapter, 2);

        adapter.showAds = true;
        adapter.refreshItemTypes();
        // With ads on, both ad positions move by the two headers, 12+2=14 and 25+2=27, and the
        // last photo, 25, ends at 29; the loop starts at 2 because header types are not checked.
        assertEquals(30, adapter.getItemCount());
        for (int position = 2; position < 30; position++)
            assertEquals("position " + position, position == 14 || position == 27 ? 1 : 0, adapter.getItemViewType(position));
        tap(adapter, 29);
        assertEquals(Arrays.asList("/photos/0.jpg", "/photos/25.jpg"), singlePicks);

        adapter.clearPhotos();
        // clearPhotos removes the photos and their ad rows but keeps the header cells, hence a
        // count of 2.
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void singlePickMovesToTheTappedPhotoAndASecondTapClearsIt() {
        PhotoAdapter adapter = adapter(3);

        // Single mode keeps one selection: tapping another photo replaces it and tapping the
        // selected one clears it, yet onSingleSelected fires on all three taps, including the one
        // that clears.
        tap(adapter, 0);
        assertEquals(Arrays.asList("/photos/0.jpg"), adapter.getSelectedPaths());
        tap(adapter, 1);
        assertEquals(Arrays.asList("/photos/1.jpg"), adapter.getSelectedPaths());
        tap(adapter, 1);
        assertEquals(0, adapter.getSelectedPaths().size());
        assertEquals(Arrays.asList("/photos/0.jpg", "/photos/1.jpg", "/photos/1.jpg"), singlePicks);
    }
}
