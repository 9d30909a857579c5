package app.image;

import android.net.Uri;
import android.widget.ImageView;

/** Builds one image request for a view; made by {@link t#a(String)}. */
public class x {
  private final t loader;
  private final Uri uri;
  private int placeholderResId;
  private int errorResId;
  private Object tag;

  x(t loader, Uri uri) {
    this.loader = loader;
    this.uri = uri;
  }

  /** Shown while loading, and alone when there is no url. */
  public x b(int placeholderResId) {
    this.placeholderResId = placeholderResId;
    return this;
  }

  /** Shown when loading fails. */
  public x a(int errorResId) {
    this.errorResId = errorResId;
    return this;
  }

  /** Labels the request; kept for the caller, not used to cancel. */
  public x a(Object tag) {
    this.tag = Utils.checkNotNull(tag, "tag == null");
    return this;
  }

  /**
   * Shows the placeholder now and loads in the background; called on the main thread.
   *
   * @param callback told of the outcome on the main thread; may be null. Not called when there
   *     is no url.
   */
  public void a(ImageView target, Callback callback) {
    Utils.checkNotNull(target, "target == null");
    if (placeholderResId != 0) {
      target.setImageResource(placeholderResId);
    }
    if (uri == null) {
      loader.forget(target);
      return;
    }
    loader.enqueue(target, new Request(uri, 0, null, 0, 0, false), errorResId, callback);
  }
}
