/*
 * Extends BasicMember with profile details: an achievement summary, the most recent app and login,
 * the last message date, adult-auth state, a feeling text and a friend-accept code. Every field
 * has a plain getter and setter. Only getFeeling changes what it returns.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.YN;

import java.util.Date;

public class MemberInfo extends BasicMember {
    private static final long serialVersionUID = -8331472709205694160L;

    private MemberAchvSummary summary = null;

    /**
     * Left at 0 when no recent app is set.
     */
    private long recentAppId;
    private Date lastMsgDt = null;
    /**
     * Defaults to N here, whereas App starts its own adultAuthYn at Y.
     */
    private YN adultAuthYn = YN.N;
    private Date recentLoginDt = null;
    private Date adultAuthDt = null;
    private String recentAppTitle = null;
    private String feeling = null;
    private String friendAcceptCd = null;

    public Date getAdultAuthDt() {
        return adultAuthDt;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public String getFeeling() {
        // A null or empty feeling yields three spaces rather than an empty string, so callers
        // always get non-empty text; any non-empty value, even whitespace, is returned as is.
        return (null == feeling || feeling.length() <= 0) ? "   " : feeling;
    }

    public String getFriendAcceptCd() {
        return friendAcceptCd;
    }

    public Date getLastMsgDt() {
        return lastMsgDt;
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

    public MemberAchvSummary getSummary() {
        return summary;
    }

    public void setAdultAuthDt(Date adultAuthDt) {
        this.adultAuthDt = adultAuthDt;
    }

    public void setAdultAuthYn(YN adultAuthYn) {
        this.adultAuthYn = adultAuthYn;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public void setFriendAcceptCd(String friendAcceptCd) {
        this.friendAcceptCd = friendAcceptCd;
    }

    public void setLastMsgDt(Date lastMsgDt) {
        this.lastMsgDt = lastMsgDt;
    }

    public void setRecentAppId(long recentAppId) {
        this.recentAppId = recentAppId;
    }

    public void setRecentAppTitle(String recentAppTitle) {
        this.recentAppTitle = recentAppTitle;
    }

    public void setRecentLoginDt(Date recentLoginDt) {
        this.recentLoginDt = recentLoginDt;
    }

    public void setSummary(MemberAchvSummary summary) {
        this.summary = summary;
    }

	@Override
	public String toString() {
		// Prints only the fields declared here and does not call super.toString(), so
		// BasicMember's fields are absent from the output.
		return "MemberInfo [summary=" + summary + ", recentAppId=" + recentAppId + ", lastMsgDt=" + lastMsgDt + ", adultAuthYn=" + adultAuthYn + ", recentLoginDt=" + recentLoginDt + ", adultAuthDt=" + adultAuthDt + ", recentAppTitle="
				+ recentAppTitle + ", feeling=" + feeling + ", friendAcceptCd=" + friendAcceptCd + "]";
	}
}
