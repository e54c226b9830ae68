/*
 * Holds a show's epguide name, IMDb id and title. Equality and hash code depend only on
 * epguideName, which makes it the show's identity when lists of shows are matched during import
 * and export.
 */
package com.zenvotec.drid.episodetracker.object;

import com.zenvotec.drid.episodetracker.util.Const;
import com.zenvotec.droid.core.object.CachableObject;

public class Show extends CachableObject {

    private String epguideName;
    private String imdbId;
    private String title;

    public String getImdbId() {
        return imdbId;
    }

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }


    public String getEpguideName() {
        return epguideName;
    }

    public void setEpguideName(String epguideName) {
        this.epguideName = epguideName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailRemoteUrl() {
        return Const.SERVER_URL + epguideName + "/cast.jpg";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Show show = (Show) o;

        return !(epguideName != null ? !epguideName.equals(show.epguideName) : show.epguideName != null);
    }

    @Override
    public int hashCode() {
        // A null epguideName hashes to 0, consistent with equals, where two nulls compare equal.
        return epguideName != null ? epguideName.hashCode() : 0;
    }

    public enum JsonField {
        epguide_name,imdb_id,title;
    }
}
