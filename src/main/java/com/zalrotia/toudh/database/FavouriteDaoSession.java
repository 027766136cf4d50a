/*
 * Holds one FavouriteChannelDao built from a clone of the master's configuration, with its own
 * identity scope of the requested type. Cloning keeps each session's cached entities apart from
 * those of other sessions. clearIdentityScope empties that cache; DatabaseHelper.close calls it
 * before closing the database.
 */
package com.zalrotia.toudh.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class FavouriteDaoSession extends AbstractDaoSession {
    private final DaoConfig favouriteChannelDaoConfig;

    private final FavouriteChannelDao favouriteChannelDao;

    public FavouriteDaoSession(SQLiteDatabase db, IdentityScopeType type,
                               Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        favouriteChannelDaoConfig = daoConfigMap.get(FavouriteChannelDao.class).clone();
        favouriteChannelDaoConfig.initIdentityScope(type);

        favouriteChannelDao = new FavouriteChannelDao(favouriteChannelDaoConfig, this);

        // Maps the entity class to its DAO so the base session's generic methods can find it.
        registerDao(FavouriteChannel.class, favouriteChannelDao);
    }

    public void clearIdentityScope() {
        favouriteChannelDaoConfig.getIdentityScope().clear();
    }

    public FavouriteChannelDao getFavouriteChannelDao() {
        return favouriteChannelDao;
    }

}
