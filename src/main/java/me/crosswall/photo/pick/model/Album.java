package me.crosswall.photo.pick.model;

import java.util.ArrayList;
import java.util.List;

public class Album {
    private String name;
    /**
     * Starts empty and is returned as is, so callers fill it through getPhotos().
     */
    private List<Photo> photos = new ArrayList<Photo>();

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * The first photo of the album, or null for an empty album.
     */
    public String getCover() {
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }
}
