/*
 * Carries seven optional string parts of a feed post, each a plain field whose setter and getter
 * store and return it unchanged; unset parts stay null.
 */
package com.brareno.core.model;

import java.io.Serializable;

/**
 * The parts of a post to an SNS feed (message, link, picture ...). Passed as an Intent extra; a
 * Unity game sends it as JSON.
 */
public class SnsBundle implements Serializable {

	/**
	 * The fixed serial id lets a serialized bundle read back while the field set stays compatible,
	 * so change it only together with the fields.
	 */
	private static final long serialVersionUID = 1720394716283547129L;

	private String message;
	private String name;
	private String caption;
	private String description;
	private String link;
	private String picture;
	/**
	 * Held as a single string; its content is passed along as is.
	 */
	private String actions;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}
}
