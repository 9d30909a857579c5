/*
 * The constructors chain from a Context to a cache directory, then to a size derived from that
 * directory's filesystem, then to an OkHttpClient with a Cache. The final constructor stores the
 * client as the call factory and keeps its cache for shutdown. load maps Picasso's network-policy
 * flags onto an OkHttp CacheControl before running the call.
 */
package com.velnotor.naming.http;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Fetches a URI synchronously through OkHttp with its own disk cache. A status of 300 or higher is
 * thrown as Downloader.ResponseException.
 */
public final class OkHttpDownloader  implements Downloader {
    private final Call.Factory callFactory;
    private final Cache cache;

    public OkHttpDownloader(Context context) {
        this(createCacheDir(context));
    }

    private static File createCacheDir(Context context) {
        // The cache lives in picasso-cache under the app cache directory, which is created when it
        // does not exist yet.
        File cache = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cache.exists()) {
            cache.mkdirs();
        }

        return cache;
    }

    public OkHttpDownloader(final File cacheDir) {
        this(cacheDir, calculateDiskCacheSize(cacheDir));
    }

    public OkHttpDownloader(final File cacheDir, final long maxSize) {
        this(OkHttpDownloader.createClient(cacheDir, maxSize));
    }

    /**
     * A client passed in directly may have no cache; then cache is null and shutdown does nothing.
     */
    public OkHttpDownloader(final OkHttpClient client) {
        this.callFactory = client;
        this.cache = client.cache();
    }

    // 2% of the disk, kept between 5 MB and 50 MB
    private static long calculateDiskCacheSize(File dir) {
        // The 5 MB default stays in place if StatFs rejects the path. A 1 GB filesystem gives
        // 1073741824 / 50, about 21.5 MB, which is within the bounds; a 100 MB filesystem gives
        // about 2 MB, which is raised to 5 MB.
        long size = 5242880L;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // The block count is cast to long before multiplying so that large filesystems do not
            // overflow int arithmetic.
            size = (long) statFs.getBlockCount() * statFs.getBlockSize() / 50L;
        } catch (IllegalArgumentException ignored) {
        }

        return Math.max(Math.min(size, 52428800L), 5242880L);
    }

    private static OkHttpClient createClient(File cacheDir, long maxSize) {
        return new OkHttpClient.Builder().cache(new Cache(cacheDir, maxSize)).build();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException{
        CacheControl cacheControl = null;
        // A policy of 0 means no flags are set, so the request follows OkHttp's normal cache
        // rules.
        if(networkPolicy != 0) {
            if(NetworkPolicy.isOfflineOnly(networkPolicy)) {
                // With FORCE_CACHE, OkHttp answers 504 when nothing is cached, and the status
                // check below turns that into a ResponseException.
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                // NO_CACHE skips the cache on read; NO_STORE keeps the response out of it.
                if(!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }

                if(!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }

                cacheControl = builder.build();
            }
        }

        Request.Builder builder1 = new Request.Builder().url(uri.toString());
        if(cacheControl != null) {
            builder1.cacheControl(cacheControl);
        }

        Call call = this.callFactory.newCall(builder1.build());
        okhttp3.Response response = call.execute();
        int responseCode = response.code();
        if(responseCode >= 300) {
            // The body is closed before throwing so the connection is released.
            response.body().close();
            throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        } else {
            // cacheResponse is non-null when the disk cache supplied the response, fully or after
            // conditional validation.
            boolean fromCache = response.cacheResponse() != null;
            ResponseBody responseBody = response.body();
            // The body stream is left open for the caller to read; contentLength is -1 when the
            // server gives no length.
            return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
        }
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                // An IOException from closing the cache is ignored, so shutdown never throws.
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
