/*
 * Builds an AppDao, a ContactDao and a SmsDao from the master's configs, each with its own
 * identity scope of the requested type, and registers each one under its entity class.
 */
package greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session registers one DAO per entity class, so the generic insertOrReplace, delete and
 * loadAll calls find the right table.
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is not shared with other sessions.
        // A class missing from the map would fail here, so DaoMaster must register all three.
        DaoConfig appDaoConfig = daoConfigMap.get(AppDao.class).clone();
        appDaoConfig.initIdentityScope(type);

        DaoConfig contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        DaoConfig smsDaoConfig = daoConfigMap.get(SmsDao.class).clone();
        smsDaoConfig.initIdentityScope(type);

        AppDao appDao = new AppDao(appDaoConfig, this);
        ContactDao contactDao = new ContactDao(contactDaoConfig, this);
        SmsDao smsDao = new SmsDao(smsDaoConfig, this);

        // Keyed by entity class, which is how the generic session calls find this DAO.
        registerDao(App.class, appDao);
        registerDao(Contact.class, contactDao);
        registerDao(Sms.class, smsDao);
    }

}
