package com.zalrotia.toudh.model;

/**
 * A live match from the backend's "channel_tructiep" list (filled by Gson). name1 and name2 are
 * the home and away teams, image1 and image2 their images.
 */
public class TrucTiep {
	private String name1;
	private String name2;
	private String image1;
	private String image2;
	private String time;
	private String link;
	private String description;

	public String getHomeTeam() {
		return name1;
	}

	public String getAwayTeam() {
		return name2;
	}

	public String getImage1() {
		return image1;
	}

	public String getImage2() {
		return image2;
	}

	public String getTime() {
		return time;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}
}
