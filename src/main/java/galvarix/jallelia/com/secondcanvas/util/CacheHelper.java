/*
 * Builds and clears paths in the app's cache area. Every path sits under a "files" folder in the
 * external cache directory, or in the internal cache directory when there is no external one. Each
 * artwork gets its own subfolder named by its Hash, and file names taken from URLs are the text
 * after the last slash. clearAppCache empties that folder, keeping top-level JSON files unless it
 * is asked to remove them.
 */
package galvarix.jallelia.com.secondcanvas.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;

/**
 * Helper for cache folder
 */
public class CacheHelper {
  private static final String DEFAULT_CACHE_FILES_DIR = "files";

  /**
   * Creates the folder, including missing parents, whenever it does not exist; returns null only
   * for a null context.
   */
  public static String getGeneralCacheDir(Context context) {
    if (context != null) {
      File cacheDir = context.getExternalCacheDir();
      if (cacheDir == null) {
        cacheDir = context.getCacheDir();
      }
      cacheDir = new File(cacheDir, DEFAULT_CACHE_FILES_DIR);
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      return cacheDir.getAbsolutePath();
    }
    return null;
  }

  public static String getGeneralCacheFileName(Context context, String fileName) {
    if (context != null) {
      String cacheDir = getGeneralCacheDir(context);
      if (!TextUtils.isEmpty(cacheDir)) {
        // The separator is always appended, so an empty or null fileName yields the directory path
        // with a trailing separator.
        cacheDir = cacheDir.concat(File.separator);
        if (!TextUtils.isEmpty(fileName)) {
          cacheDir = cacheDir.concat(fileName);
        }
        return cacheDir;
      }
    }
    return null;
  }

  public static String getArtworkCacheDir(Context context, SCArtWork scArtWork) {

    // The path ends with a separator so callers can append a file name directly. mkdir creates
    // only this last level, because getGeneralCacheDir has already created its parent.
    String strNameFile = getGeneralCacheDir(context) + File.separator + scArtWork.Hash + File.separator;

    File nomedia = new File(strNameFile);
    if (!nomedia.exists()) {
        nomedia.mkdir();
    }

    return strNameFile;
  }

  public static String getArtworkCachePathFromUrl(Context context, SCArtWork scArtWork, String url) {
    String strPath = getArtworkCacheDir(context, scArtWork);
    // Takes everything after the last '/', so "img/a.jpg" gives "a.jpg"; with no slash,
    // lastIndexOf returns -1 and the whole url is used.
    String fileName = url.substring(url.lastIndexOf('/') + 1);
    return strPath.concat(fileName);
  }

  public static String getArtworkCachePathFromFilename(Context context, SCArtWork scArtWork, String filename) {
    String strPath = getArtworkCacheDir(context, scArtWork);
    return strPath.concat(filename);
  }

  public static String getGeneralCachePathFromUrl(Context context, String url) {
    String strPath = getGeneralCacheDir(context);
    String fileName = url.substring(url.lastIndexOf('/') + 1);
    return strPath.concat(File.separator).concat(fileName);
  }

  public static String getGeneralCachePathFromFilename(Context context, String filename) {
    String strPath = getGeneralCacheDir(context);
    return strPath.concat(File.separator).concat(filename);
  }

  public static void clearAppCache(Context context, boolean cleanJSON) {
    String strNameFile = getGeneralCacheDir(context);

    File nomedia = new File(strNameFile);

    boolean deleteChild;
    // Subfolders are emptied before they are deleted, because File.delete fails on a non-empty
    // directory.
    File archivos[] = nomedia.listFiles();
    for (final File archivo : archivos) {
      deleteChild = true;
      if (archivo.isDirectory()) {
        clearFilesInFolder(archivo.getPath(), deleteChild);
        archivo.delete();
      } else {
        String ext = getFileExtension(archivo);
        // The comparison ignores case, so "x.JSON" is also kept when cleanJSON is false; files
        // whose names have no dot get the extension "" and are deleted.
        if (cleanJSON || !ext.equalsIgnoreCase("json")) {
          archivo.delete();
        }
      }
    }
  }
  private static void clearFilesInFolder(String folderPath, boolean deleteChild) {
    File nomedia = new File(folderPath);
    File archivos[] = nomedia.listFiles();
    for (final File archivo : archivos){
      if (archivo.isDirectory() && deleteChild) {
        clearFilesInFolder(archivo.getPath(), deleteChild);
        archivo.delete();
      } else {
        archivo.delete();
      }
    }
  }

  /**
   * Returns the text after the last dot, or "" when the name has no dot.
   */
  private static String getFileExtension(File archivo){
    String ext = "";
    String name = archivo.getName();
    try {
      if(name.lastIndexOf(".") != -1){
        ext = name.substring(name.lastIndexOf(".") + 1);
        return ext;
      }
    } catch (Exception e) {

    }
    return ext;
  }
}
