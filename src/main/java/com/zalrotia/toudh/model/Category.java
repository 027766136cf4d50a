/*
 * Holds one category as a Parcelable so that it can travel in intents; the tests send it as the
 * "category" extra. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR is how Android rebuilds the object. There is no public constructor.
 */
package com.zalrotia.toudh.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel category from the backend's JSON (filled by Gson); sortOrder orders the Tivi tab.
 */
public class Category implements Parcelable {
	private int id;
	private String name;
	private String description;
	private String imageUri;
	private int sortOrder;

	protected Category(Parcel in) {
		// Reads must follow the write order id, name, description, imageUri, sortOrder, because a
		// Parcel has no field names.
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		imageUri = in.readString();
		sortOrder = in.readInt();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUri() {
		return imageUri;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public int describeContents() {
		// 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(imageUri);
		dest.writeInt(sortOrder);
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
