/*
 * Stores favourite channels in a SQLite database named "tivingon" through the greenDAO classes and
 * keeps them in an in-memory list. open builds the open helper, master, session and
 * FavouriteChannelDao in that order; close clears the session's identity scope and closes the
 * database. insertFavourite, updateFavourite and deleteFavourite use the DAO directly, so open
 * must come first. getAllFavourites opens, reads every row sorted by display order, then closes,
 * and the channels list is the cache that getFavouriteByChannelId searches and insertFavourite
 * appends to.
 */
package com.zalrotia.toudh.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalrotia.toudh.manager.AppController;

import java.util.ArrayList;

public class DatabaseHelper {

    private Context context = null;
    private SQLiteDatabase database = null;
    private FavouriteDaoMaster daoMaster = null;
    private FavouriteDaoSession daoSession = null;
    private FavouriteChannelDao favouriteChannelDao = null;
    /**
     * Cache of favourites, null until first loaded or added to; each getAllFavourites call
     * replaces it entirely.
     */
    private ArrayList<FavouriteChannel> channels = null;

    public DatabaseHelper() {
        this.context = AppController.getContext();
    }

    public ArrayList<FavouriteChannel> getAllFavourites() {
        open();

        channels = new ArrayList<FavouriteChannel>();
        // Rows come back in ascending ORDER_DISPLAY.
        channels = (ArrayList<FavouriteChannel>) favouriteChannelDao.queryBuilder().orderAsc(FavouriteChannelDao.Properties.orderDisplayColumn).list();

        // The database is closed again here, so a caller that inserts, updates or deletes
        // afterwards must call open first.
        close();
        return channels;
    }

    /**
     * Requires open first, since favouriteChannelDao is null until then. The stored favourite is
     * also added to the cache, so getFavouriteByChannelId finds it.
     */
    public long insertFavourite(FavouriteChannel favouriteChannel) {
        long id = favouriteChannelDao.insert(favouriteChannel);
        addToCache(favouriteChannel);
        return id;
    }

    /**
     * Requires open first. Writes the favourite's row again by its id.
     */
    public void updateFavourite(FavouriteChannel favouriteChannel) {
        favouriteChannelDao.update(favouriteChannel);
    }

    /**
     * Requires open first. The cached list is left unchanged.
     */
    public void deleteFavourite(FavouriteChannel favouriteChannel) {
        favouriteChannelDao.delete(favouriteChannel);
    }

    public ArrayList<FavouriteChannel> getFavouriteChannels() {
        // An empty cache counts as not loaded, so while no favourites are stored every call
        // queries the database again.
        if (channels == null || channels.size() == 0) {
            channels = getAllFavourites();
        }
        return channels;
    }

    public void addToCache(FavouriteChannel favouriteChannel) {
        if (channels == null) {
            channels = new ArrayList<FavouriteChannel>();
        }
        try {
            channels.add(favouriteChannel);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Nothing happens when the database was never opened or is already closed, so a second
        // close does nothing.
        if (this.database != null && this.database.isOpen()) {
            clearSessionCache();
            this.database.close();
        }
    }

    public void clearSessionCache() {
        // Requires a prior open, because daoSession is only assigned there.
        this.daoSession.clearIdentityScope();
    }

    public void open() {
        // The DAO chain is rebuilt only when there is no open database, so repeated open calls
        // keep the same session and its identity scope.
        if (this.database == null || !this.database.isOpen()) {
            // DevOpenHelper drops and recreates all tables on a schema version change, so stored
            // favourites are lost on upgrade.
            FavouriteDaoMaster.DevOpenHelper helper = new FavouriteDaoMaster.DevOpenHelper(
                    this.context, "tivingon", null);
            this.database = helper.getWritableDatabase();
            this.daoMaster = new FavouriteDaoMaster(this.database);
            this.daoSession = daoMaster.newSession();
            this.favouriteChannelDao = daoSession.getFavouriteChannelDao();
        }
    }

    public FavouriteChannel getFavouriteByChannelId(int channelId) {
        // Searches the cache rather than the database, loading it first when empty, and returns
        // the first match. For example, with cached channel ids 5 and 9, asking for 9 returns the
        // second entry and asking for 7 returns null.
        channels = getFavouriteChannels();
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                FavouriteChannel tempChannel = channels.get(i);
                if (tempChannel.getChannelId() == channelId) {
                    return tempChannel;
                }
            }
        } else {
            return null;
        }
        return null;
    }
}
