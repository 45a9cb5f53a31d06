package com.brareno.core.model;

import java.io.Serializable;

/**
 * The parts of a post to an SNS feed (message, link, picture ...). Passed as an Intent extra; a
 * Unity game sends it as JSON.
 */
public class SnsBundle implements Serializable {

	private static final long serialVersionUID = 1720394716283547129L;

	private String message;
	private String name;
	private String caption;
	private String description;
	private String link;
	private String picture;
	private String actions;

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getPicture() {
		return picture;
	}

	public String getActions() {
		return actions;
	}
}
