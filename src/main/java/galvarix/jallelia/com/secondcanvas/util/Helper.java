package galvarix.jallelia.com.secondcanvas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.activities.ViewerDetailActivity;
import galvarix.jallelia.com.secondcanvas.broadcastreceivers.SCEventBroadcastReceiver;
import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.Dimension;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.SCConfiguration;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCPhoto3D;
import galvarix.jallelia.com.secondcanvas.pojo.params.IndexDownloadParameter;

/**
 * Static helpers shared by the viewer: matrix geometry, tile indexes and keys, bitmap decoding,
 * cache files, intents and screen sizes.
 */
public class Helper {
  private static final String TAG = Helper.class.getCanonicalName();

  private static final String ASSETS_PREFIX = "file:///android_asset/";

  /**
   * Share of the real screen the info panel ("ficha") takes: its width in landscape (600 of 1920
   * px) and its height in portrait (700 of 1920 px), as in the RecordActivity comments.
   */
  private static final float FICHA_INFO_LANDSCAPE_WIDTH_RATIO = 600f / 1920f;
  private static final float FICHA_INFO_PORTRAIT_HEIGHT_RATIO = 700f / 1920f;

  /**
   * Authority of the FileProvider declared in the manifest for the shared screenshot.
   */
  private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

  // region Matrix and board geometry

  /**
   * Rounds half up to the given number of decimals. Example: Round(0.0005f, 3) gives 0.001 and
   * Round(0.0004f, 3) gives 0.
   */
  public static float Round(float d, int decimalPlace) {
    BigDecimal bd = new BigDecimal(String.valueOf(d));
    bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
    return bd.floatValue();
  }

  public static double log(double x, double base) {
    return Math.log(x) / Math.log(base);
  }

  /**
   * Uniform zoom of the matrix. The gigapixel matrices also rotate about the view centre, so the
   * length of the first column is used: at 90 degrees MSCALE_X is 0 but the scale is not.
   */
  public static float getScaleFactor(Matrix matrix) {
    float[] values = new float[9];
    matrix.getValues(values);
    return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
        + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
  }

