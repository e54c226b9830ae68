package com.zenvotec.drid.episodetracker.object;

import com.zenvotec.droid.core.object.CachableObject;

/**
 * The user's own data of one episode. The episode link is transient: the backup stores the data
 * inside its episode, and a link back would make the JSON endless.
 */
public class EpisodeUserData extends CachableObject {

    private boolean watched;
    private transient Episode episode;

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public Episode getEpisode() {
        return episode;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }
}
