/*
 * Chooses the import/export backend: the Facebook-backed manager when the user is connected to
 * Facebook, otherwise the local backup-file manager.
 */
package com.zenvotec.drid.episodetracker.manager;

import com.zenvotec.droid.core.LogService;

import java.io.IOException;

public class ImportExportManagerFactory {

    public static ImportExportManager newInstance() {

        try {
            return isLoggedToFacebook() ? new ImportExportManagerFacebook() : new ImportExportManagerLocalImpl();
        } catch (IOException e) {
            // Only the local implementation's constructor declares IOException; it is logged here
            // and then surfaced as the RuntimeException below.
            LogService.logException(e);
        }

        throw new RuntimeException("Unable to create ImportExportManager instance");
    }

    private static boolean isLoggedToFacebook() {

        //TODO: check if the user has connected to facebook account
        return false;
    }

}
