package app.image;

/** Told on the main thread how a request made with {@link x} ended. */
public interface Callback {
  void onSuccess();

  void onError();
}
