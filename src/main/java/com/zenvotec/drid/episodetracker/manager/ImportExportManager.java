package com.zenvotec.drid.episodetracker.manager;

import android.content.Context;

/**
 * Obtained through ImportExportManagerFactory, which picks the Facebook or local implementation.
 */
public interface ImportExportManager {

    /**
     * Exports user's data.
     */
    void exportMyData(Context context);

    /**
     * Imports user's data
     * @param context application context
     */
    void importMyData(Context context);
}
