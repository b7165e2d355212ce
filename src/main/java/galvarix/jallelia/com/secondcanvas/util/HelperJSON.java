/*
 * Starts JSON downloads for exhibitions, their artworks and their languages. Each downloader
 * runnable runs on ThreadExecutor's shared thread service and is returned as an
 * IDownloaderCancelable so the caller can cancel it. Where a cache lookup applies, a JSON file
 * previously saved under a name built from the ids is read first. A usable copy is handed to the
 * listener synchronously on the calling thread and null is returned, so a null return means no
 * download was started. A cached object whose error field is non-empty counts as missing and
 * triggers a download.
 */
package galvarix.jallelia.com.secondcanvas.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONArtWorkRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONArtWorksRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONExhibitionRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONLanguagesRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;

public class HelperJSON {
  public static IDownloaderCancelable getExhibition(Context context, String idExhibition, DownloaderJSONExhibitionRunnable.OnJSONDownloadedListener listener) {
    int method = Request.Method.POST;

    // The file name is JSON_FILE_NAME_BASE plus the exhibition id plus ".json"; for the id "12"
    // that is the base followed by "12.json".
    SCExhibitions scExhibitions = DownloaderJSONExhibitionRunnable.getLastSavedJSON(context, DownloaderJSONExhibitionRunnable.JSON_FILE_NAME_BASE.concat(idExhibition).concat(".json"));
    if (scExhibitions == null || !TextUtils.isEmpty(scExhibitions.error)) {
      // The listener is handed to the runnable; on this path no callback happens inside this
      // method.
      DownloaderJSONExhibitionRunnable downloaderJSONRunnable = new DownloaderJSONExhibitionRunnable("https://studio.artviewer.example/ws_exhibitions.php", idExhibition, method, context, listener);

      ThreadExecutor.getInstance().getThreadService().execute(downloaderJSONRunnable);
      return downloaderJSONRunnable;
    } else {
      if (listener != null) {
        // With a null listener the cached result is dropped, and the null return is the only
        // signal the caller gets.
        listener.onExhibitionDownloaded(scExhibitions);
      }
    }

    return null;
  }

  public static IDownloaderCancelable getArtWorks(Context context, String idExhibition, String strCodLanguage, DownloaderJSONArtWorksRunnable.OnJSONDownloadedListener listener, boolean useCache) {

    int method = Request.Method.POST;

    if (useCache) {
      // The language code comes before the exhibition id, so the language "en" and the exhibition
      // "12" give the base followed by "en12.json".
      SCArtWorks scArtWorks = DownloaderJSONArtWorksRunnable.getLastSavedJSON(context, DownloaderJSONArtWorksRunnable.JSON_FILE_NAME_BASE.concat(strCodLanguage).concat(idExhibition).concat(".json"));
      if (scArtWorks == null || !TextUtils.isEmpty(scArtWorks.error)) {
        DownloaderJSONArtWorksRunnable downloaderJSONRunnable = new DownloaderJSONArtWorksRunnable("https://studio.artviewer.example/ws_exhibitions.php", idExhibition, strCodLanguage, method, context, listener);
        ThreadExecutor.getInstance().getThreadService().execute(downloaderJSONRunnable);
        return downloaderJSONRunnable;
      } else {
        if (listener != null) {
          listener.onArtworksDownloaded(scArtWorks);
        }
      }
    } else {
      // When useCache is false the saved file is not read, and a download always starts.
      DownloaderJSONArtWorksRunnable downloaderJSONRunnable = new DownloaderJSONArtWorksRunnable("https://studio.artviewer.example/ws_exhibitions.php", idExhibition, strCodLanguage, method, context, listener);
      ThreadExecutor.getInstance().getThreadService().execute(downloaderJSONRunnable);
      return downloaderJSONRunnable;
    }

    return null;
  }

  public static IDownloaderCancelable getLanguages(Context context, String idExhibition, DownloaderJSONLanguagesRunnable.OnJSONDownloadedListener listener) {

    int method = Request.Method.POST;

    // Languages are never read from the cache here; every call starts a download.
    DownloaderJSONLanguagesRunnable downloaderJSONRunnable = new DownloaderJSONLanguagesRunnable("https://studio.artviewer.example/ws_exhibitions.php", idExhibition, method, context, listener);
    ThreadExecutor.getInstance().getThreadService().execute(downloaderJSONRunnable);
    return downloaderJSONRunnable;
  }

  public static IDownloaderCancelable getArtWork(Context context, String idExhibition, String strCodLanguage, String idArtwork, DownloaderJSONArtWorkRunnable.OnJSONDownloadedListener listener, boolean useCache) {

    int method = Request.Method.POST;

    if (useCache) {
      // The artwork id is appended after the language and exhibition, so "en", "12" and "7" give
      // the base followed by "en127.json".
      SCArtwork scArtwork = DownloaderJSONArtWorkRunnable.getLastSavedJSON(context, DownloaderJSONArtWorkRunnable.JSON_FILE_NAME_BASE.concat(strCodLanguage).concat(idExhibition).concat(idArtwork).concat(".json"));
      if (scArtwork == null || !TextUtils.isEmpty(scArtwork.error)) {
        // useCache is also passed on to this runnable, which the artworks downloader does not
        // receive.
        DownloaderJSONArtWorkRunnable downloaderJSONRunnable = new DownloaderJSONArtWorkRunnable("https://studio.artviewer.example/ws_exhibitions.php", idExhibition, strCodLanguage, idArtwork, method, context, listener, useCache);
        ThreadExecutor.getInstance().getThreadService().execute(downloaderJSONRunnable);
        return downloaderJSONRunnable;
      } else {
        if (listener != null) {
          listener.onDownloaded(scArtwork);
        }
      }
    } else {
      DownloaderJSONArtWorkRunnable downloaderJSONRunnable = new DownloaderJSONArtWorkRunnable("https://studio.artviewer.example/ws_exhibitions.php", idExhibition, strCodLanguage, idArtwork, method, context, listener, useCache);
      ThreadExecutor.getInstance().getThreadService().execute(downloaderJSONRunnable);
      return downloaderJSONRunnable;
    }

    return null;
  }

  /**
   * Performs no cache lookup here and uses Request.Method.GET. useCache is only passed on to the runnable.
   */
  public static IDownloaderCancelable getArtWork(Context context, String uri, DownloaderJSONArtWorkRunnable.OnJSONDownloadedListener listener, boolean useCache) {

    int method = Request.Method.GET;

    // The runnable receives the complete uri and no exhibition, language or artwork ids.
    DownloaderJSONArtWorkRunnable downloaderJSONRunnable = new DownloaderJSONArtWorkRunnable(uri, method, context, listener, useCache);
    ThreadExecutor.getInstance().getThreadService().execute(downloaderJSONRunnable);
    return downloaderJSONRunnable;
  }
}
