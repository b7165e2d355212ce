package galvarix.jallelia.com.secondcanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import galvarix.jallelia.com.secondcanvas.stats.SCStatEvent;
import galvarix.jallelia.com.secondcanvas.stats.SCStatEventDao;
import galvarix.jallelia.com.secondcanvas.stats.SCStatsDaoRegister;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SCStatsDaoRegisterTest {
  @Test
  public void stoppedEventIsStoredAsOneRowInTheNewTable() {
    SCStatsDaoRegister register = new SCStatsDaoRegister(RuntimeEnvironment.getApplication());
    register.setIdProyecto("proyecto1");
    register.startEvent(SCStatEvent.STAT_EVENT_ELECCION_OBRA, "obra1", "valor");

    List<SCStatEvent> rows = register.getDaoSession().getSCStatEventDao().queryBuilder()
        .where(SCStatEventDao.Properties.IdObra.eq("obra1")).list();
    assertEquals(1, rows.size());
    assertEquals(SCStatEvent.STAT_EVENT_ELECCION_OBRA, rows.get(0).getTipoEstadistica());
    assertEquals("proyecto1", rows.get(0).getIdProyecto());
    assertEquals("valor", rows.get(0).getValor1());
    assertNull(rows.get(0).getSegundos());
    register.closeDataBase();
  }
}
