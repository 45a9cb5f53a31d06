/*
 * Adds friend-specific profile data to BasicMember, such as email, recent app and login,
 * adult-auth state and message status. Only newMsgYn can be changed after creation. It starts at
 * YN.N, so a friend reads as having no new message until setNewMsgYn is called.
 */
package com.brareno.core.model;

import java.util.Date;

public class Friend extends BasicMember {
    
    private static final long serialVersionUID = -1862467768278623835L;
    
    private Date crtDt;
    private String email;
	private long recentAppId;
	private Date updDt;
	private String feeling;
	private Date adultAuthDt;
	private YN adultAuthYn;
	private Date recentLoginDt;
	private String recentAppTitle;
	private String statusCd;
	
	private YN newMsgYn = YN.N;
	private Date lastMsgDt;
	private YN anonymousYn;
	
    public Date getAdultAuthDt() {
		return adultAuthDt;
	}
	public YN getAdultAuthYn() {
		return adultAuthYn;
	}
	public YN getAnonymousYn() {
		return anonymousYn;
	}
	public Date getCrtDt() {
		return crtDt;
	}
	public String getEmail() {
		return email;
	}
	public String getFeeling() {
		return feeling;
	}
	public Date getLastMsgDt() {
		return lastMsgDt;
	}

	public YN getNewMsgYn() {
		return newMsgYn;
	}
	public long getRecentAppId() {
		return recentAppId;
	}
	public String getRecentAppTitle() {
		return recentAppTitle;
	}
	public Date getRecentLoginDt() {
		return recentLoginDt;
	}
	public String getStatusCd() {
		return statusCd;
	}
	public Date getUpdDt() {
		return updDt;
	}
	public void setNewMsgYn(YN newMsgYn) {
		this.newMsgYn = newMsgYn;
	}
	@Override
	public String toString() {
		// The text leaves out crtDt, email, updDt and anonymousYn, and prints none of the
		// BasicMember fields.
		return "Friend [recentAppId=" + recentAppId + ", adultAuthYn="
				+ adultAuthYn + ", adultAuthDt=" + adultAuthDt
				+ ", recentLoginDt=" + recentLoginDt + ", feeling=" + feeling
				+ ", recentAppTitle=" + recentAppTitle + ", statusCd="
				+ statusCd + ", newMsgYn=" + newMsgYn + ", lastMsgDt="
				+ lastMsgDt + "]";
	}
	
    /**
     * Each constant keeps a lowercase text form in the public final field option; for example,
     * NICKNAME holds "nickname".
     */
    public enum SearchMembersOption {
    	ALL("all"),
    	EMAIL("email"),
    	NICKNAME("nickname");
    	
        public final String option;
    	
		SearchMembersOption(String option) {
    	    this.option = option;  
    	}

    }
	
	
}
