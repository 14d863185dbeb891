/*
 * Feeds a RecyclerView grid for a photo picker: square photo cells, optionally preceded by header
 * cells and broken up by full-width native ad rows. refreshItemTypes builds viewTypes with one
 * entry per adapter position (-1 header, 0 photo, 1 ad), and that list alone drives getItemCount,
 * getItemViewType and createItemHolder. So it must be rebuilt, and the adapter notified, after any
 * change to headerItems or showAds; setPhotos and clearPhotos rebuild it themselves. Photo holders
 * map a position back to an albumItems index and share the selectedPaths and selectedIndexes
 * state, reporting each change to a SelectionListener and, in multi mode, to the toolbar title. Ad
 * holders fill themselves from items, using URLs precomputed by preloadImages when there are
 * enough of them.
 */
package me.crosswall.photo.pick.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melteVan.ads.AdSet;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.R;
import me.crosswall.photo.pick.PickConstants;
import me.crosswall.photo.pick.model.Photo;
import me.crosswall.photo.pick.util.UriUtils;
import me.crosswall.photo.pick.widget.CheckableImageView;

public class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * These are shared by every adapter and applied only in the NativeAdViewHolder constructor, so
     * set them before ad rows are created.
     */
    public static int titleTextColor = Color.WHITE;
    public static int buttonTextColor = Color.WHITE;
    public static int bodyTextColor = Color.WHITE;

    /**
     * preloadImages reads this to choose caching: INTERNAL_STORAGE turns on disk caching only,
     * MEMORY turns on memory caching only, and DISABLE turns off both.
     */
    public enum CacheLocation
    {
        DISABLE,
        MEMORY,
        INTERNAL_STORAGE
    }
    /**
     * preloadImages uses this to choose which creative URL it takes from each AdSet.
     */
    public enum ItemStyle
    {
        ICON,
        VERTICAL,
        HORIZONTAL,
        GIF,
        CUSTOM_CREATIVE1,
        CUSTOM_CREATIVE2
    }

    /**
     * Receives the position of a tapped header cell, which is also its index in headerItems
     * because headers come first.
     */
    public interface ItemClickListener{
        void onItemClick(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // The cast holds because createItemHolder returns only BaseViewHolder subclasses.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createItemHolder(parent, viewType);
    }

    /**
     * In multi mode a tap calls onPhotoSelected or onPhotoDeselected, then onSelectionFull when
     * the limit has just been reached. A tap that would go over the limit calls only onMaxReached.
     * In single mode every tap calls onSingleSelected. Every tap except one rejected by
     * onMaxReached ends with onPhotoTapped.
     */
    public interface SelectionListener {
        void onPhotoSelected(String path);
        void onPhotoDeselected(String path);
        void onSingleSelected(String path);
        void onMaxReached(String path);
        void onSelectionFull(String path);
        void onPhotoTapped(String path);
    }

    private List<Photo> albumItems = new ArrayList<Photo>();
    /**
     * These paths alone decide each photo's checked state when it is bound, so a selection
     * survives recycling and scrolling.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Stores adapter positions, which count headers and ad rows, not indexes into albumItems.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    /**
     * Compared with the selection size only by equality, and shown as the denominator of the
     * toolbar title.
     */
    public int maxSelect;
    private int itemSize;
    private int columns;
    private Activity activity;
    LayoutInflater inflater;
    FrameLayout.LayoutParams itemLayoutParams;
    public FrameLayout.LayoutParams wideLayoutParams;
    private int pickMode;

    SelectionListener selectionListener;
    ItemClickListener itemClickListener;
    private Toolbar toolbar;

    /**
     * The ad data; when it is null or empty, ad rows are created but left unfilled.
     */
    public ArrayList<AdSet> items;
    /**
     * When set, holds one URL per entry of items, at the same index.
     */
    String[]imageUrls;
    DisplayImageOptions displayOptions;
    public boolean showAds = false;
    /**
     * Entries may be String file paths, Integer resource ids or Bitmaps; they take the first
     * positions before any photo.
     */
    public ArrayList<Object> headerItems = new ArrayList<>();
    public ArrayList<Integer> viewTypes = new ArrayList<>();
    public float aspectRatio = 1;
    /**
     * The adapter position of the last photo picked in single mode; -1 until the first pick.
     */
    private int lastSelectedPosition = -1;
    public ItemStyle itemStyle = ItemStyle.HORIZONTAL;
    /**
     * The number of photo rows between ads, so one ad follows every columns * adInterval photos.
     */
    int adInterval ;
    CacheLocation cacheLocation = CacheLocation.INTERNAL_STORAGE;

    public PhotoAdapter(Activity activity, int columns, int maxSelect, int pickMode, Toolbar toolbar, int adInterval) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.columns = columns;
        this.adInterval = adInterval;
        // Cells are square and split the screen width evenly; with a 1080-pixel screen and 3
        // columns each is 360 pixels. columns must be non-zero, or this divides by zero.
        itemSize = activity.getResources().getDisplayMetrics().widthPixels / columns;
        this.maxSelect = maxSelect;
        this.pickMode = pickMode;
        this.toolbar = toolbar;
        itemLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
        // An ad row spans the whole grid row and is 0.66 of that width high: 3 * 360 = 1080 wide
        // and (int) 712.8 = 712 high.
        wideLayoutParams = new FrameLayout.LayoutParams(
                itemSize * columns , (int) (itemSize * columns * 0.66f));
        this.viewTypes = new ArrayList<>();
        // Runs when headerItems is empty and showAds is false, and albumItems is empty too, so the
        // list starts with no positions.
        refreshItemTypes();
    }


    public void refreshItemTypes()
    {
        // Rebuilt from scratch each time, so positions always follow the current headers, photos
        // and ad setting.
        this.viewTypes.clear();
        if(this.headerItems.size()>0)
        {
            for (int i = 0; i<this.headerItems.size(); i++)
            {
                this.viewTypes.add(-1);
            }
        }
        if(this.showAds)
        {

            // i counts absolute positions, headers included; ad rows count from the first photo.
            // With 3 columns, adInterval 2, 20 photos and no headers there are 20 + 20/6 = 23
            // positions, with ads at 6, 13 and 20.
            for (int i = this.headerItems.size(); i<this.albumItems.size() + this.albumItems.size()/(this.columns*this.adInterval)+ this.headerItems.size(); i++)
            {
                // This is reached only when there are no headers, and it makes position 0 a photo.
                if(i==0)
                {
                    this.viewTypes.add(0);
                }
                else
                {
                    if(isAdRow(i - this.headerItems.size(), this.columns*this.adInterval))
                    {
                        this.viewTypes.add(1);
                    }
                    else
                    {
                        this.viewTypes.add(0);
                    }

                }
            }

        }
        else
        {
            // Without ads, only photo entries are added here.
            for (int i = 0; i<this.albumItems.size(); i++)
            {
                this.viewTypes.add(0);
            }
        }
    }

    /**
     * Every (n+1)th position is an ad, n being photosPerBlock, so n = 6 marks 6, 13 and 20.
     */
    private boolean isAdRow(int cell, int photosPerBlock) {
        return ((cell + 1) % (photosPerBlock + 1) == 0);
    }

    public void setPhotos(List<Photo> photos) {
        // Copies the caller's photos into the adapter's own list, so later changes to the passed
        // list are not seen until the next call.
        albumItems.clear();
        albumItems.addAll(photos);
        refreshItemTypes();
        notifyDataSetChanged();
    }

    public void clearPhotos() {
        albumItems.clear();
        refreshItemTypes();
        notifyDataSetChanged();
    }

    /**
     * Photo cells are a CheckableImageView built in code with no layout inflation; any unknown
     * type also becomes a photo cell.
     */
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            case -1:
                viewHolder = new CustomItemViewHolder(inflater.inflate(R.layout.item_custom_item, parent, false));
                break;
            case 0:
                viewHolder =  new PhotoViewHolder(new CheckableImageView(activity));
                break;
            case 1:
                View view;


                view = inflater.inflate(R.layout.item_native_gallery, parent, false);

                viewHolder = new NativeAdViewHolder(view);
                break;
            default:
                viewHolder = new PhotoViewHolder(new CheckableImageView(activity));
                break;
        }
        return viewHolder;
    }
    @Override
    public int getItemViewType(int position) {
        // The position must be below viewTypes.size(), which is also what getItemCount reports.
        return this.viewTypes.get(position);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override public int getItemCount() {
        return this.viewTypes.size();
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Returns null for an index past the last photo, which lets photo holders skip binding; a
     * negative index still reaches List.get.
     */
    public Photo getPhoto(int index) {
        if(index<albumItems.size())
            return albumItems.get(index);
        return null;
    }



    /**
     * bind does nothing here; each subclass fills its views for the given adapter position.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
        public void bind(int position) {
        }
    }

    class PhotoViewHolder extends BaseViewHolder {
        public CheckableImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (CheckableImageView) itemView;
        }

        // Maps an adapter position to an index in albumItems, skipping ad rows and header items.
        public int getRealPosition(int position)
        {
            // This subtracts the headers and then, with ads, the ads before this position. With 6
            // photos per block and no headers, position 7 maps to 7 - 7/7 = 6.
            position -= headerItems.size();
            if(!showAds)
            {
                return position;
            }
            return (position)-position/(columns*adInterval+1);
        }
        @Override
        public void bind(final int position) {

            // Turns the adapter position into an albumItems index by dropping the headers and the
            // ad rows before it.
            final int realPosition = getRealPosition(position);
            final Photo photo = getPhoto(realPosition);
            if(showAds)
            {
                Log.i("TagProvera", "prikazan, position je : " + position + " , real position je :" + realPosition);
            }
            // A position that maps past the last photo leaves the cell as it was.
            if (photo == null) {
                return;
            }
            // Applied on every bind, so each cell is a square itemSize wide.
            photoView.setLayoutParams(itemLayoutParams);
            photoView.setImage(photo.getPath(), pickMode);
            // The checked state comes from selectedPaths on every bind, so a recycled cell never
            // keeps the state of the photo it showed before.
            if (selectedPaths.contains(photo.getPath())) {
                photoView.setChecked(true);
            } else {
                photoView.setChecked(false);
            }
            final String path = photo.getPath();
            // The listener keeps the position and path from this bind; a later bind of the same
            // holder replaces it.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (pickMode == PickConstants.singleMode) {
                        // tempPath holds the path picked before this tap, or "" when nothing was
                        // picked, and is used below to tell a re-tap apart from a new pick.
                        String tempPath="";
                        if(selectedPaths.size()>0)
                        {
                            tempPath = selectedPaths.get(selectedPaths.size()-1);
                        }
                        selectedPaths.clear();
                        selectedIndexes.clear();
                        // Rebinds the previously picked cell so its check clears, since the
                        // selection was just emptied.
                        if(lastSelectedPosition!=-1)
                        notifyItemChanged(lastSelectedPosition);
                        // A new path becomes the only selection; tapping the picked photo again
                        // leaves the selection empty, so single mode toggles.
                        if(!tempPath.equals(path))
                        {
                            selectedPaths.add(path);
                            selectedIndexes.add(position);
                            photoView.setChecked(true);
                            lastSelectedPosition = position;

                        }
                        else
                        {
                            photoView.setChecked(false);

                        }


                        // Called whether the tap picked or cleared the photo; in both cases the
                        // path is the tapped one.
                        if (null != selectionListener) {

                            selectionListener.onSingleSelected(path);
                        }
                    } else {

                        if (selectedPaths.contains(path)) {
                            selectedPaths.remove(path);
                            // Boxing the position makes remove take an object and delete that
                            // value; a plain int would remove the element at that index.
                            selectedIndexes.remove(Integer.valueOf(position));
                            photoView.setChecked(false);
                            if (null != selectionListener) {

                                selectionListener.onPhotoDeselected(path);
                            }
                        } else {
                            // Refuses the new pick once the limit is reached and returns, so
                            // neither the title update nor onPhotoTapped runs for this tap.
                            if (maxSelect == selectedPaths.size()) {
                                if (null != selectionListener) {

                                    selectionListener.onMaxReached(path);
                                }
                                return;
                            }
                            selectedPaths.add(path);
                            selectedIndexes.add(position);
                            photoView.setChecked(true);
                            if (null != selectionListener) {

                                selectionListener.onPhotoSelected(path);
                            }

                            // Reports the moment the pick just made fills the selection; with
                            // maxSelect 3 it fires on the third pick.
                            if (maxSelect == selectedPaths.size()) {
                                if (null != selectionListener) {

                                    selectionListener.onSelectionFull(path);
                                }
                            }
                        }

                        // Shows the count against the limit, such as 2/5; this runs only in multi
                        // mode.
                        updateTitle(selectedPaths.size());
                    }
                    if (null != selectionListener) {
                        selectionListener.onPhotoTapped(path);
                    }
                }
            });
        }
    }

    class NativeAdViewHolder extends BaseViewHolder
    {
        TextView titleView;
        TextView buttonTitleView;
        TextView bodyView;
        ImageView imageView;
        RelativeLayout mustViewHolder;
        ProgressBar progressBar;
        LinearLayout rootLayout;
        LinearLayout adTextHolder;

        /**
         * The static text colours are read here only once, so cells made earlier keep the colours
         * that were set when they were built.
         */
        public NativeAdViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imgNativeAd);
            this.buttonTitleView = itemView.findViewById(R.id.txtNativeAdButtonTitle);
            this.titleView = itemView.findViewById(R.id.txtNativeAdTitle);
            this.bodyView = itemView.findViewById(R.id.txtAdText);
            this.mustViewHolder = itemView.findViewById(R.id.rlMustViewHolder);
            this.rootLayout = itemView.findViewById(R.id.llNativeItemRoot);
            this.progressBar = itemView.findViewById(R.id.pgLoading);
            this.adTextHolder = itemView.findViewById(R.id.llMustViewAdTextHolder);

            buttonTitleView.setTextColor(buttonTextColor);
            titleView.setTextColor(titleTextColor);
            bodyView.setTextColor(bodyTextColor);
            itemView.setLayoutParams(wideLayoutParams);
        }

        @Override
        public void bind(int position)
        {
            // With no ad data there is nothing to show, and the row keeps whatever it displayed
            // before.
            if(items==null||items.size()==0)
            {
                return;
            }
            // Cycles through the ads by block. With 6 photos per block and 3 ads, positions 6, 13
            // and 20 give 1, 2 and 3 % 3 = 0. The position used here includes any headers.
            final int realPosition = (position)/(columns*adInterval)%items.size();
            titleView.setText(items.get(realPosition).getTitle());
            buttonTitleView.setText(items.get(realPosition).getCtaText());

            // The ad content stays hidden and the spinner shows until the image finishes loading;
            // a failed load hides the spinner but leaves the content hidden.
            rootLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            String url;
            // Uses the URLs from preloadImages only when there is one for every ad; otherwise it
            // asks the ad for a horizontal splash URL each time.
            if(imageUrls!=null&&imageUrls.length>=items.size())
                url = imageUrls[realPosition];
            else
                url = items.get(realPosition).nextSplashHUrl();
            ImageLoader.getInstance().displayImage(url, imageView,  new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(progressBar!=null&&rootLayout!=null)
                    {
                        progressBar.setVisibility(View.INVISIBLE);
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The click handler is attached to the whole ad layout, not just the button.
            items.get(realPosition).attachClickHandler(activity, rootLayout);
            View fullView = (items.get(realPosition)).createView(activity);
            // A recycled holder may still hold the view of the ad it showed before, so that view
            // is removed before a new one is added.
            if(mustViewHolder!=null&&mustViewHolder.getChildCount()>0) {
                mustViewHolder.removeAllViews();
            }
            bodyView.setVisibility(View.GONE);

            // The body text appears only when the ad supplies its own view.
            if(fullView!=null) {


                mustViewHolder.addView(fullView);
                bodyView.setVisibility(View.VISIBLE);
            }

        }
    }

    class CustomItemViewHolder extends BaseViewHolder {
        ImageView thumb;
        public CustomItemViewHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.photo_thumbview);
            itemView.setLayoutParams(itemLayoutParams);
        }
        @Override
        public void bind(int position) {
            // Binds only positions within headerItems; any other position leaves the cell
            // unchanged and without a click listener.
            if(headerItems.size()>position)
            {

                if(headerItems.get(position)!=null) {
                    if (headerItems.get(position) instanceof String) {
                        // A String entry is read as a file path and turned into a file URI for
                        // Glide; entries of other types leave the thumbnail as it is.
                        Uri uri = UriUtils.getUri(((String) headerItems.get(position)), "file");
                        Glide.with(activity)
                                .load(uri)
                                .placeholder(CheckableImageView.placeholder)
                                .thumbnail(0.3f)
                                .error(CheckableImageView.placeholder)
                                .into(thumb);

                    } else if (headerItems.get(position) instanceof Integer) {

                        int resId = (int) headerItems.get(position);
                        Glide.with(activity)
                                .load(Integer.valueOf(resId))
                                .placeholder(CheckableImageView.placeholder)
                                .thumbnail(0.3f)
                                .error(CheckableImageView.placeholder)
                                .into(thumb);
                    } else if (headerItems.get(position) instanceof Bitmap) {
                        Bitmap bmp = (Bitmap) headerItems.get(position);
                        thumb.setImageBitmap(bmp);
                    }
                }
                // The position goes into the view tag so the shared click listener reports the
                // header index that was bound last.
                itemView.setTag(position);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        int pos =(int)view.getTag();

                        if(itemClickListener!=null) {
                            itemClickListener.onItemClick(pos);
                        }

                    }
                });
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Does nothing when the adapter was built without a toolbar.
     */
    public void updateTitle(int size){
        if(null!=toolbar){
            toolbar.setTitle(size+"/"+maxSelect);
        }
    }


    public void preloadImages() {

        // Uses RGB_565 and power-of-two down-sampling to keep decoded ad images small.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisk(cacheLocation== CacheLocation.INTERNAL_STORAGE)
                .cacheInMemory(cacheLocation== CacheLocation.MEMORY).build();
        if(items!=null&&items.size()>0) {

            // One URL for each ad, chosen by itemStyle, so an ad row can read its URL at the ad's
            // index.
            imageUrls = new String[items.size()];
            for (int i = 0; i<items.size(); i++)
            {
                switch (this.itemStyle)
                {
                    case ICON:
                    {
                        imageUrls[i] = (items.get(i)).nextIconUrl();
                        break;
                    }
                    case VERTICAL:
                    {
                        imageUrls[i] = (items.get(i)).nextSplashVUrl();
                        break;
                    }
                    case HORIZONTAL:
                    {
                        imageUrls[i] = (items.get(i)).nextSplashHUrl();
                        break;
                    }
                    case GIF:
                    {
                        imageUrls[i] = (items.get(i)).nextGifUrl();
                        break;
                    }
                    case CUSTOM_CREATIVE1:
                    {
                        imageUrls[i] = (items.get(i)).nextCustom1Url();
                        break;
                    }
                    case CUSTOM_CREATIVE2:
                    {
                        imageUrls[i] = (items.get(i)).nextCustom2Url();
                        break;
                    }
                }

            }


            // Starts a load of only the first ad's image, with a listener that ignores every
            // result.
            ImageLoader.getInstance().loadImage(imageUrls[0],

                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }

    }
}
