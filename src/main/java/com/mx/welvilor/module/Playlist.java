/*
 * Models a playlist whose identity is its id alone: equals, hashCode and sameAs all look only at
 * id and ignore name, images and posters.
 */
package com.mx.welvilor.module;

import com.mx.welvilor.utils.ContentComparable;

import java.io.Serializable;
import java.util.List;

public class Playlist implements Serializable, ContentComparable {

    public String id;
    public String img;
    public String name;
    public String poster;
    public List<PosterInfo> posterList;

    @Override
    public boolean equals(Object obj) {
        // The other playlist's id must be non-null here, and two playlists with the same id are
        // equal even when every other field differs.
        return obj instanceof Playlist && ((Playlist) obj).id.equals(this.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean sameAs(Object obj) {
        return equals(obj);
    }
}
