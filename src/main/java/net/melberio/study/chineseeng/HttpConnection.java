/*
 * Posts form data to a fixed host with OkHttp and returns the response body as a string. post
 * tries up to RETRY_COUNT times, pausing one second after each non-200 reply. It returns at once
 * on the first exception, and returns null when no attempt produced a body. Requests run
 * synchronously through execute, so callers are blocked until post returns. isConnectingToInternet
 * reports whether the device has an active, connected network.
 */
package net.melberio.study.chineseeng;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnection {
    /**
     * One client is created per instance and reused for all of its requests.
     */
    private OkHttpClient mClient;
    private final String HOST_URL = "http://ad.host.example/";
    private final int RETRY_COUNT = 5;

    public HttpConnection() {
        mClient = new OkHttpClient();
    }

    /**
     * 檢查網路
     *
     * @param activity 呼叫此方法的 Activity
     */
    public boolean isConnectingToInternet(Activity activity) {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                // A null NetworkInfo means there is no active network, and the method then returns
                // false.
                return info.isConnected();
            }
        }
        return false;
    }


    /**
     * 取得廣告資料
     */
    public String getAD() {
        String url = HOST_URL + "getad.ashx";

        // The form sends a single field "p" with the value "2".
        FormBody formBody = new FormBody.Builder()
                .add("p", "2")
                .build();

        return post(url, formBody);
    }

    /**
     * @param url      網址
     * @param formBody 送出資料
     */
    public String post(String url, FormBody formBody) {
        String strResult = null;
        try {
            for (int i = 0; i < RETRY_COUNT; i++) {
                try {
                    Request request = new Request.Builder().url(url)
                            .post(formBody)
                            .build();

                    Response response = mClient.newCall(request).execute();

                    // A 200 reply's body is read into the result. Any other status closes the
                    // response to free the connection and leaves the result null.
                    if (response.code() == 200) {
                        strResult = response.body().string();
                    } else
                        response.close();

                    // A null result leads to a one-second pause and another try, including after
                    // the last attempt. Five non-200 replies mean five requests, five pauses and a
                    // null return.
                    if (strResult != null) {
                        break;
                    } else
                        Thread.sleep(1000);
                } catch (IOException e) {
                    // Any exception ends the retries at once and returns whatever strResult holds
                    // at that point.
                    e.printStackTrace();
                    return strResult;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return strResult;
                } catch (Exception e) {
                    e.printStackTrace();
                    return strResult;
                }
            }
        } catch (Throwable e) {
        }
        return strResult;
    }
}
