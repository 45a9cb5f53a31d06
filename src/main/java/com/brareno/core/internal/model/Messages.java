/*
 * Holds a list of DailyMessages together with a friend's nickname, the friend's profile image URL
 * and a before date, with a getter and setter for each field and a toString.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Messages {

    /**
     * A Date with no default; it stays null until set.
     */
    private Date before;
    /**
     * The JSON key "list" fills this field through Gson, so renaming the field does not change the
     * expected key.
     */
    @SerializedName("list")
    private List<DailyMessages> messages;
    private String friendProfileImgUrl;
    private String friendNickname;

    public Date getBefore() {
        return before;
    }

    public String getFriendNickname() {
        return friendNickname;
    }

    public String getFriendProfileImgUrl() {
        return friendProfileImgUrl;
    }

    public List<DailyMessages> getMessages() {
        return messages;
    }

    public void setBefore(Date before) {
        this.before = before;
    }

    public void setFriendNickname(String friendNickname) {
        this.friendNickname = friendNickname;
    }

    public void setFriendProfileImgUrl(String friendProfileImgUrl) {
        this.friendProfileImgUrl = friendProfileImgUrl;
    }

    public void setMessages(List<DailyMessages> messages) {
        this.messages = messages;
    }

	@Override
	public String toString() {
		return "Messages [messages=" + messages + ", friendProfileImgUrl=" + friendProfileImgUrl + ", friendNickname=" + friendNickname + ", before=" + before + "]";
	}

}
