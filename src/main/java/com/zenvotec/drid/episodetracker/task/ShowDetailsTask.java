/*
 * Fetches the detail JSON for each given show and maps it to that show. On success, onPostExecute
 * starts an EpisodeInformationsUpdaterTask for each pair and records the fetch time per show. A
 * network failure discards the whole map. If retries remain, it first starts a new task with the
 * same shows and an incremented count. Either way this task returns null, which makes it show the
 * error toast.
 */
package com.zenvotec.drid.episodetracker.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.Const;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.util.RestUtil;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.ResourceAccessException;

public class ShowDetailsTask extends AsyncTask<Show, Void, Map<JsonObject, Show>> {

    private final int retryCount;
    private Context context;
    
    private static final int MAX_RETRIES = 5;

    public ShowDetailsTask(Context context) {
        this(context, 0);
    }

    public ShowDetailsTask(Context context, int retryNumber) {
        super();
        this.context = context;
        this.retryCount = retryNumber;
    }

    @Override
    protected Map<JsonObject, Show> doInBackground(Show... params) {
        try {
            Map<JsonObject, Show> result = new HashMap<>();

            // Null params yield a null result, which onPostExecute reports with the error toast.
            if (params == null) {
                result = null;
            } else {
                for (Show sh : params) {
                    if (sh != null) {
                        String url = Const.REST_API_URL + sh.getEpguideName() + "/";
                        try {
                            JsonObject showDetails = RestUtil.getRestClient().getForObject(
                                    url, JsonObject.class);
                            result.put(showDetails, sh);
                        } catch (ResourceAccessException e) {
                            // With the count starting at 0, retry tasks are created for counts 1
                            // to 5, and a task at count 5 only logs the failure.
                            if (retryCount < MAX_RETRIES) {
                                // retry
                                Log.e("ShowDetailsTask", "Error fetching details, retry...", e);
                                // The retry is given all the original shows again, including those
                                // already fetched in this run.
                                new ShowDetailsTask(context, retryCount+1).execute(params);
                            } else {
                                Log.e("ShowDetailsTask", "Failed fetching details for " + sh.getTitle());
                            }

                            // Details already fetched in this run are dropped, and the remaining
                            // shows are not attempted.
                            result = null;
                            break;
                        }
                    }
                }
            }

            return result;
        } catch (Exception e) {
            // Any other exception is logged and also yields null.
            LogService.logException(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Map<JsonObject, Show> results) {
        if (results == null) {
            Toast.makeText(context, R.string.unknown_error_occured, Toast.LENGTH_LONG).show();
        } else {
            for (JsonObject json : results.keySet()) {
                if (json != null) {
                    Show show = results.get(json);
                    if (show != null) {
                        new EpisodeInformationsUpdaterTask(context, show).execute(json);
                        // The fetch time is stored when the updater task is started, not when that
                        // task finishes.
                        Preferences.getInstance().setShowDetailsLastFetched(show.getEpguideName(), System.currentTimeMillis());
                    }
                }
            }
        }
    }
}
