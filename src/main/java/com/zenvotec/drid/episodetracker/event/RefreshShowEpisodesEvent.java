/*
 * Requests a refresh of a show's episodes, naming the show by epguideName and optionally one
 * season; SeasonDetailsFragment treats a null season as every season of the show.
 */
package com.zenvotec.drid.episodetracker.event;

public class RefreshShowEpisodesEvent {

    private final String epguideName;

    private final Integer season;

    public RefreshShowEpisodesEvent(String epguideName, Integer season) {
        this.epguideName = epguideName;
        this.season = season;
    }

    public String getEpguideName() {
        return epguideName;
    }

    public Integer getSeason() {
        return season;
    }

    /**
     * Two events are equal when both fields are equal, and two nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RefreshShowEpisodesEvent that = (RefreshShowEpisodesEvent) o;

        if (epguideName != null ? !epguideName.equals(that.epguideName) : that.epguideName != null) return false;
        if (season != null ? !season.equals(that.season) : that.season != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes and treats null as 0; for a null name and season 2 the
        // result is 31*0 + 2 = 2.
        int result = epguideName != null ? epguideName.hashCode() : 0;
        result = 31 * result + (season != null ? season.hashCode() : 0);
        return result;
    }
}
