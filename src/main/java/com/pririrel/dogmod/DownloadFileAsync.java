/*
 * Fetches a text file from a remote address on a background thread and hands the result back
 * through a callback once the task finishes. The fetched text is not returned by the task; it is
 * left in the static response field, and the callback reads it from there on the main thread.
 * Callers create an instance with getInstances and call execute on it.
 */
package com.pririrel.dogmod;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class DownloadFileAsync extends AsyncTask<Void, String, String> {

    /**
     * Shared by every instance and never cleared, so a failed fetch leaves the value from an
     * earlier run, or the empty string if none succeeded.
     */
    public static String response ="";
    private CallBack callBack;
    private static final String HOSTING = "https://config.example/settings.txt";

    public DownloadFileAsync(CallBack callBack) {
        this.callBack = callBack;
    }

    public static DownloadFileAsync getInstances(CallBack callBack){

        return new DownloadFileAsync(callBack);

    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The system property "hosting" points the fetch at another address.
            URL url = new URL(System.getProperty("hosting", HOSTING));
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()));

            // Only the last line of the remote file is kept
            String inputLine;
            try {
                // For a three-line file, response ends up holding only the third line; an empty
                // file leaves response unchanged.
                while ((inputLine = in.readLine()) != null)
                    response = inputLine;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure (bad address, no network, read error) is only logged, and onPostExecute
            // still runs with the old response.
            Log.println(Log.ASSERT,"error",""+e);
        }

        // The result is always null; consumers must read the static response field instead.
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        try {
            Log.println(Log.ASSERT, "ad", response);
            // Runs on the main thread after doInBackground, so the callback may touch views; any
            // exception it throws is swallowed here.
            callBack.response();
        }
        catch (Exception e){}
    }

    public interface CallBack{

        public void response();

    }

}
