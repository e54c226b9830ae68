/*
 * Carries the episode that was just marked seen over the event bus; NextToWatchFragment uses it to
 * replace or drop that episode's row.
 */
package com.zenvotec.drid.episodetracker.event;

import com.zenvotec.drid.episodetracker.object.Episode;

public class EpisodeMarkedSeenEvent {

    private final Episode episode;

    public EpisodeMarkedSeenEvent(final Episode episode) {
        this.episode = episode;
    }

    public Episode getEpisode() {
        return episode;
    }

}
