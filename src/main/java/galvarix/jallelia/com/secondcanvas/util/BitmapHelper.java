/*
 * Produces bitmaps for the app. resizeBitmap draws an existing bitmap into a new ARGB_8888 bitmap
 * of an exact size, and the two getBitmap overloads decode either a file path or a byte array.
 * When both requested dimensions are given, decoding uses a two-pass sampled decode that first
 * reads only the image bounds and then decodes at a reduced sample size; otherwise the image is
 * decoded at full size. An OutOfMemoryError leads to a garbage-collection request and exactly one
 * retry, and any failure ends in a null return instead of a thrown exception.
 */
package galvarix.jallelia.com.secondcanvas.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.Log;

public class BitmapHelper {
  private static final String TAG = BitmapHelper.class.getCanonicalName();
  
  /**
   * Stretches the source to fill width by height exactly, without keeping its aspect ratio. The
   * source is drawn centred on the target's centre in unscaled coordinates, and the canvas matrix
   * then scales about that same centre. For example, a 200x100 source into 100x100 gives scales of
   * 0.5 and 1.0, a pivot of (50,50) and a draw origin of (-50,0); x from -50 to 150 then maps to 0
   * to 100.
   */
  public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
    Bitmap bitmapRes = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  
    float scaleWidth = ((float) width) / bitmap.getWidth();
    float scaleHeight = ((float) height) / bitmap.getHeight();
    float pivotPointX = width / 2.0f;
    float pivotPointY = height / 2.0f;

    Matrix matrix = new Matrix();
    matrix.setScale(scaleWidth, scaleHeight, pivotPointX, pivotPointY);
    Canvas canvas = new Canvas(bitmapRes);
    canvas.setMatrix(matrix);
    // FILTER_BITMAP_FLAG makes the scaled draw filter neighbouring pixels instead of picking the
    // nearest one.
    canvas.drawBitmap(bitmap, pivotPointX - bitmap.getWidth() / 2, pivotPointY - bitmap.getHeight() / 2,
        new Paint(Paint.FILTER_BITMAP_FLAG));
    return bitmapRes;
  }
  
  @Nullable
  public static Bitmap getBitmap(String filePath, Integer reqWidth, Integer reqHeight) {
    Bitmap bitmap = null;
    boolean outOfMemoryError = false;
    
    try {
      if (reqWidth != null && reqHeight != null) {
        bitmap = decodeSampledBitmapFromFile(filePath, reqWidth, reqHeight);
      } else {
        bitmap = BitmapFactory.decodeFile(filePath);
      }
    } catch (OutOfMemoryError e) {
      Log.d(TAG, "OutOfMemoryError: " + e.toString());
      outOfMemoryError = true;
      // Requests a collection before the single retry below, so the second decode may find memory
      // that has been freed.
      System.gc();
      Runtime.getRuntime().gc();
    } catch (Exception e) {
      // Other exceptions are logged and not retried, so bitmap stays null.
      Log.d(TAG, "error", e);
    }

    if (outOfMemoryError) {
      try {
        if (reqWidth != null && reqHeight != null) {
          bitmap = decodeSampledBitmapFromFile(filePath, reqWidth, reqHeight);
        } else {
          bitmap = BitmapFactory.decodeFile(filePath);
        }
      } catch (OutOfMemoryError e) {
        Log.d(TAG, "OutOfMemoryError: " + e.toString());
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
      } catch (Exception e) {
        Log.d(TAG, "error", e);
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }
      }
    }
    
    return bitmap;
  }
  
  @Nullable
  public static Bitmap getBitmap(byte[] data, Integer reqWidth, Integer reqHeight) {
    Bitmap bitmap = null;
    boolean outOfMemoryError = false;
  
    try {
      if (reqWidth != null && reqHeight != null) {
        bitmap = decodeSampledBitmapFromResource(data, reqWidth, reqHeight);
      } else {
        // A null data array throws on data.length; the Exception branch logs it and the method
        // returns null.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      }
    } catch (OutOfMemoryError e) {
      Log.d(TAG, "OutOfMemoryError: " + e.toString());
      outOfMemoryError = true;
      System.gc();
      Runtime.getRuntime().gc();
    } catch (Exception e) {
      Log.d(TAG, "error", e);
    }
  
    if (outOfMemoryError) {
      try {
        if (reqWidth != null && reqHeight != null) {
          bitmap = decodeSampledBitmapFromResource(data, reqWidth, reqHeight);
        } else {
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
      } catch (OutOfMemoryError e) {
        Log.d(TAG, "OutOfMemoryError: " + e.toString());
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
      } catch (Exception e) {
        Log.d(TAG, "error", e);
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }
      }
    }
  
    return bitmap;
  }
  
  
  // First decode with inJustDecodeBounds=true to check dimensions
  private static Bitmap decodeSampledBitmapFromResource(byte[] data, int reqWidth, int reqHeight) {
    Bitmap image;
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // While inJustDecodeBounds is set this returns no bitmap; it only fills options.outWidth and
    // options.outHeight for the sample-size calculation.
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    
    // Calculate inSampleSize
    options.inSampleSize = Helper.calculateInSampleSize(options, reqWidth, reqHeight);
    
    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    // Subsamples by inSampleSize along each axis, so pixel memory shrinks by roughly the square of
    // that factor.
    image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    
    return image;
  }
  
  // First decode with inJustDecodeBounds=true to check dimensions
  private static Bitmap decodeSampledBitmapFromFile (String path, int reqWidth, int reqHeight) {
    Bitmap image;
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    
    // Calculate inSampleSize
    options.inSampleSize = Helper.calculateInSampleSize(options, reqWidth, reqHeight);
    
    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    image = BitmapFactory.decodeFile(path, options);
    
    return image;
  }
}
