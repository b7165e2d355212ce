package galvarix.jallelia.com.secondcanvas;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import galvarix.jallelia.com.secondcanvas.util.CacheHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CacheHelperTest {
  @Test
  public void generalCacheFileNameLiesInTheGeneralCacheDir() {
    Context ctx = RuntimeEnvironment.getApplication();
    assertEquals(CacheHelper.getGeneralCacheDir(ctx) + "/a.json", CacheHelper.getGeneralCacheFileName(ctx, "a.json"));
  }
}
