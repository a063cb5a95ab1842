/*
 * Base AsyncTask for loading data. It defines the shared result codes and holds HTTP clients and a
 * cache that all instances share. Subclasses supply the real background work; the base
 * doInBackground returns null.
 */
package cn.mellerex.framework.android.data.provider;

import android.content.Context;
import android.os.AsyncTask;

import cn.mellerex.framework.android.utils.ACache;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

/**
 * 数据提供类.
 */
public abstract class MellerexDataProvider<P, S, R> extends AsyncTask<P, S, R> {

    protected final String TAG = getClass().getSimpleName();

    /**
     * 返回码. 成功.
     */
    public static final int RESULT_CODE_SUCCESS = 1;

    /**
     * 返回码. 进度.
     */
    public static final int RESULT_CODE_PROGRESS = 2;

    /**
     * 返回码. 失败.
     */
    public static final int RESULT_CODE_FAIL = -1;

    /**
     * 返回码. 无网络.
     */
    public static final int RESULT_CODE_NO_NETWORK = -2;

    /**
     * 返回码. 无数据.
     */
    public static final int RESULT_CODE_NO_DATA = -3;

    /**
     * 返回码. 服务器异常.
     */
    public static final int RESULT_CODE_SERVER_ERROR = -4;

    /**
     * 返回码. 客户端异常.
     */
    public static final int RESULT_CODE_CLIENT_ERROR = -5;

    /**
     * Durations in seconds: 900 and 60.
     */
    protected final int TIME_FIFTEEN_MIN = 15 * 60;
    protected final int TIME_ONE_MIN = 60;

    /**
     * Static, so every provider shares one client; each constructor call sets its timeout to 30
     * seconds again.
     */
    protected static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    protected static SyncHttpClient syncHttpClient = new SyncHttpClient();

    /**
     * Static, yet each constructor reassigns it through ACache.get using the latest context.
     */
    protected static ACache aCache;
    protected Context context;

    public MellerexDataProvider(Context context) {
        this.context = context;
        asyncHttpClient.setTimeout(30 * 1000);
        aCache = ACache.get(context);
    }

    @Override
    protected R doInBackground(P... params) {
        return null;
    }
}
