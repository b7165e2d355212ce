/*
 * Holds fixed library settings as public static fields: a default rotation, connection, socket and
 * image download timeouts, a web service URL and a retry limit.
 */
package galvarix.jallelia.com.secondcanvas.constants;

/**
 * Library settings
 */
public class Constants {

    public static final int DEFAULT_ROTATION = 90;
    public static final int CONNECT_TIMEOUT_MILIS = 10000;
    public static final int SOCKET_TIMEOUT_MILIS = 10000;
    public static final int TIMEOUT_DOWNLOAD_IMAGE = 25000;
    public static final String URL__WEBSERVICE = "https://api.gallery-service.example/ws_exhibitions.php";
    public static final int MAX_DOWNLOAD_RETRIES = 3;


    /**
     * Unlike the other fields, this one is not final, so any code can reassign it.
     */
    public static String SUFIX_URL_MODELO = "" ;
}
