/*
 * Holds one greenDAO session over a database and gives access to its single DAO, which is the one
 * for statistics events. The constructor sets up that DAO and registers it for the event entity,
 * and clear empties its identity scope.
 */
package galvarix.jallelia.com.secondcanvas.stats;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig sCStatEventDaoConfig;

    private final SCStatEventDao sCStatEventDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Clones the shared config before giving it an identity scope of the requested type, so
        // the scope belongs to this session only.
        sCStatEventDaoConfig = daoConfigMap.get(SCStatEventDao.class).clone();
        sCStatEventDaoConfig.initIdentityScope(type);

        sCStatEventDao = new SCStatEventDao(sCStatEventDaoConfig, this);

        registerDao(SCStatEvent.class, sCStatEventDao);
    }
    
    public void clear() {
        sCStatEventDaoConfig.clearIdentityScope();
    }

    public SCStatEventDao getSCStatEventDao() {
        return sCStatEventDao;
    }

}
