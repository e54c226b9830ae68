/*
 * Backs up shows and episodes as one JSON file per object in a public external-storage folder and
 * restores them from it. Each public call posts LoadingEvent(false) on the EventBus and starts an
 * AsyncTask, whose onPostExecute shows a toast and posts LoadingEvent(true), so listeners see a
 * start/finish pair. Export names files as id, dot, class simple name; import relies on that
 * suffix to pick the type to deserialize, so both tasks must keep the same naming.
 */
package com.zenvotec.drid.episodetracker.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.object.CachableObject;
import com.zenvotec.droid.core.util.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ImportExportManagerLocalImpl implements ImportExportManager {

    /**
     * Despite the name this is the backup directory, which the constructor creates if absent.
     */
    private File externalDataFile;
    private Gson gson;

    public ImportExportManagerLocalImpl() throws IOException {
        externalDataFile = Environment.getExternalStoragePublicDirectory("TVShowTrackerBackup");

        if(!externalDataFile.exists()) {
            externalDataFile.mkdirs();
        }

        gson = new Gson();
    }

    @Override
    public void exportMyData(Context ctx) {

        EventBus.Instance.post(new LoadingEvent(false));
        new ExportTask(ctx).execute();
    }

    @Override
    public void importMyData(Context ctx) {

        EventBus.Instance.post(new LoadingEvent(false));
        new ImportTask(ctx).execute();
    }

    private class ExportTask extends AsyncTask<Void,Void,Void> {

        private Context context;

        private ExportTask(Context context) {
            this.context=context;
        }

        @Override
        protected Void doInBackground(Void... ignored) {
            // Clearing first means the folder afterwards holds only the objects exported now, so a
            // later import does not restore shows or episodes deleted from the database since an
            // earlier export.
            deleteOldBackup();

            List<CachableObject> objects = new ArrayList<>();
            objects.addAll(Database.getInstance()
                    .getDao(ShowsDao.class)
                    .findAll());
            objects.addAll(Database.getInstance()
                    .getDao(EpisodesDao.class)
                    .findAll());

            for(CachableObject obj : objects) {
                // For a Show with idAndroid 5 the file is "5.Show", for an Episode with idAndroid
                // 5 it is "5.Episode", so equal ids of different types don't collide.
                writeObjectToFilesystem(obj.getIdAndroid() + "." + obj.getClass().getSimpleName(), obj);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Toast.makeText(context, R.string.export_complete, Toast.LENGTH_SHORT).show();

            EventBus.Instance.post(new LoadingEvent(true));
        }

        private void deleteOldBackup() {

            // Only plain files are removed; subdirectories in the backup folder survive.
            if(externalDataFile.exists()) {
                File[] files = externalDataFile.listFiles();
                if(files!=null) {
                    for(File backupFile : files) {
                        if(backupFile.isFile()) {
                            backupFile.delete();
                        }
                    }
                }
            }
        }
        private void writeObjectToFilesystem(String filename, Object object) {

            File file = new File(externalDataFile.getAbsolutePath() + File.separator + filename);
            String fileContent = gson.toJson(object);

            try {
                PrintWriter writer = new PrintWriter(file);
                writer.print(fileContent);

                writer.flush();
                writer.close();

            } catch (FileNotFoundException e) {
                LogService.logException(e);
            }
        }
    }

    private class ImportTask extends AsyncTask<Void, Show, List<CachableObject>> {

        /**
         * Both DAOs are looked up when the task is constructed, on the thread calling
         * importMyData.
         */
        private ShowsDao showsDao = Database.getInstance().getDao(ShowsDao.class);
        private EpisodesDao episodesDao = Database.getInstance().getDao(EpisodesDao.class);

        private Context context;

        private ImportTask(Context context) {
            this.context=context;
        }

        @Override
        protected List<CachableObject> doInBackground(Void... ignored) {

            File[] backups = externalDataFile.listFiles();
            if(backups!=null) {
                for(File file : backups) {
                    try {
                        String fileContent = readFileContent(file);

                        // The suffix chooses the type: "5.Show" parses as a Show, "5.Episode" as
                        // an Episode, and a file matching neither is read but ignored. listFiles
                        // gives no order, so shows and episodes arrive interleaved.
                        if(file.getName().endsWith(Show.class.getSimpleName())) {
                            Show toInsert = gson.fromJson(fileContent,Show.class);
                            // Ids from the backup only served to make filenames unique and are
                            // cleared before saving.
                            toInsert.setIdAndroid(null);

                            // Shows are not saved here but handed to onProgressUpdate, which
                            // AsyncTask runs on the UI thread; episodes are saved directly on the
                            // background thread.
                            publishProgress(toInsert);
                        }

                        if(file.getName().endsWith(Episode.class.getSimpleName())) {
                            Episode toInsert = gson.fromJson(fileContent,Episode.class);
                            toInsert.setIdAndroid(null);

                            episodesDao.save(toInsert);
                        }

                    } catch(JsonParseException | IOException e) {
                        LogService.logException(e);
                    }
                }
            }

            //re-save all episodes after the import
            EpisodesDao dao = Database.getInstance().getDao(EpisodesDao.class);
            // This pass covers every episode in the database, including ones present before the
            // import.
            List<Episode> allEpisodes = dao.findAll();
            for(Episode episode : allEpisodes) {
                dao.save(episode);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Show... values) {
            for(Show show : values) {
                showsDao.save(show);
            }
        }

        @Override
        protected void onPostExecute(List<CachableObject> list) {
            super.onPostExecute(list);

            Toast.makeText(context, R.string.import_complete, Toast.LENGTH_SHORT).show();

            EventBus.Instance.post(new LoadingEvent(true));
        }

        /**
         * Every line, including the last, gets a trailing '\n'; Gson ignores that whitespace when
         * parsing.
         */
        private String readFileContent(File file) throws IOException {

            StringBuilder text = new StringBuilder();

            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();

            return text.toString();
        }
    }
}
