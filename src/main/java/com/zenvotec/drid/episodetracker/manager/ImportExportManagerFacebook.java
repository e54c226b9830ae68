/*
 * Syncs shows between the local database and the Facebook account of the current user. Both entry
 * points fetch the Facebook-side show list and load every local show through ShowsDao, then pass
 * the pair to a sync step for one direction. Export targets Facebook; import walks the Facebook
 * list and pairs each show with its local counterpart to sync episodes.
 */
package com.zenvotec.drid.episodetracker.manager;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Show;

import java.util.List;

import org.json.JSONObject;

public class ImportExportManagerFacebook implements ImportExportManager {

    @Override
    public void exportMyData(Context ctx) {

        List<Show> existingFacebookShows = fetchMyShowsFromFacebook();

        // Reads all locally stored shows; nothing here filters them, so every local show takes
        // part in the comparison.
        List<Show> localShows = Database
                .getInstance()
                .getDao(ShowsDao.class)
                .findAll();

        syncShowsDifferencesToFacebook(existingFacebookShows, localShows);
    }

    @Override
    public void importMyData(Context ctx) {

        List<Show> showsFromFacebook = fetchMyShowsFromFacebook();
        List<Show> localShows = Database
                .getInstance()
                .getDao(ShowsDao.class)
                .findAll();

        syncShowsDifferencesToLocal(showsFromFacebook, localShows);
    }

    private void syncShowsDifferencesToLocal(List<Show> showsFromFacebook, List<Show> localShows) {

        for(Show facebookShow: showsFromFacebook) {
            // Matching uses Show.equals, which compares only epguideName, so a Facebook show pairs
            // with a local show of the same epguideName even if title or imdbId differ; indexOf
            // picks the first such local show.
            if(localShows.contains(facebookShow)) {
                //there is common show between local and Facebook data
                int index = localShows.indexOf(facebookShow);
                syncEpisodeDifferencesToLocal(facebookShow,localShows.get(index));
            }
        }
    }
    private void syncEpisodeDifferencesToLocal(Show facebookShow, Show localShow) {
    }

    private void syncShowsDifferencesToFacebook(List<Show> existingFacebookShows, List<Show> localShows) {

        //TODO: merge local data to Facebook
    }

    private List<Show> fetchMyShowsFromFacebook() {
         GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {

                    }
                });
        //TODO: use Facebook SDK to get user's shows
        return null;
    }
}
