package app.image;

/**
 * Network policy flags. Zero means no flags: read and write the disk cache as the response
 * headers allow.
 */
public final class q {
  /** Skip the disk cache when reading. */
  static final int NO_CACHE = 1;
  /** Do not write the response to the disk cache. */
  static final int NO_STORE = 1 << 1;
  /** Answer from the disk cache only, never the network. */
  static final int OFFLINE = 1 << 2;

  private q() {
  }

  /** Whether the policy asks for cached data only. */
  public static boolean a(int networkPolicy) {
    return (networkPolicy & OFFLINE) != 0;
  }

  /** Whether the disk cache may be read. */
  public static boolean b(int networkPolicy) {
    return (networkPolicy & NO_CACHE) == 0;
  }

  /** Whether the disk cache may be written. */
  public static boolean c(int networkPolicy) {
    return (networkPolicy & NO_STORE) == 0;
  }
}
