/*
 * Helpers that load a Picasso Request's Android resource. getResources picks the Resources object:
 * the app's own, or that of another installed package. getResourceId then resolves the id within
 * it. Call getResources first and pass its result to getResourceId, so that a type/name lookup
 * searches the package that owns the uri. Every missing package, path or id ends in
 * FileNotFoundException, so callers handle a single exception type.
 */
package app.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.squareup.picasso.Request;

import java.io.FileNotFoundException;
import java.util.List;

final class Utils {
  private Utils() {
  }

  /**
   * Returns value, so the check can wrap an argument inline.
   */
  static <T> T checkNotNull(T value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }

  /**
   * The context's resources, or those of the package named as the authority of an
   * android.resource uri.
   */
  static Resources getResources(Context context, Request data) throws FileNotFoundException {
    // A resourceId of 0 counts as unset; with an id, or without a uri, the app's own resources are
    // used.
    if (data.resourceId != 0 || data.uri == null) {
      return context.getResources();
    }
    String pkg = data.uri.getAuthority();
    if (pkg == null) {
      throw new FileNotFoundException("No package provided: " + data.uri);
    }
    if (pkg.equals(context.getPackageName())) {
      return context.getResources();
    }
    try {
      return context.getPackageManager().getResourcesForApplication(pkg);
    } catch (PackageManager.NameNotFoundException e) {
      throw new FileNotFoundException("Unable to obtain resources for package: " + data.uri);
    }
  }

  /**
   * The request's resource id, else the id in an android.resource uri. The path is either a
   * numeric id ("/123") or a type and name ("/drawable/icon").
   */
  static int getResourceId(Resources resources, Request data) throws FileNotFoundException {
    if (data.resourceId != 0) {
      return data.resourceId;
    }
    Uri uri = data.uri;
    String pkg = uri == null ? null : uri.getAuthority();
    if (pkg == null) {
      throw new FileNotFoundException("No package provided: " + uri);
    }
    List<String> segments = uri.getPathSegments();
    int id = 0;
    // Example: "/123" parses to 123, and "/drawable/icon" becomes getIdentifier("icon",
    // "drawable", pkg); zero or three segments leave id at 0.
    if (segments.size() == 1) {
      try {
        id = Integer.parseInt(segments.get(0));
      } catch (NumberFormatException e) {
        throw new FileNotFoundException("Last path segment is not a resource ID: " + uri);
      }
    } else if (segments.size() == 2) {
      id = resources.getIdentifier(segments.get(1), segments.get(0), pkg);
    }
    // getIdentifier returns 0 for an unknown name, so an unresolved lookup on either path ends
    // here.
    if (id == 0) {
      throw new FileNotFoundException("No resource found for: " + uri);
    }
    return id;
  }
}
