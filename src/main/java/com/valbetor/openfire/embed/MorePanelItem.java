package com.valbetor.openfire.embed;

/**
 * One cell of the chat's "more" panel: a title and the URL of its image.
 */
public class MorePanelItem {

	private String title;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
