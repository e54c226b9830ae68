/*
 * Holds one episode of a show, keyed by epguideName, season and episode number, with its release
 * date and lazily created per-user data. Equality and hashing use only those three key fields, so
 * list lookups and sets treat copies with other names or ids as the same episode.
 */
package com.zenvotec.drid.episodetracker.object;

import com.zenvotec.drid.episodetracker.util.Const;
import com.zenvotec.droid.core.object.CachableObject;

import java.util.Date;

public class Episode extends CachableObject {

    private String epguideName;
    private String episodeName;
    private int season;
    private int episode;
    private Date releaseDate;
    private EpisodeUserData data;

    public String getEpguideName() {
        return epguideName;
    }

    public void setEpguideName(String epguideName) {
        this.epguideName = epguideName;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * Creates an empty EpisodeUserData on first access, so callers such as setWatched never get
     * null.
     */
    public EpisodeUserData getData() {
        if (data == null) {
            data = new EpisodeUserData();
        }
        return data;
    }

    public void setData(EpisodeUserData data) {
        this.data = data;
    }

    /**
     * An unknown release date counts as unreleased; a date equal to the current millisecond counts
     * as released.
     */
    public boolean isReleased() {
        return releaseDate != null && releaseDate.getTime() <= System.currentTimeMillis();
    }

    public void setWatched(boolean watched) {

        //HAX BECAUSE FIELD DATA CAN BE NULL
        getData().setWatched(watched);
    }

    public String getThumbnailRemoteUrl() {
        // For epguideName "abc" this yields SERVER_URL followed by "abc/cast.jpg", the same
        // pattern as Show uses.
        return Const.SERVER_URL + epguideName + "/cast.jpg";
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Episode episode1 = (Episode) o;

        if (episode != episode1.episode) return false;
        if (season != episode1.season) return false;
        // Two null epguideNames are equal; otherwise String.equals decides.
        return !(epguideName != null ? !epguideName
                .equals(episode1.epguideName) : episode1.epguideName != null);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals; for example a null name, season 1 and episode 2 give
        // (0*31+1)*31+2 = 33.
        int result = epguideName != null ? epguideName.hashCode() : 0;
        result = 31 * result + season;
        result = 31 * result + episode;
        return result;
    }

    @Override
    public String toString() {
        return String.format("Episode[epguide=%s,season=%s,episode=%s",epguideName, season,episode);
    }

    public enum JsonField {
        season,number,title, release_date,show;
    }
}
