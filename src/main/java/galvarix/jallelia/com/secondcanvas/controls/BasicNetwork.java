/*
 * Wraps Volley's BasicNetwork so that an OutOfMemoryError during a request cancels the request,
 * asks for garbage collection and delivers a VolleyError to it. It then rethrows the failure as a
 * RuntimeException carrying the request URL.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;

public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {
  public BasicNetwork(final HttpStack httpStack) {
    super(httpStack);
  }

  public BasicNetwork(final HttpStack httpStack, final ByteArrayPool pool) {
    super(httpStack, pool);
  }

  @Override
  public NetworkResponse performRequest(Request<?> request) throws VolleyError {
    try {
      return super.performRequest(request);
    } catch (OutOfMemoryError e) {
      request.cancel();
      System.gc();

      Runtime.getRuntime().gc();
      request.deliverError(new VolleyError("OutOfMemory Error: "));
      // Throws even after the error has been delivered, so the failure still propagates out of the
      // call.
      throw new RuntimeException("OutOfMemory Error: " + request.getUrl(), e);
    }
  }
}
