/*
 * Shows the photo albums in a list, one row per album with its name, photo count and cover image,
 * and a check icon on the one selected row. Rows are built with the view-holder pattern: a
 * recycled row keeps its AlbumViewHolder in the view tag, so the child views are found only once.
 * Callers add albums with addAlbums and move the check with setSelectedPosition; each call
 * refreshes the list.
 */
package me.crosswall.photo.pick.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.R;
import me.crosswall.photo.pick.model.Album;

public class AlbumAdapter extends BaseAdapter {

  private Context context;
  private LayoutInflater inflater;

  /**
   * Starts at 0, so the first album shows the check icon until setSelectedPosition is called.
   */
  private int selectedPosition;

  static class AlbumViewHolder {
    ImageView cover;
    ImageView selectedIcon;
    TextView name;
    TextView count;

    public AlbumViewHolder(View view) {
      cover = view.findViewById(R.id.photo_album_cover);
      selectedIcon = view.findViewById(R.id.photo_album_selected);
      name = view.findViewById(R.id.photo_album_dis_name);
      count = view.findViewById(R.id.photo_album_element_count);
    }
  }

  private List<Album> albums = new ArrayList<Album>();

  public AlbumAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
  }

  public void addAlbums(List<Album> albums) {
    // Appends to the existing list without replacing it or removing duplicates, so adding the same
    // albums twice lists them twice.
    this.albums.addAll(albums);

    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return albums.size();
  }

  @Override
  public Object getItem(int position) {
    return getAlbum(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public Album getAlbum(int position) {
    return albums.get(position);
  }

  public void setSelectedPosition(int position) {
    selectedPosition = position;

    notifyDataSetChanged();
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    AlbumViewHolder holder;
    // A null convertView means there is no row to recycle, so one is inflated and its holder is
    // stored in the tag; otherwise the holder comes back from the tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_pickphoto_album, parent, false);
      holder = new AlbumViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (AlbumViewHolder) convertView.getTag();
    }

    Album album = getAlbum(position);
    holder.name.setText(album.getName());
    // Adding "" turns the count into a String; passing the int alone would call the setText
    // overload that treats it as a string resource id.
    holder.count.setText(album.getPhotos().size() + "");
    if (selectedPosition == position) {
      holder.selectedIcon.setVisibility(View.VISIBLE);
    } else {
      holder.selectedIcon.setVisibility(View.GONE);
    }
    // An empty or null cover path shows the error image at once; otherwise Glide loads it, showing
    // the row's current drawable meanwhile, which on a recycled row may be another album's cover.
    if(TextUtils.isEmpty(album.getCover()))
      holder.cover.setImageResource(R.drawable.default_error);
    else
        Glide.with(context).load(album.getCover())
            .placeholder(holder.cover.getDrawable())
            .error(R.drawable.default_error)
            .into(holder.cover);


    return convertView;
  }
}
