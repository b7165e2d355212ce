package galvarix.jallelia.com.secondcanvas.util.download;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Maps download failures to user-facing text. The order of the checks in getMessage decides which
 * message wins.
 */
public class VolleyErrorHelper {

    /**
     * Determines the appropriate error message for the specified {@link VolleyError}.
     *
     * @return appropriate error message for the specified error
     */
    public static String getMessage(Object error) {
        // Takes any Object so an OutOfMemoryError, which is not a VolleyError, can be passed too.
        // A null error matches no check and gets the unknown-error message.
        if (error instanceof TimeoutError) {
            return "Timeout to download data";
        } else if (isServerProblem(error)) {
            return handleServerError(error);
        } else if (isNetworkProblem(error)) {
            return "No Internet to download data";
        } else if (isMemoryProblem(error)) {
            return "Out of memory error";
        }
        return "Unknown error downloading Data";
    }

    /**
     * Handles the server error, building a message from the response status code or,
     * when there is no response data, from the error type.
     *
     * @param err error to handle
     * @return appropriate message for the err
     */
    private static String handleServerError(Object err) {
        // The cast holds because getMessage only calls this for a ServerError or an
        // AuthFailureError.
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;

        // A response with a body and status 500 gives "error To download Image:500".
        if (response != null && response.data != null) {
            return "error To download Image:" + response.statusCode;
        } else {
            // Without response data, a ServerError gives "error To download Image:ServerError".
            // getSimpleName is empty for anonymous subclasses, which falls through to the plain
            // message.
            String errorType = err.getClass().getSimpleName();
            if (!TextUtils.isEmpty(errorType)) {
                return "error To download Image:" + errorType;
            } else {
                return "Error To download Image";
            }
        }
    }

    /**
     * Determines whether the error is related to server
     *
     * @return <code>true</code> if the error is server related, <code>false</code> otherwise
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    /**
     * Determines whether the error is related to network
     *
     * @return <code>true</code> if the error is network related, <code>false</code> otherwise
     */
    private static boolean isNetworkProblem(Object error) {
        // In Volley NoConnectionError extends NetworkError, so both are matched by the first test.
        return (error instanceof NetworkError || error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to Memory
     *
     * @return <code>true</code> if the error is memory related, <code>false</code> otherwise
     */
    private static boolean isMemoryProblem(Object err) {
        return (err instanceof OutOfMemoryError);
    }

}
