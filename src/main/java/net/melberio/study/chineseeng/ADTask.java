/*
 * Fetches an ad in three steps that AsyncTask runs in order. getAD starts the task only when
 * HttpConnection reports a connection. doInBackground downloads the JSON on a worker thread and
 * reads it into a Result with Gson. onPostExecute, back on the UI thread, writes a one-link HTML
 * page into the WebView. A null at any step leaves the page the WebView already holds.
 */
package net.melberio.study.chineseeng;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Asks the ad server for one ad off the UI thread and shows it in the main screen's banner
 * (web_ad). Without a network, without an answer, or with an answer that is not an ad, the
 * default banner stays.
 */
public class ADTask extends AsyncTask<Void, Void, Result> {
    private Activity mActivity;
    private HttpConnection mConnection = new HttpConnection();

    public ADTask(Activity activity) {
        mActivity = activity;
    }

    public void getAD() {
        if (mConnection.isConnectingToInternet(mActivity)) {
            // An AsyncTask can be executed only once, so each ad needs a new ADTask.
            execute();
        }
    }

    /**
     * The answer is one ad as a JSON object whose keys are Result's fields.
     */
    @Override
    protected Result doInBackground(Void... params) {
        String json = mConnection.getAD();
        if (json == null)
            return null;
        try {
            return new Gson().fromJson(json, Result.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result == null)
            return;
        WebView wv = (WebView) mActivity.findViewById(R.id.web_ad);
        wv.loadDataWithBaseURL(null, "<html style='margin:0;padding:0;'><body style='margin:0;padding:0;'><a href='"+ result.getAd_url() +"'><img src='"+ result.getImg_url() +"'/></a></body></html>", "text/html", "utf-8", null);
    }
}
