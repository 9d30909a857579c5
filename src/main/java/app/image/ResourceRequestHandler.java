/*
 * Decodes an Android drawable resource into a bitmap for requests that carry a non-zero resource
 * id or an android.resource URI. load looks up the Resources and id through Utils, decodes the
 * resource, and marks the Result as loaded from DISK. When the request has a target size, decoding
 * takes two passes so the image can be downsampled.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.io.FileNotFoundException;

class ResourceRequestHandler extends RequestHandler {
  private final Context context;

  ResourceRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandle(Request data) {
    if (data.resourceId != 0) {
      return true;
    }
    return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme());
  }

  @Override public Result load(Request request, int networkPolicy) throws FileNotFoundException {
    Resources res = Utils.getResources(context, request);
    int id = Utils.getResourceId(res, request);
    return new Result(decodeResource(res, id, request), Picasso.LoadedFrom.DISK);
  }

  private static Bitmap decodeResource(Resources resources, int id, Request data) {
    final BitmapFactory.Options options = createOptions(data);
    // The first decode only fills options.outWidth and outHeight. calculateInSampleSize then sets
    // inSampleSize and clears inJustDecodeBounds, so the second decode returns real pixels.
    if (isJustDecodeBounds(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}
