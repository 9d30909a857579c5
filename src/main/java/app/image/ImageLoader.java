package app.image;

/** Holds the types shared by the loader classes. */
public final class ImageLoader {
  private ImageLoader() {
  }

  /** Where an image came from. */
  public enum LoadedFrom {
    MEMORY,
    DISK,
    NETWORK
  }
}
