/*
 * Entity for one favourite row: a nullable Long id as the row key, the channel's id, and its place
 * in the display order. FavouriteChannelDao reads and writes these three fields by column
 * position.
 */
package com.zalrotia.toudh.database;

public class FavouriteChannel {

    /**
     * Null until the row is inserted; FavouriteChannelDao.updateKeyAfterInsert then sets it to the
     * new row id.
     */
    private Long id;
    private int channelId;
    private int orderDisplay;

    public FavouriteChannel() {
    }

    /**
     * Leaves id null, so on insertion SQLite assigns the key.
     */
    public FavouriteChannel(int channelId, int orderDisplay) {
        super();
        this.channelId = channelId;
        this.orderDisplay = orderDisplay;
    }

    public FavouriteChannel(Long id, int channelId, int orderDisplay) {
        super();
        this.id = id;
        this.channelId = channelId;
        this.orderDisplay = orderDisplay;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getOrderDisplay() {
        return orderDisplay;
    }

    public void setOrderDisplay(int orderDisplay) {
        this.orderDisplay = orderDisplay;
    }

}
