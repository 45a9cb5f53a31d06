/*
 * Read-only record of one mission. It holds ids for the app, member, mission, product, payment,
 * private mission and survey, plus a period from startDt to endDt. It also carries install and
 * execute actions, a deletion flag, an icon, timestamps and a type. There are only getters and a
 * toString, so unset references are null and ids are 0.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.util.Date;

public class Mission {
	private String title;
	private long appId;
	private String point;
	private long memberId;
	private String platformCd;
	private long missionId;
	private long productId;
	private long payId;
	private Date startDt;
	private Date endDt;
	private String installAction;
	private String excuteAction;
	private long missionPrivateId;
	private long surveyId;
	/**
	 * A YN with no default, so it can be null rather than N.
	 */
	private YN deletedYn;
	private String iconUrl;
	private Date updDt;
	private Date crtDt;
	private String missionType;

	public long getAppId() {
		return appId;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public YN getDeletedYn() {
		return deletedYn;
	}

	public Date getEndDt() {
		return endDt;
	}

	public String getExcuteAction() {
		return excuteAction;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * The only accessor for installAction; its name differs from the field, so trace uses through
	 * getIntallAction.
	 */
	public String getIntallAction() {
		return installAction;
	}

	public long getMemberId() {
		return memberId;
	}

	public long getMissionId() {
		return missionId;
	}

	public long getMissionPrivateId() {
		return missionPrivateId;
	}

	public String getMissionType() {
		return missionType;
	}

	public long getPayId() {
		return payId;
	}

	public String getPlatformCd() {
		return platformCd;
	}

	public String getPoint() {
		return point;
	}

	public long getProductId() {
		return productId;
	}

	public Date getStartDt() {
		return startDt;
	}

	/**
	 * Returns surveyId, and toString labels it survayId, so log output uses that spelling.
	 */
	public long getSurvayId() {
		return surveyId;
	}

	public String getTitle() {
		return title;
	}

	public Date getUpdDt() {
		return updDt;
	}

	@Override
	public String toString() {
		return "Mission [title=" + title + ", appId=" + appId + ", point=" + point + ", memberId=" + memberId + ", platformCd=" + platformCd + ", missionId=" + missionId + ", productId=" + productId + ", payId=" + payId + ", startDt=" + startDt + ", endDt=" + endDt
				+ ", installAction=" + installAction + ", excuteAction=" + excuteAction + ", missionPrivateId=" + missionPrivateId + ", survayId=" + surveyId + ", deletedYn=" + deletedYn + ", iconUrl=" + iconUrl + ", updDt=" + updDt
				+ ", crtDt=" + crtDt + ", missionType=" + missionType + "]";
	}

}
