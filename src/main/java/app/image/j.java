package app.image;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Fetches image data for a uri. Called off the main thread, so it may block. */
public interface j {
  /**
   * Downloads the data at the uri.
   *
   * @param networkPolicy flags as read by {@link q}.
   * @throws b_2 when the server answers with an error status.
   */
  a_2 a(Uri uri, int networkPolicy) throws IOException;

  /** A successful response. The caller owns and closes the stream. */
  public static class a_2 {
    private final InputStream stream;
    private final boolean fromCache;
    private final long contentLength;

    /** @param contentLength the body length, or -1 when unknown. */
    public a_2(InputStream stream, boolean fromCache, long contentLength) {
      this.stream = stream;
      this.fromCache = fromCache;
      this.contentLength = contentLength;
    }

    public InputStream getInputStream() {
      return stream;
    }

    /** Whether the body came from the disk cache rather than the network. */
    public boolean isFromCache() {
      return fromCache;
    }

    public long getContentLength() {
      return contentLength;
    }
  }

  /** Thrown when the response status is not a success. */
  public static class b_2 extends IOException {
    private final int networkPolicy;
    private final int responseCode;

    public b_2(String message, int networkPolicy, int responseCode) {
      super(message);
      this.networkPolicy = networkPolicy;
      this.responseCode = responseCode;
    }

    public int getNetworkPolicy() {
      return networkPolicy;
    }

    public int getResponseCode() {
      return responseCode;
    }
  }
}
