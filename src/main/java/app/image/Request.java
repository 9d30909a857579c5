package app.image;

import android.graphics.Bitmap;
import android.net.Uri;

/** Immutable description of one image to load. */
public final class Request {
  /** A resource id to load, or 0 to load {@link #uri}. */
  public final int resourceId;
  public final Uri uri;
  /** Preferred decode config, or null for the platform default. */
  public final Bitmap.Config config;
  /** Requested size; zero in both means full size. */
  public final int targetWidth;
  public final int targetHeight;
  /** Whether the whole image must fit inside the target size when sampling. */
  public final boolean centerInside;

  Request(Uri uri, int resourceId, Bitmap.Config config, int targetWidth, int targetHeight,
          boolean centerInside) {
    this.uri = uri;
    this.resourceId = resourceId;
    this.config = config;
    this.targetWidth = targetWidth;
    this.targetHeight = targetHeight;
    this.centerInside = centerInside;
  }

  public boolean hasSize() {
    return targetWidth != 0 || targetHeight != 0;
  }
}
