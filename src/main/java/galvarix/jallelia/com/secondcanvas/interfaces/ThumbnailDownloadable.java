/*
 * Marks a type that supplies a URL string through getUrl.
 */
package galvarix.jallelia.com.secondcanvas.interfaces;

public interface ThumbnailDownloadable {
    String getUrl();
}
