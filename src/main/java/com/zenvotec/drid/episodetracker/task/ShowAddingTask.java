/*
 * Fetches show info from the REST API for a single show name and, on success, converts the JSON
 * into a show, saves it and shows a confirmation toast. A network failure builds a retry result,
 * and onPostExecute then starts a new task with the retry count incremented. A client error such
 * as not found ends at once with a toast. showName is stored in doInBackground so onPostExecute
 * can reuse it for the retry.
 */
package com.zenvotec.drid.episodetracker.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.Const;
import com.zenvotec.drid.episodetracker.util.LogCategory;
import com.zenvotec.drid.episodetracker.util.RestHelper;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.object.Result;
import com.zenvotec.droid.core.util.RestUtil;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

/**
 * Fetches show info by name and saves the converted show; network failures start a fresh task, up
 * to MAX_RETRIES times.
 */
public class ShowAddingTask extends AsyncTask<String, Void, Result<JsonObject>> {

    private final int retryCount;
    private Context context;
    private String url;
    private String showName;

    private static final int MAX_RETRIES = 5;

    public ShowAddingTask(Context context) {
        this(context, 0);
    }

    public ShowAddingTask(Context context, int retryNumber) {
        super();
        this.context = context;
        this.retryCount = retryNumber;
    }

    @Override
    protected Result<JsonObject> doInBackground(String... params) {
        // Only the first argument is used, so execute must be given at least one name.
        showName = params[0];
        // The name is appended to the API base URL as given, with no encoding.
        url = Const.REST_API_URL + params[0] + "/info/";

        Result<JsonObject> result = new Result<>();

        try {
            JsonObject response = RestUtil.getRestClient().getForObject(url, JsonObject.class);
            result = result.success(true).result(response);

        } catch (ResourceAccessException e) {
            Log.e("ShowAddingTask", "Error fetching show info, retry...", e);
            // After the last retry the failure is shown to the user.
            result = result.success(false).message(e.getMessage()).retry(retryCount < MAX_RETRIES);
        } catch (HttpClientErrorException e) {
            Log.d("ShowAddingTask", e.getMessage());
            // HTTP client errors are never retried, and their message is replaced with a fixed
            // text.
            result = result.success(false).message("Show not found").retry(false);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result<JsonObject> result) {
        if (result.isSuccess()) {
            // information fetched, save show
            handleShowInfo(result.getResult());
        } else {
            Log.e("Adding show", result.getMessage());
            if (result.isRetry()) {
                Log.d("Adding show", "Retring...");
                // The retry is a new task because an AsyncTask can execute only once; it carries
                // over the same context and name.
                new ShowAddingTask(context, retryCount + 1).execute(showName);
            } else {
                Log.d("Adding show", "Not retring");
                // Both the toast and the logged event use the result message, so after network
                // failures they show the exception text.
                Toast.makeText(context,result.getMessage(),  Toast.LENGTH_LONG).show();
                LogService.logEvent(LogCategory.SHOW_ADD, result.getMessage(), "No result");
            }
        }
    }

    /**
     * Handle a show information JSoN object
     * @param response to handle
     */
    private void handleShowInfo(JsonObject response) {
        // A successful fetch can still produce a null show here, and that case is only logged with
        // no toast.
        Show show = RestHelper.convertShow(response);
        if (show != null) {
            getShowDao().save(show);
            Toast.makeText(context, R.string.show_saved, Toast.LENGTH_SHORT).show();
            LogService.logEvent(LogCategory.SHOW_ADD, "Success", show.getTitle());
        } else {
            LogService.logEvent(LogCategory.SHOW_ADD, "Error", "Action successful, but show is null?");
        }
    }

    private ShowsDao getShowDao() {
        return Database.getInstance().getDao(ShowsDao.class);
    }

}
