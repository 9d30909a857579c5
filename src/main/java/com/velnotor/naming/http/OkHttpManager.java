/*
 * Holds one OkHttpClient for the app's API calls, with 15-second connect, write and read timeouts,
 * connection retry, the TLS socket factory and hostname verifier from SslUtils, and a disk cache
 * in okhttpcache under the app cache directory. getInstance builds the client lazily from
 * NamingApplication's context. get and postJson only build a request and enqueue it, so results
 * arrive asynchronously through the caller's Callback.
 */
package com.velnotor.naming.http;

import android.content.Context;

import com.velnotor.naming.NamingApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpManager {
    private static OkHttpManager instance;
    private Context context;
    private final OkHttpClient client;
    private OkHttpManager(Context context){
        this.context = context;
        final String filename="okhttpcache";
        String cacheDir=this.context.getCacheDir().getPath() + "/" + filename;
        File file = new File(cacheDir);
        // The cache limit is 20 * 1024 * 1024 = 20971520 bytes, separate from the cache that
        // OkHttpDownloader uses for images.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(SslUtils.createSocketFactory())
                .hostnameVerifier(SslUtils.createHostnameVerifier())
                .cache(new Cache(file, 20 * 1024 * 1024))
                .build();
    }
    public static OkHttpManager getInstance(){
        if (instance==null) {
            synchronized (OkHttpManager.class){
                instance=new OkHttpManager(NamingApplication.getAppContext());
            }
        }
        return instance;
    }

    public void get(String url, Callback responseCallback){
        Request.Builder builder = new Request.Builder()
                .url(url);
        builder.method("GET",null);
        Request request=builder.build();
        client.newCall(request).enqueue(responseCallback);
    }

    public static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown; charset=utf-8");

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM
            = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public void postJson(String url, String json, Callback callback){
        // The string is encoded with the charset named in the media type, here UTF-8, and sent as
        // a POST body.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE,json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
