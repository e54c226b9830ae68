/*
 * Immutable event carrying one flag, read through isFinishing, that tells listeners whether
 * loading is finishing.
 */
package com.zenvotec.drid.episodetracker.event;

public class LoadingEvent {

    private final boolean finishing;

    public LoadingEvent(final boolean finishing) {
        this.finishing = finishing;
    }

    public boolean isFinishing() {
        return finishing;
    }
}
