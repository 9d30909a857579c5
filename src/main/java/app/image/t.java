package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Loads images into views: no memory cache, decoding on a small background pool. */
public class t {
  private final List<RequestHandler> handlers = new ArrayList<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
    @Override public Thread newThread(Runnable r) {
      Thread thread = new Thread(r, "image-loader");
      thread.setDaemon(true);
      return thread;
    }
  });
  /** The latest request per view. Touched on the main thread only. */
  private final Map<ImageView, Request> latest = new WeakHashMap<>();

  t(Context context, j downloader) {
    handlers.add(new ResourceRequestHandler(context));
    if (downloader != null) {
      handlers.add(new NetworkRequestHandler(downloader));
    }
  }

  /** Starts a request for the url. A null or empty url only shows the placeholder. */
  public x a(String url) {
    if (url == null || url.trim().length() == 0) {
      return new x(this, null);
    }
    return new x(this, Uri.parse(url));
  }

  /** Marks the view as showing no pending request, so older results are dropped. */
  void forget(ImageView target) {
    latest.remove(target);
  }

  /** Loads off the main thread and reports back on it unless the view got a newer request. */
  void enqueue(ImageView target, final Request request, final int errorResId,
               final Callback callback) {
    latest.put(target, request);
    final WeakReference<ImageView> ref = new WeakReference<>(target);
    executor.execute(new Runnable() {
      @Override public void run() {
        Bitmap bitmap = null;
        try {
          bitmap = load(request);
        } catch (Exception | OutOfMemoryError e) {
          // Any failure is reported as an error below.
        }
        final Bitmap result = bitmap;
        mainHandler.post(new Runnable() {
          @Override public void run() {
            deliver(ref.get(), request, result, errorResId, callback);
          }
        });
      }
    });
  }

  private void deliver(ImageView view, Request request, Bitmap bitmap, int errorResId,
                       Callback callback) {
    if (view == null || latest.get(view) != request) {
      return; // The view is gone or was given a newer request.
    }
    latest.remove(view);
    if (bitmap != null) {
      view.setImageBitmap(bitmap);
    } else if (errorResId != 0) {
      view.setImageResource(errorResId);
    }
    if (callback != null) {
      if (bitmap != null) {
        callback.onSuccess();
      } else {
        callback.onError();
      }
    }
  }

  private Bitmap load(Request request) throws IOException {
    for (RequestHandler handler : handlers) {
      if (handler.canHandle(request)) {
        RequestHandler.Result result = handler.load(request, 0);
        if (result != null) {
          Bitmap bitmap = result.getBitmap();
          return bitmap != null ? bitmap : decode(result.getStream(), request);
        }
      }
    }
    throw new IOException("No handler for " + request.uri);
  }

  /** Reads the whole stream, then decodes it, in two passes when a size is set. */
  private static Bitmap decode(InputStream stream, Request request) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      byte[] buffer = new byte[8192];
      for (int n; (n = stream.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
    } finally {
      stream.close();
    }
    byte[] data = out.toByteArray();
    BitmapFactory.Options options = RequestHandler.createOptions(request);
    if (RequestHandler.isJustDecodeBounds(options)) {
      BitmapFactory.decodeByteArray(data, 0, data.length, options);
      RequestHandler.calculateInSampleSize(request.targetWidth, request.targetHeight, options,
          request);
    }
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    if (bitmap == null) {
      throw new IOException("Failed to decode " + request.uri);
    }
    return bitmap;
  }

  /** Fetches http and https uris through the downloader. */
  private static final class NetworkRequestHandler extends RequestHandler {
    private final j downloader;

    NetworkRequestHandler(j downloader) {
      this.downloader = downloader;
    }

    @Override public boolean canHandle(Request data) {
      String scheme = data.uri == null ? null : data.uri.getScheme();
      return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override public Result load(Request request, int networkPolicy) throws IOException {
      j.a_2 response = downloader.a(request.uri, networkPolicy);
      if (response == null || response.getInputStream() == null) {
        throw new IOException("No data for " + request.uri);
      }
      return new Result(response.getInputStream(), response.isFromCache()
          ? ImageLoader.LoadedFrom.DISK : ImageLoader.LoadedFrom.NETWORK);
    }
  }

  /** Builds a {@link t}. */
  public static class b_2 {
    private final Context context;
    private j downloader;

    public b_2(Context context) {
      Utils.checkNotNull(context, "context == null");
      Context app = context.getApplicationContext();
      this.context = app != null ? app : context;
    }

    /** Sets the downloader for http and https uris. */
    public b_2 a(j downloader) {
      this.downloader = Utils.checkNotNull(downloader, "downloader == null");
      return this;
    }

    /** Without a downloader only android.resource uris load. */
    public t a() {
      return new t(context, downloader);
    }
  }
}