  /**
   * Where the picture's (0,0) lies in the view before the rotation is applied, so that a matrix
   * rebuilt as translate(origin), scale(getScaleFactor) about origin and rotate about the view
   * centre gives the same matrix back. Without rotation this is (MTRANS_X, MTRANS_Y). The board's
   * position on screen is not added. Always a new PointF, callers change it.
   */
  public static PointF getOriginPoint(Matrix matrix, View board) {
    float[] values = new float[9];
    matrix.getValues(values);
    float degrees = (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    if (degrees != 0) {
      Matrix unrotated = new Matrix(matrix);
      // The same integer halves of the view size the rotations are made about.
      unrotated.postRotate(-degrees, board.getWidth() / 2, board.getHeight() / 2);
      unrotated.getValues(values);
    }
    return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
  }

  /**
   * Smallest picture ("real") coordinates seen in the view: {minX, minY}. With a rotated matrix
   * they come from all four corners of the view.
   */
  public static float[] getMinCoordsReales(Matrix matrix, View board) {
    RectF real = getVisibleRectReal(matrix, board);
    return new float[]{real.left, real.top};
  }

  /**
   * Largest picture coordinates seen in the view: {maxX, maxY}.
   */
  public static float[] getMaxCoordsReales(Matrix matrix, View board) {
    RectF real = getVisibleRectReal(matrix, board);
    return new float[]{real.right, real.bottom};
  }

  private static RectF getVisibleRectReal(Matrix matrix, View board) {
    RectF visible = new RectF(0, 0, board.getWidth(), board.getHeight());
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    // mapRect maps the four corners and keeps their bounds.
    inverse.mapRect(visible);
    return visible;
  }

  /**
   * True when the picture, at the board's current scale and with its left edge at finalOrigin.x
   * (screen coordinates), leaves the same space on both sides of the board's width without the
   * right padding. Half a pixel either way still counts as centred.
   */
  public static boolean isHorizontalCentered(IGigapixelBoard board, PointF finalOrigin, int[] boardLocation) {
    float width = board.getWidthPicture() * board.getScaleFactor();
    float spaceLeft = finalOrigin.x - boardLocation[0];
    float spaceRight = board.getWidth() - board.getCustomPaddingRight() - spaceLeft - width;
    return Round(spaceLeft - spaceRight, 0) == 0;
  }

  /**
   * Same as isHorizontalCentered for the height without the bottom padding.
   */
  public static boolean isVerticalCentered(IGigapixelBoard board, PointF finalOrigin, int[] boardLocation) {
    float height = board.getHeightPicture() * board.getScaleFactor();
    float spaceTop = finalOrigin.y - boardLocation[1];
    float spaceBottom = board.getHeight() - board.getCustomPaddingBottom() - spaceTop - height;
    return Round(spaceTop - spaceBottom, 0) == 0;
  }

  // endregion

  // region Tiles

  /**
   * Key of a tile in its level's map. Level, x and y are packed without overlap (5, 13 and 13
   * bits: 8192 tiles a side), so two tiles of one mode never share a key. The mode's hash is
   * spread before it is mixed in, so modes whose hashes differ by little (urls that differ in one
   * character) do not land on each other's neighbours.
   */
  public static int getKeyGraphics(int level, int x, int y, int modeHash) {
    int tile = (level << 26) | ((x & 0x1FFF) << 13) | (y & 0x1FFF);
    int mode = modeHash * 0x9E3779B1;
    return tile ^ mode ^ (mode >>> 16);
  }

  public static int getKeyGraphics(Tile tile) {
    return getKeyGraphics(tile.getDeep(), tile.getX(), tile.getY(), tile.getMode().hashCode());
  }

  /**
   * Inclusive tile index ranges {xMin, yMin, xMax, yMax} of the level that cover the rectangle,
   * with the picture's origin and scale in the same coordinates. A tile of level L is
   * sizeScale(scale, L) pixels wide there. All -1 when the rectangle misses the picture.
   */
  public static int[] getIndexToDownload(IndexDownloadParameter parameter) {
    GigapixelData gigapixelData = parameter.getGigapixelData();
    int level = parameter.getCurrentLevel();
    RectF rect = parameter.getRectPosition();
    PointF origin = parameter.getOriginPoint();
    double tileSize = gigapixelData.sizeScale(parameter.getCurrentScale(), level);
    Dimension images = gigapixelData.imagesForLevel(level);
    if (tileSize <= 0) {
      return new int[]{-1, -1, -1, -1};
    }

    int xMin = (int) Math.max(0, Math.floor((rect.left - origin.x) / tileSize));
    int yMin = (int) Math.max(0, Math.floor((rect.top - origin.y) / tileSize));
    int xMax = (int) Math.min(images.getX() - 1, Math.ceil((rect.right - origin.x) / tileSize) - 1);
    int yMax = (int) Math.min(images.getY() - 1, Math.ceil((rect.bottom - origin.y) / tileSize) - 1);

    if (xMin > xMax || yMin > yMax) {
      return new int[]{-1, -1, -1, -1};
    }
    return new int[]{xMin, yMin, xMax, yMax};
  }

  /**
   * Screen density as a whole multiplier, at least 1, for GigapixelData.getMaxScale: an xhdpi
   * screen (2.0) may zoom twice past the last level.
   */
  public static int getScaleDevice(float density) {
    return Math.max(1, Math.round(density));
  }

  // endregion

  // region Bitmaps

  /**
   * Largest power of two that keeps both sides at or above the requested size. Example: 4000x3000
   * for 1000x1000 gives 2, since 4 would leave 750 rows.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;
      while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  }

  public static Bitmap getBitmapFromAssets(Context context, String path) {
    return getBitmapFromAssets(context, path, null, null);
  }

  /**
   * The path may carry the file:///android_asset/ prefix or not. Null when the asset is missing
   * or does not decode, so the caller downloads it.
   */
  public static Bitmap getBitmapFromAssets(Context context, String path, Integer reqWidth, Integer reqHeight) {
    if (path.startsWith(ASSETS_PREFIX)) {
      path = path.substring(ASSETS_PREFIX.length());
    }
    InputStream input = null;
    try {
      input = context.getAssets().open(path);
      return BitmapHelper.getBitmap(readBytes(input), reqWidth, reqHeight);
    } catch (IOException e) {
      Log.d(TAG, "Asset not found: " + path);
      return null;
    } finally {
      closeQuietly(input);
    }
  }

  public static Bitmap getBitmapFromSD(File file) {
    return getBitmapFromSD(file, null, null);
  }

  /**
   * Null when the file is missing or does not decode.
   */
  public static Bitmap getBitmapFromSD(File file, Integer reqWidth, Integer reqHeight) {
    if (file == null || !file.exists()) {
      return null;
    }
    return BitmapHelper.getBitmap(file.getAbsolutePath(), reqWidth, reqHeight);
  }

  /**
   * Looks for a saved copy under either name, first in the general cache and then in the selected
   * artwork's cache, and returns the first that decodes. fileName is the name the caller saved
   * under (for thumbnails it may be the url's hash); folderName is the url's own file name
   * (getFileNameFromURL), the name the unzipped offline content and the 3D frames use.
   */
  public static Bitmap getBitmapEveryWhere(Context context, String folderName, String fileName, Integer reqWidth, Integer reqHeight) {
    String[] names = TextUtils.equals(folderName, fileName) ? new String[]{fileName} : new String[]{fileName, folderName};
    for (String name : names) {
      if (TextUtils.isEmpty(name)) {
        continue;
      }
      String[] paths = {CacheHelper.getGeneralCacheFileName(context, name), ExhibitionProject.getArtworkLocalPathFromFilename(name)};
      for (String path : paths) {
        if (!TextUtils.isEmpty(path)) {
          Bitmap bitmap = getBitmapFromSD(new File(path), reqWidth, reqHeight);
          if (bitmap != null) {
            return bitmap;
          }
        }
      }
    }
    return null;
  }

  /**
   * Draws the view as it is now into a new bitmap of its size. Null while it has no size.
   */
  public static Bitmap loadBitmapFromView(View view) {
    if (view.getWidth() <= 0 || view.getHeight() <= 0) {
      return null;
    }
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  // endregion

  // region Files and cache

  /**
   * Writes the downloaded bytes where the next run reads them: the selected artwork's cache under
   * the url's file name. Nothing is written when no artwork is selected.
   */
  public static void saveFiletoArtworkCacheDir(byte[] data, String url) {
    String path = ExhibitionProject.getArtworkLocalPathFromUrl(url);
    if (!TextUtils.isEmpty(path)) {
      writeFile(new File(path), data);
    }
  }

  /**
   * Removes the copy saved by saveFiletoArtworkCacheDir, so it is downloaded again next time.
   */
  public static void deleteBitmap(Context context, String url) {
    String path = ExhibitionProject.getArtworkLocalPathFromUrl(url);
    if (!TextUtils.isEmpty(path)) {
      new File(path).delete();
    }
  }

  /**
   * Does nothing when the context is gone.
   */
  public static void saveFileNametoGeneralCacheDir(Context context, byte[] data, String fileName) {
    if (context != null) {
      writeFile(new File(CacheHelper.getGeneralCacheFileName(context, fileName)), data);
    }
  }

  /**
   * Null when the context is gone or the file has not been saved.
   */
  public static byte[] getFileFromGeneralCacheDir(Context context, String fileName) {
    if (context == null) {
      return null;
    }
    File file = new File(CacheHelper.getGeneralCacheFileName(context, fileName));
    if (!file.exists()) {
      return null;
    }
    try {
      return readBytesFromFile(file);
    } catch (IOException e) {
      Log.d(TAG, "error", e);
      return null;
    }
  }

  /**
   * Saves into getPathFileExt. False when the context is gone or the write fails.
   */
  public static boolean saveFileNametoSDExt(Context context, byte[] data, String fileName) {
    String path = getPathFileExt(context);
    return path != null && writeFile(new File(path, fileName), data);
  }

  /**
   * The app's folder on external storage, or its internal files folder when there is none. Both
   * are shared through the FileProvider (xml/helper_file_paths). Null without a context.
   */
  public static String getPathFileExt(Context context) {
    if (context == null) {
      return null;
    }
    File dir = context.getExternalFilesDir(null);
    if (dir == null) {
      dir = context.getFilesDir();
    }
    return dir.getAbsolutePath();
  }

  public static void deleteFileExt(Context context, String fileName) {
    String path = getPathFileExt(context);
    if (path != null) {
      new File(path, fileName).delete();
    }
  }

  public static byte[] readBytesFromFile(File file) throws IOException {
    InputStream input = new FileInputStream(file);
    try {
      return readBytes(input);
    } finally {
      closeQuietly(input);
    }
  }

  /**
   * Extracts every entry under targetDir, creating folders and replacing existing files.
   */
  public static void unzipFile(File zipFile, File targetDir) throws IOException {
    // ZipFile reads the central directory, so a file that is no zip at all fails here instead of
    // giving no entries.
    ZipFile zip = new ZipFile(zipFile);
    try {
      byte[] buffer = new byte[8192];
      String targetRoot = targetDir.getCanonicalPath();
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
        ZipEntry entry = entries.nextElement();
        File file = new File(targetDir, entry.getName());
        String canonical = file.getCanonicalPath();
        if (!canonical.equals(targetRoot) && !canonical.startsWith(targetRoot + File.separator)) {
          throw new IOException("Zip entry outside target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
          file.mkdirs();
          continue;
        }
        file.getParentFile().mkdirs();
        InputStream input = zip.getInputStream(entry);
        OutputStream output = new FileOutputStream(file);
        try {
          int count;
          while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
          }
        } finally {
          output.close();
          input.close();
        }
      }
    } finally {
      zip.close();
    }
  }

  /**
   * GET of the url saved to localPath. True only for HTTP 200 with the whole body written; any
   * partial file is removed.
   */
  public static boolean downloadAndSaveFileToPath(String url, String localPath) {
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
      return false;
    }
    File file = new File(localPath);
    HttpURLConnection connection = null;
    InputStream input = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(Constants.CONNECT_TIMEOUT_MILIS);
      connection.setReadTimeout(Constants.SOCKET_TIMEOUT_MILIS);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        Log.d(TAG, "Server returned HTTP " + connection.getResponseCode() + " for " + url);
        return false;
      }
      input = connection.getInputStream();
      return writeFile(file, readBytes(input));
    } catch (IOException e) {
      Log.d(TAG, "Download failed: " + url, e);
      file.delete();
      return false;
    } finally {
      closeQuietly(input);
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Bytes free on the internal data partition.
   */
  public static long getFreeInternalMemory() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    return stat.getAvailableBytes();
  }

  public static int getNumberOfCores() {
    return Runtime.getRuntime().availableProcessors();
  }

  /**
   * The url's last path segment, the name its cached copy gets: ".../frames/obra_3.jpg" gives
   * "obra_3.jpg". The same url gives the same name on tablets and phones, and the frame cleanup in
   * RecordActivityPresenterImpl deletes exactly Pattern + i + SUFIX_URL_MODELO + ".jpg", so
   * neither isTablet (null for the video thumbnails) nor keepExtension (always true) changes the name.
   */
  public static String getFileNameFromURL(Context context, Boolean isTablet, String url, boolean keepExtension) {
    return url.substring(url.lastIndexOf('/') + 1);
  }

  /**
   * The JSON gives absolute urls for every image, and they are used as they are. A bare name has
   * no known base url in the app, so it is also returned unchanged; its download then fails and
   * the placeholder stays.
   */
  public static String makeURLImagen(Context context, String imageName, boolean isTablet) {
    return imageName;
  }

  /**
   * Urls of the 3D object's frames (Url + Pattern + i + SUFIX_URL_MODELO + ".jpg") that are not
   * yet in the general cache, where FichaLoaderModelFragment saves them.
   */
  public static ArrayList<String> getUrlsToDownload(Context context, SCPhoto3D photo3D) {
    ArrayList<String> urls = new ArrayList<>();
    boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
    int frames = photo3D.Frames != null ? photo3D.Frames : 0;
    for (int i = 0; i < frames; i++) {
      String url = photo3D.Url + photo3D.Pattern + i + Constants.SUFIX_URL_MODELO + ".jpg";
      String path = CacheHelper.getGeneralCacheFileName(context, getFileNameFromURL(context, isTablet, url, true));
      if (!new File(path).exists()) {
        urls.add(url);
      }
    }
    return urls;
  }

  private static byte[] readBytes(InputStream input) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int count;
    while ((count = input.read(buffer)) != -1) {
      output.write(buffer, 0, count);
    }
    return output.toByteArray();
  }

  /**
   * Creates the parent folders. On failure the partial file is removed and false returned.
   */
  private static boolean writeFile(File file, byte[] data) {
    OutputStream output = null;
    try {
      File parent = file.getParentFile();
      if (parent != null && !parent.exists()) {
        parent.mkdirs();
      }
      output = new FileOutputStream(file);
      output.write(data);
      output.close();
      return true;
    } catch (IOException e) {
      Log.d(TAG, "error", e);
      closeQuietly(output);
      file.delete();
      return false;
    }
  }

  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }

  // endregion

  // region Intents, broadcast and media

  /**
   * Sends the event to SCEventBroadcastReceiver's filter. For SC_ERROR_EVENT the value is the
   * error id, sent as a String as the receiver reads it. Does nothing when the context is gone.
   */
  public static void sendBroadCastEvent(Context context, int event, String hash, String value, String errorDesc) {
    if (context == null) {
      return;
    }
    Intent intent = new Intent(SCEventBroadcastReceiver.SC_BROADCASTRECEIVER_FILTER);
    intent.putExtra(SCEventBroadcastReceiver.SC_BROADCASTRECEIVER_PARAM_EVENT_NAME, event);
    intent.putExtra(SCEventBroadcastReceiver.SC_BROADCASTRECEIVER_PARAM_EVENT_HASH, hash);
    intent.putExtra(SCEventBroadcastReceiver.SC_BROADCASTRECEIVER_PARAM_EVENT_VALUE, value);
    if (event == SCEventBroadcastReceiver.SC_ERROR_EVENT) {
      intent.putExtra(SCEventBroadcastReceiver.SC_BROADCASTRECEIVER_PARAM_EVENT_ERROR_ID, value);
      intent.putExtra(SCEventBroadcastReceiver.SC_BROADCASTRECEIVER_PARAM_EVENT_ERROR_DESC, errorDesc);
    }
    context.sendBroadcast(intent);
  }

  /**
   * Opens the url in the browser; the request code comes back in onActivityResult.
   */
  public static void openIntentLink(Activity activity, String url, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Sends the image (and the text, if any) straight to the chosen app. The file goes through the
   * FileProvider, since a file:// uri may not leave the app.
   */
  public static void openIntentShare(Activity activity, ActivityInfo target, String text, File image, int requestCode) {
    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, image);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    if (text != null) {
      intent.putExtra(Intent.EXTRA_TEXT, text);
    }
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setClassName(target.packageName, target.name);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Opens a new record of the same activity class (an app may extend RecordActivity) with the
   * configuration and the stack of configurations to go back to.
   */
  public static void openIntentRecord(Activity activity, SCConfiguration configuration, ArrayList<SCConfiguration> backStack,
                                      boolean isBack, int requestCode, boolean showInfoScreen) {
    Intent intent = new Intent(activity, activity.getClass());
    intent.putExtra(RecordActivity.PARAM_EXTRA_CONFIGURATION, configuration);
    intent.putParcelableArrayListExtra(RecordActivity.PARAM_EXTRA_ARRAYPARAM_RECORD, backStack);
    intent.putExtra(RecordActivity.PARAM_EXTRA_IS_BACK, isBack);
    intent.putExtra(RecordActivity.PARAM_EXTRA_SHOW_INFO_SCREEN, showInfoScreen);
    activity.startActivityForResult(intent, requestCode);
  }

  public static void openIntentViewerDetail(Context context, String urlImage, Bundle options) {
    Intent intent = new Intent(context, ViewerDetailActivity.class);
    intent.putExtra(ViewerDetailActivity.ARG_PARAM_URLIMAGE, urlImage);
    context.startActivity(intent, options);
  }

  /**
   * Gives the player the offline copy from the artwork's cache when there is one, else the url,
   * and prepares it asynchronously: the caller's OnPreparedListener enables playback.
   */
  public static void getMP3(Context context, String url, MediaPlayer player) throws IOException {
    String localPath = ExhibitionProject.getArtworkLocalPathFromUrl(url);
    if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
      player.setDataSource(localPath);
    } else {
      player.setDataSource(context, Uri.parse(url));
    }
    player.prepareAsync();
  }

  // endregion

  // region Display and resources

  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(String html) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
    return Html.fromHtml(html);
  }

  /**
   * Immersive sticky full screen: status and navigation bars hidden until swiped in, layout as if
   * they were not there. RecordActivity.unTintToolbar clears these flags.
   */
  public static void hideSystemUI(View decorView) {
    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  public static int dpToPx(Context context, int dp) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  /**
   * The system's status bar height, 0 if it has none.
   */
  public static int getStatusBarHeight(Context context) {
    return getSystemDimension(context, "status_bar_height");
  }

  /**
   * The system's navigation bar height, 0 if it has none.
   */
  public static int getNavigationBarHeight(Context context) {
    return getSystemDimension(context, "navigation_bar_height");
  }

  private static int getSystemDimension(Context context, String name) {
    int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
    return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
  }

  /**
   * Height the on-screen buttons take at the bottom now, measured: full display height minus the
   * usable height.
   */
  public static int getSoftButtonsBarHeight(Activity activity) {
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    int usableHeight = metrics.heightPixels;
    display.getRealMetrics(metrics);
    return Math.max(0, metrics.heightPixels - usableHeight);
  }

  /**
   * The theme's action bar height in pixels, 0 if it has none.
   */
  public static int getActionBarHeight(Context context) {
    TypedValue value = new TypedValue();
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
      return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }
    return 0;
  }

  /**
   * Size of the display without the system bars. Null only without a context.
   */
  public static Point getScreenDimensions(Context context) {
    if (context == null) {
      return null;
    }
    Point size = new Point();
    getDisplay(context).getSize(size);
    return size;
  }

  /**
   * Full size of the display, system bars included.
   */
  public static Point getScreenRealSize(Context context) {
    Point size = new Point();
    if (context != null) {
      getDisplay(context).getRealSize(size);
    }
    return size;
  }

  private static Display getDisplay(Context context) {
    return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  /**
   * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
   */
  public static int getScreenOrientation(Context context) {
    return context.getResources().getConfiguration().orientation;
  }

  /**
   * Width of the info panel: the whole screen in portrait, where it is a bottom sheet, and a side
   * panel of 600 px in 1920 in landscape.
   */
  public static int getFichaInfoWidth(Context context) {
    Point screen = getScreenRealSize(context);
    if (getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
      return screen.x;
    }
    return Math.round(screen.x * FICHA_INFO_LANDSCAPE_WIDTH_RATIO);
  }

  /**
   * Height of the info panel: 700 px in 1920 in portrait, the whole screen in landscape.
   */
  public static int getFichaInfoHeight(Context context) {
    Point screen = getScreenRealSize(context);
    if (getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
      return Math.round(screen.y * FICHA_INFO_PORTRAIT_HEIGHT_RATIO);
    }
    return screen.y;
  }

  public static int getColor(Context context, int colorRes) {
    return ContextCompat.getColor(context, colorRes);
  }

  /**
   * Not mutated: RecordActivity clears the gradient_top colour layer on the drawable this returns
   * so that later uses of the resource show it cleared.
   */
  public static Drawable getDrawable(int drawableRes, Context context) {
    return ContextCompat.getDrawable(context, drawableRes);
  }

  public static void setBackgroundDrawable(View view, Drawable drawable) {
    view.setBackground(drawable);
  }

  /**
   * Gives the row's clickable container the theme's pressed/selected highlight, drawn over its
   * content where the platform allows a foreground (API 23) and as its background before.
   */
  public static void configOverlayGallery(View view, Context context) {
    TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
    Drawable highlight = attributes.getDrawable(0);
    attributes.recycle();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      view.setForeground(highlight);
    } else {
      view.setBackground(highlight);
    }
  }

  // endregion
}
