/*
 * Two Robolectric checks of viewer rules. The first feeds a small artwork JSON to
 * DownloaderJSONArtWorkRunnable.parseJSON and checks which travels remain on the gigapixel and on
 * each kind of storytelling. The second lays out HTML links in a TextView driven by
 * CustomLinkMovementMethod and taps them with synthetic touches: an scgpcvl gigapixel link reports
 * its layer to the listener, and an https link starts a browser intent instead. Native graphics
 * mode is set so that Layout gives real glyph positions, which tapOn needs to find where a word is
 * drawn.
 */
package galvarix.jallelia.com.secondcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import galvarix.jallelia.com.secondcanvas.controls.CustomLinkMovementMethod;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCStorytelling;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONArtWorkRunnable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerRulesTest {
  @Test
  public void artworkTravelsDropOfflineVideosWhileStoriesKeepTheirTravelsAndTours() {
    // Single quotes keep the literal readable, and the replace below turns them into double
    // quotes, so no value here may contain an apostrophe.
    String json = "{'gigapixel':{'travels':[{'type':0,'title':'a'},{'type':7,'video':'c.mp4'},{'type':5,'video':'1'}],"
        + "'storytelling':[{'type':1,'title':'Walk','travels':[{'type':0},{'type':7,'video':'c.mp4'}]},"
        + "{'type':2,'title':'Tour','audio':'t.mp3','idStorytelling':4,'travels':[{'milisecond':0},{'milisecond':2000,'duration':500}]}]}}";
    SCArtwork artwork = DownloaderJSONArtWorkRunnable.parseJSON(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    // Three gigapixel travels go in and two come out, the second being type 5, so the type 7
    // travel with a video file is dropped from the artwork's own travels.
    assertEquals(2, artwork.Gigapixel.Travels.size());
    assertEquals(5, artwork.Gigapixel.Travels.get(1).type);
    SCStorytelling walk = artwork.Gigapixel.Storytelling.get(0);
    SCStorytelling tour = artwork.Gigapixel.Storytelling.get(1);
    // The same type 7 travel inside a type 1 storytelling is kept, at index 1 of details.
    assertEquals("c.mp4", walk.details.get(1).Video);
    // A type 1 storytelling gets null audioTravels, not an empty list.
    assertNull(walk.audioTravels);
    // A type 2 storytelling reads its travels into audioTravels, with Milisecond boxed, keeps
    // audio and idStorytelling, and leaves details null.
    assertEquals(2000, tour.audioTravels.get(1).Milisecond.intValue());
    assertEquals("t.mp3 4", tour.audio + " " + tour.idStorytelling);
    assertNull(tour.details);
  }

  @Test
  public void travelTextLinksSwitchTheLayerOrOpenTheBrowser() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TextView text = new TextView(activity);
    activity.setContentView(text);
    text.setText(Html.fromHtml("<p>In <a href=\"scgpcvl://gigapixel?layer=1\">infrared</a>. <a href=\"https://www.example.org/house\">More</a></p>", 0),
        TextView.BufferType.SPANNABLE);
    List<Integer> layers = new ArrayList<>();
    CustomLinkMovementMethod method = new CustomLinkMovementMethod(activity);
    method.setOnCustomLinkMovementMethodListener(layers::add);
    text.setMovementMethod(method);
    // Runs the pending layout pass, so that text.getLayout() in tapOn is built.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // The layer=1 link reaches the listener as 1 and starts no activity.
    tapOn(text, "infrared");
    assertEquals("[1]", layers.toString());
    assertNull(shadowOf(activity).getNextStartedActivity());
    // The https link starts an ACTION_VIEW intent for its URL, and the listener list stays [1].
    tapOn(text, "More");
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW + " https://www.example.org/house", browser.getAction() + " " + browser.getDataString());
    assertEquals("[1]", layers.toString());
  }

  private static void tapOn(TextView text, String word) {
    Layout layout = text.getLayout();
    // One character into the word, so the point falls inside the link span rather than on its
    // boundary with the preceding text; a word not in the text gives 0, the first character.
    int offset = text.getText().toString().indexOf(word) + 1;
    int line = layout.getLineForOffset(offset);
    // Layout coordinates begin inside the padding, so the total left and top padding are added to
    // get the view coordinates that dispatchTouchEvent expects.
    float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
    float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
    long now = SystemClock.uptimeMillis();
    for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      // Down and up share one time, an instant tap; metaState 0 means no modifier keys.
      MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
      text.dispatchTouchEvent(e);
      e.recycle();
    }
  }
}
