/*
 * Maps FavouriteChannel objects to rows of the FAVOURITE_CHANNEL table for greenDAO's AbstractDao.
 * Properties gives each column its ordinal, Java type, field name, key flag and column name. The
 * bind and read methods depend on those positions: id at 0, channelId at 1, orderDisplay at 2.
 * createTable and dropTable are static so the open helper can call them before any DAO exists.
 * After an insert, the generated row id is written back into the entity and then serves as its
 * key.
 */
package com.zalrotia.toudh.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FavouriteChannelDao extends AbstractDao<FavouriteChannel, Long> {
    public static final String TABLENAME = "FAVOURITE_CHANNEL";

    /**
     * Properties of entity FavouriteChannel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make _id the entity key; the ordinals must match the
         * cursor offsets used in readKey and readEntity.
         */
        public final static Property idColumn = new Property(0, Long.class,
                "id", true, "_id");
        public final static Property channelIdColumn = new Property(1,
                int.class, "channelId", false, "CHANNEL_ID");
        public final static Property orderDisplayColumn = new Property(2,
                int.class, "orderDisplay", false, "ORDER_DISPLAY");
    }

    ;

    public FavouriteChannelDao(DaoConfig config, FavouriteDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, as SchemaOpenHelper.onCreate passes it, creating a table that
        // already exists makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY, SQLite fills it with a new row id when NULL is
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "'FAVOURITE_CHANNEL' ("
                + "'_id' INTEGER PRIMARY KEY ," // 0: id
                + "'CHANNEL_ID' INTEGER NOT NULL ," // 1: channelId
                + "'ORDER_DISPLAY' INTEGER NOT NULL );"); // 2: orderDisplay
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
                + "'FAVOURITE_CHANNEL'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, FavouriteChannel entity) {
        // Clearing first drops any values left from an earlier use of the statement, so an unbound
        // id slot is NULL instead of a stale key.
        stmt.clearBindings();

        Long id = entity.getId();
        // Binding indices start at 1 while cursor offsets start at 0; with a null id, parameter 1
        // stays NULL and the row gets a fresh id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getChannelId());
        stmt.bindLong(3, entity.getOrderDisplay());
    }

    /* (non-Javadoc)
     * @see de.greenrobot.dao.AbstractDao#readKey(android.database.Cursor, int)
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; a NULL key column
        // gives a null key.
        return cursor.isNull(offset + 0) ? null
                : cursor.getLong(offset + 0);
    }

    /* (non-Javadoc)
     * @see de.greenrobot.dao.AbstractDao#readEntity(android.database.Cursor, int)
     */
    @Override
    public FavouriteChannel readEntity(Cursor cursor, int offset) {
        // channelId and orderDisplay are read without null checks; the NOT NULL constraints in
        // createTable keep them present.
        FavouriteChannel entity = new FavouriteChannel(
                cursor.isNull(offset + 0) ? null
                        : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // channelId
                cursor.getInt(offset + 2) // orderDisplay
        );
        return entity;
    }

    /* (non-Javadoc)
     * @see de.greenrobot.dao.AbstractDao#readEntity(android.database.Cursor, java.lang.Object, int)
     */
    @Override
    public void readEntity(Cursor cursor, FavouriteChannel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
                + 0)); // id
        entity.setChannelId(cursor.getInt(offset + 1)); // channelId
        entity.setOrderDisplay(cursor.getInt(offset + 2)); // orderDisplay
    }

    /* (non-Javadoc)
     * @see de.greenrobot.dao.AbstractDao#updateKeyAfterInsert(java.lang.Object, long)
     */
    @Override
    protected Long updateKeyAfterInsert(FavouriteChannel entity, long rowId) {
        // The SQLite row id becomes the entity's id, so an entity inserted with a null id can then
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /* (non-Javadoc)
     * @see de.greenrobot.dao.AbstractDao#getKey(java.lang.Object)
     */
    @Override
    public Long getKey(FavouriteChannel entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
