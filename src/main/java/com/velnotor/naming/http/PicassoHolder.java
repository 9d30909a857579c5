/*
 * Lazily builds one Picasso instance whose downloader is OkHttpDownloader, so images go through
 * that class's own client and disk cache rather than OkHttpManager's. getInstance checks for null
 * again inside the class lock, so concurrent first calls that reach the lock in turn still build
 * only one holder.
 */
package com.velnotor.naming.http;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.velnotor.naming.NamingApplication;

public class PicassoHolder {
    private static PicassoHolder instance;
    private Picasso picasso;
    private PicassoHolder(Context context){
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new OkHttpDownloader(context));
        picasso = builder.build();
    }

    public static PicassoHolder getInstance () {
        if (instance == null) {
            synchronized (PicassoHolder.class) {
                if (instance == null) {
                    instance = new PicassoHolder(NamingApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public Picasso getPicasso () {
        return this.picasso;
    }
}
