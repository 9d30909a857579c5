package com.velnotor.naming.http;

import android.content.Context;

import app.image.t;

import com.velnotor.naming.NamingApplication;

public class PicassoHolder {
    private static PicassoHolder instance;
    private t picasso;
    private PicassoHolder(Context context){
        t.b_2 builder = new t.b_2(context);
        // Image requests go through OkHttpDownloader and its picasso-cache disk cache, not the API
        // client.
        builder.a(new OkHttpDownloader(context));
        picasso = builder.a();
    }

    /**
     * The second null check inside the lock keeps two racing callers from each building an
     * instance.
     */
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

    public t getPicasso () {
        return this.picasso;
    }
}
