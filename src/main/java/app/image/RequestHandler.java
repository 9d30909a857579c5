package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.IOException;
import java.io.InputStream;

/** Apps can add custom behavior for loaded objects by subclassing this. */
public abstract class RequestHandler {
  /**
   * Whether or not this {@link RequestHandler} can handles a request with the given {@link Request}.
   */
  public abstract boolean canHandle(Request data);

  /**
   * Loads an image for the given {@link Request}.
   *
   * @param request the data from which the image should be resolved.
   * @param networkPolicy the network policy for this request.
   */
  public abstract Result load(Request request, int networkPolicy) throws IOException;

  /**
   * Handlers that never retry keep the default of zero attempts; override together with
   * shouldRetry and supportsRetry.
   */
  int getRetryCount() {
    return 0;
  }

  boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
    return false;
  }

  boolean supportsRetry() {
    return false;
  }

  /** Data that is returned after loading. */
  public static final class Result {
    private final Picasso.LoadedFrom loadedFrom;
    private final Bitmap bitmap;
    private final InputStream stream;
    private final int flags;

    /** Creates an instance with a decoded Bitmap. */
    public Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      this(Utils.checkNotNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
    }

    /** Creates an instance with a stream of data which will be decoded. */
    public Result(InputStream stream, Picasso.LoadedFrom loadedFrom) {
      this(null, Utils.checkNotNull(stream, "stream == null"), loadedFrom, 0);
    }

    Result(Bitmap bitmap, InputStream stream, Picasso.LoadedFrom loadedFrom, int exifOrientation) {
      // Exactly one of bitmap or stream must be non-null; passing both or neither throws
      // AssertionError.
      if ((bitmap != null) == (stream != null)) {
        throw new AssertionError();
      }
      this.bitmap = bitmap;
      this.stream = stream;
      this.loadedFrom = Utils.checkNotNull(loadedFrom, "loadedFrom == null");
      // Stores the EXIF orientation; both public constructors always pass 0.
      this.flags = exifOrientation;
    }

    /** Returns a decoded Bitmap if this result was constructed with one. */
    public Bitmap getBitmap() {
      return bitmap;
    }

    /** Returns a InputStream that <b>must</b> be decoded if this result doesn't contain a Bitmap. */
    public InputStream getStream() {
      return stream;
    }

    public Picasso.LoadedFrom getLoadedFrom() {
      return loadedFrom;
    }

    int getFlags() {
      return flags;
    }
  }

  /**
   * Null options means no size or config was asked for, so no bounds-only pass is needed.
   */
  static boolean isJustDecodeBounds(BitmapFactory.Options options) {
    return options != null && options.inJustDecodeBounds;
  }

  /**
   * Returns null when the request has neither a target size nor a config, so decoding uses
   * platform defaults. With a size, the first decode reads only bounds.
   */
  static BitmapFactory.Options createOptions(Request data) {
    final boolean justBounds = data.hasSize();
    final boolean hasConfig = data.config != null;
    BitmapFactory.Options options = null;
    if (justBounds || hasConfig) {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = justBounds;
      if (hasConfig) {
        options.inPreferredConfig = data.config;
      }
    }
    return options;
  }

  static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options,
                                    Request request) {
    calculateSampling(reqWidth, reqHeight, options.outWidth, options.outHeight, options, request);
  }

  /**
   * Picks an integer downscale factor. Example: a 4000x3000 source with a 1000x1000 request gives
   * heightRatio 3 and widthRatio 4. centerInside takes 4, otherwise 3. If the image already fits,
   * the factor stays 1.
   */
  static void calculateSampling(int reqWidth, int reqHeight, int width, int height,
                                BitmapFactory.Options options, Request request) {
    int sampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      // A zero requested dimension means only the other dimension constrains the scale.
      if (reqHeight == 0) {
        sampleSize = (int) Math.floor((float) width / (float) reqWidth);
      } else if (reqWidth == 0) {
        sampleSize = (int) Math.floor((float) height / (float) reqHeight);
      } else {
        final int heightRatio = (int) Math.floor((float) height / (float) reqHeight);
        final int widthRatio = (int) Math.floor((float) width / (float) reqWidth);
        sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
      }
    }
    options.inSampleSize = sampleSize;
    // Clears the bounds-only flag so the next decode returns pixels.
    options.inJustDecodeBounds = false;
  }
}
