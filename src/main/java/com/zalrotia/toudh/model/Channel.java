/*
 * Holds one channel as a Parcelable, and the tests send it to the player as the "channel" extra.
 * The Parcel constructor reads the six fields through the public constructor in the order
 * writeToParcel writes them. link is the only field that can change after construction.
 */
package com.zalrotia.toudh.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel from the backend's JSON (filled by Gson), handed between screens as a Parcelable.
 */
public class Channel implements Parcelable {
	private int id;
	private int categoryId;
	private String name;
	private String imageUri;
	private String link;
	private String description;

	public Channel(int id, int categoryId, String name, String imageUri, String link, String description) {
		this.id = id;
		this.categoryId = categoryId;
		this.name = name;
		this.imageUri = imageUri;
		this.link = link;
		this.description = description;
	}

	protected Channel(Parcel in) {
		// Java evaluates arguments left to right, so these reads map onto id, categoryId, name,
		// imageUri, link, description in the same order writeToParcel uses.
		this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}

	public String getImageUri() {
		return imageUri;
	}

	public String getLink() {
		return link;
	}

	/**
	 * The only setter, so link alone can change after the channel is built.
	 */
	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the one the Parcel constructor reads back; a change to one side must be
		// made to the other.
		dest.writeInt(id);
		dest.writeInt(categoryId);
		dest.writeString(name);
		dest.writeString(imageUri);
		dest.writeString(link);
		dest.writeString(description);
	}

	public static final Creator<Channel> CREATOR = new Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel in) {
			return new Channel(in);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
