package galvarix.jallelia.com.secondcanvas.util.download;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputStreamVolleyRequestTest {
  @Test
  public void postParamsOfTheWebServiceTravelInTheRequestBody() throws Exception {
    HashMap<String, String> params = new HashMap<>();
    params.put("action", "getArtwork");
    params.put("h", "a1b2");
    InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST,
        "https://studio.artviewer.example/ws_exhibitions.php", null, null, params);
    String body = new String(request.getBody(), "UTF-8");
    assertTrue(body, body.contains("action=getArtwork") && body.contains("h=a1b2"));
  }
}
