/*
 * Holds one app notice with its id, title, content, status code and dates, and has a getter and a
 * setter for each of these seven fields.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 공지사항 정보
 */
public class Notice {

	private long appId;
	/**
	 * Gson reads and writes noticeId, content and title under the keys app_notice_id,
	 * notice_content and notice_title. The other fields use their own names.
	 */
	@SerializedName("app_notice_id")
	private long noticeId;
	@SerializedName("notice_content")
	private String content;
	@SerializedName("notice_title")
	private String title;
	/**
	 * Starts as "OK", so a notice built in code, or read from data without a statusCd, still
	 * carries that code.
	 */
	private String statusCd = "OK";
	private Date updDt;
	private Date crtDt;
	
	/**
	 * @return appId
	 */
	public long getAppId() {
		return appId;
	}
	
	/**
	 * @return content
	 */
	public String getContent() {
		return content;
	}
	

	
	/**
	 * noticeId
	 * @return noticeId
	 */
	public long getNoticeId() {
		return noticeId;
	}
	/**
	 * @return statusCd
	 */
	public String getStatusCd() {
		return statusCd;
	}
	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	public Date getUpdDt() {
		return updDt;
	}
	
	public void setAppId(long appId) {
		this.appId = appId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setCrtDt(Date crtDt) {
		this.crtDt = crtDt;
	}
	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}
	public void setStatusCd(String statusCd) {
		this.statusCd = statusCd;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUpdDt(Date updDt) {
		this.updDt = updDt;
	}
	
	public Date getCrtDt() {
		return crtDt;
	}

	
	@Override
    public String toString() {
        // The title is printed under the key label and crtDt under crDt, so logs must be searched
        // by those keys.
        return "Notice [appId=" + appId + ", noticeId=" + noticeId
                + ", content=" + content + ", label=" + title
                + ", statusCd=" + statusCd + ", updDt=" + updDt
                + ", crDt=" + crtDt + "]";
    }
	

}
