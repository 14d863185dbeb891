/*
 * A grid cell for one photo. It stacks a centre-cropped image that Glide loads from the file's
 * path with a selected mark pinned to the top-right corner. setChecked shows or hides the mark.
 * The placeholder and mark drawables are static, so every cell uses the values last set.
 */
package me.crosswall.photo.pick.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import me.crosswall.photo.pick.R;
import me.crosswall.photo.pick.util.UriUtils;

/**
 * A photo cell of the picker grid: the photo, and the selected mark over its corner while checked.
 */
public class CheckableImageView extends FrameLayout {

    /**
     * Shown while the photo loads and also when it fails to load.
     */
    public static int placeholder = R.drawable.no_picture;
    public static int selectedMark = R.drawable.picture_thumb_selected;

    private ImageView photoView;
    private ImageView selectedView;

    public CheckableImageView(Context context) {
        super(context);
        photoView = new ImageView(context);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectedView = new ImageView(context);
        // Read once here, so a later change to selectedMark only reaches cells built after it.
        selectedView.setImageResource(selectedMark);
        selectedView.setVisibility(GONE);
        addView(selectedView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * The path is wrapped as a file Uri. thumbnail(0.3f) shows a 30% size version first, until the
     * full image arrives.
     */
    public void setImage(String path, int pickMode) {
        Glide.with(getContext())
                .load(UriUtils.getUri(path, "file"))
                .placeholder(placeholder)
                .thumbnail(0.3f)
                .error(placeholder)
                .into(photoView);
    }

    public void setChecked(boolean checked) {
        selectedView.setVisibility(checked ? VISIBLE : GONE);
    }
}
