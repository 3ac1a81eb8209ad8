/*
 * Starts loading the DataBaseHelper on a background AsyncTask when the application starts.
 * accessDH calls getInstance itself, so it does not wait for that task.
 */
package com.ralrinix;

import android.app.Application;
import android.os.AsyncTask;

import com.ralrinix.sql.DataBaseHelper;

public class ScourgeApplication extends Application {
    private DataBaseHelper dh;
    AsyncTask<Void, Void, DataBaseHelper> DbLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        DbLoader = new AsyncTask<Void, Void, DataBaseHelper>() {
            @Override
            protected DataBaseHelper doInBackground(Void... params) {
                DataBaseHelper dh = DataBaseHelper.getInstance(ScourgeApplication.this);
                return dh;
            }

            @Override
            protected void onPostExecute(DataBaseHelper result) {
                // Runs on the main thread and keeps the first helper stored.
                if (dh == null)
                    dh = result;
            }
        };
        DbLoader.execute();
    }

    public DataBaseHelper accessDH() {
        return DataBaseHelper.getInstance(this);
    }

}
