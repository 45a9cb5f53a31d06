/*
 * Holds a member's profile beyond BasicMember, including email state, recent app and login,
 * adult-auth data, extra JSON info and profile options, and can produce a copy of itself. clone
 * builds a new Member and copies fields by reflection: first those declared in Member, then those
 * declared in BasicMember. extraInfos is handled separately. Only email, extraInfos, feeling and
 * friendAcceptCd have setters.
 */
package com.brareno.core.model;

import android.util.Log;

import com.google.gson.JsonObject;
import com.brareno.core.internal.model.OptionProfile;

import java.lang.reflect.Field;
import java.util.Date;

public class Member extends BasicMember implements Cloneable {
    
    private static final long serialVersionUID = 8787167787090486601L;
    
    private String email;
	private YN isEmailAuth;
	private int recentAppId;
	private Date lastMsgDt;
	private YN adultAuthYn;
	private String recentAppTitle;
	private Date recentLoginDt;
	private Date adultAuthDt;
	private String feeling;
	private JsonObject extraInfos;
    private YN anonymousYn;
    private String friendAcceptCd;
    private String regPath;
    private OptionProfile options;
    
    // Copies the declared fields of the given class into member; dates are copied, not shared
    private void setField(Class clazz, Member member) {
        // serialVersionUID is skipped because it is static and final. extraInfos is skipped
        // because clone assigns it itself.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.getName().equals("extraInfos") || field.getName().equals("serialVersionUID")) {
                continue;
            } else {
                try {
                    if (field.getType().equals(Date.class)) {
                        // A null Date falls through to the plain copy below, so the clone gets
                        // null as well.
                        if ((Date) field.get(this) != null) {
                            field.set(member, new Date(((Date) field.get(this)).getTime()));
                            continue;
                        }
                    }
                    // Non-Date values, such as Strings, YN values and the OptionProfile, are
                    // copied as references, so the clone shares those objects.
                    field.set(member, field.get(this));
                } catch (Exception e) {
                    Log.w("pplus", "set member field in clone failed:", e);
                }
            }
        }
    }
    
    @Override
    public Member clone() {
        // Uses the implicit no-argument constructor rather than super.clone, so every copied value
        // comes from the assignments below.
        Member member = new Member();
        // The clone shares this member's JsonObject, so edits to one's extraInfos show in the
        // other. When it is null, the clone's field stays null anyway.
        if (this.extraInfos != null) {
            member.extraInfos = this.extraInfos;
        }
        setField(Member.class, member);
        setField(BasicMember.class, member);
        return member;
    }
	
	public Date getAdultAuthDt() {
		return adultAuthDt;
	}
	public YN getAdultAuthYn() {
		return adultAuthYn;
	}
	public YN getAnonymousYn() {
		return anonymousYn;
	}
	public String getEmail() {
		return email;
	}
	public JsonObject getExtraInfos() {
		return extraInfos;
	}
	public String getFeeling() {
		return feeling;
	}
	public String getFriendAcceptCd() {
		return friendAcceptCd;
	}
	public YN getIsEmailAuth() {
		return isEmailAuth;
	}
	public Date getLastMsgDt() {
		return lastMsgDt;
	}
	public OptionProfile getOptions() {
		return options;
	}
	public int getRecentAppId() {
		return recentAppId;
	}
	public String getRecentAppTitle() {
		return recentAppTitle;
	}
	public Date getRecentLoginDt() {
		return recentLoginDt;
	}
	public String getRegPath() {
		return regPath;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setExtraInfos(JsonObject extraInfos) {
		this.extraInfos = extraInfos;
	}
	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}
	public void setFriendAcceptCd(String friendAcceptCd) {
		this.friendAcceptCd = friendAcceptCd;
	}
	@Override
	public String toString() {
		return "Member [email=" + email + ", isEmailAuth="
				+ isEmailAuth + ", recentAppId=" + recentAppId
				+ ", lastMsgDt=" + lastMsgDt + ", adultAuthYn=" + adultAuthYn
				+ ", recentAppTitle=" + recentAppTitle + ", recentLoginDt="
				+ recentLoginDt + ", adultAuthDt=" + adultAuthDt + ", feeling="
				+ feeling + ", extraInfos=" + extraInfos + ", anonymousYn="
				+ anonymousYn + ", friendAcceptCd=" + friendAcceptCd + ", options=" + options + ", regPath=" + regPath + "]";
	}

}
