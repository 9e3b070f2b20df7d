package app.wallpaper.util;

import com.albelio.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public final class WallpaperApi {

    /**
     * One client for the whole app, so all requests share its connection pool and threads.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * GETs the path under the server's base address; the handler answers on the calling thread.
     */
    public static RequestHandle request(String path, RequestParams params, ResponseHandlerInterface handler) {
        return client.get(MyApplication.baseUrl + path, params, handler);
    }
}
