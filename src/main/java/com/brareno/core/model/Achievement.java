/*
 * Holds one achievement of an app, with its reward settings and a member's progress on it, and is
 * Serializable with a fixed serialVersionUID. Progress is kept in two YN flags. The three-argument
 * constructor turns a Status into doneYn and lockYn, and getStatus turns those flags back into a
 * Status. Nothing in this class assigns the remaining fields, which have getters only.
 */
package com.brareno.core.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 도전과제 도메인 객체
 * 
 */
public class Achievement implements Serializable {
	
	private static final long serialVersionUID = -8193917908637853043L;

	private long achievementId;
	private int point;
	private String desc;
	private String title;
	private YN lockYn;
	private long appId;
	private YN doneYn;
	private int listOrder;
	private YN unlockYn;
	private Date unlockDt;
	private Date doneDt;
	private String imgUrl;
	private String userData;
	private Date crtDt;
    private Date updDt;
    
    private long appCashId;	
	private String accountCash;
	private String accountPoint;
	private String accountMileage;
	
	private YN disableYn;
	
    public Achievement() {

    }
    
    /**
     * The Status must not be null, because a switch on a null enum throws NullPointerException.
     * Every field other than the two ids and the two flags stays at its default.
     */
    public Achievement(long achievementId, long appId, Status status) {
        this.achievementId = achievementId;
        this.appId = appId;
        this.setStatus(status);
    }
    
    /**
     * Each Status sets both flags, so no earlier state carries over. unlockYn is left untouched,
     * and getStatus does not read it either.
     */
    private void setStatus(Status status) {
        switch (status) {
        case DONE:
            doneYn = YN.Y;
            lockYn = YN.N;
            break;
        case LOCK:
            doneYn = YN.N;
            lockYn = YN.Y;
            break;
        case UNLOCK:
            doneYn = YN.N;
            lockYn = YN.N;
            break;
        }
    }
	
	public String getAccountCash() {
		return accountCash;
	}

	public String getAccountMileage() {
		return accountMileage;
	}

	public String getAccountPoint() {
		return accountPoint;
	}

	public long getAchievementId() {
		return achievementId;
	}

	public long getAppCashId() {
		return appCashId;
	}

	public long getAppId() {
		return appId;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public String getDesc() {
		return desc;
	}

	public YN getDisableYn() {
		return disableYn;
	}

	public Date getDoneDt() {
		return doneDt;
	}

	public YN getDoneYn() {
		return doneYn;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getListOrder() {
		return listOrder;
	}

	public YN getLockYn() {
		return lockYn;
	}

	public int getPoint() {
		return point;
	}

	/**
	 * doneYn is checked before lockYn, so DONE wins when both are Y. For example, doneYn N with
	 * lockYn Y gives LOCK. Both flags null, as after the no-argument constructor, gives UNLOCK.
	 */
	public Status getStatus() {
	    Status status = Status.UNLOCK;
	    if (doneYn == YN.Y) {
	         status = Status.DONE;
	    } else if (lockYn == YN.Y) {
	         status = Status.LOCK;
	    }
	    return status;
	}
	
	public String getTitle() {
		return title;
	}

	public Date getUnlockDt() {
		return unlockDt;
	}

	public YN getUnlockYn() {
		return unlockYn;
	}

	public Date getUpdDt() {
		return updDt;
	}

	public String getUserData() {
		return userData;
	}

	@Override
	public String toString() {
		return "Achievement [achievementId=" + achievementId + ", point="
				+ point + ", desc=" + desc + ", title=" + title + ", lockYn="
				+ lockYn + ", appId=" + appId + ", doneYn=" + doneYn
				+ ", listOrder=" + listOrder + ", unlockYn=" + unlockYn
				+ ", unlockDt=" + unlockDt + ", doneDt=" + doneDt + ", imgUrl="
				+ imgUrl + ", userData=" + userData + ", appCashId="
				+ appCashId + ", accountCash=" + accountCash
				+ ", accountPoint=" + accountPoint + ", accountMileage="
				+ accountMileage + "]";
	}
	
	public enum Status {
	    /**
	     * 잠김
	     */
	    LOCK,
	    /**
	     * 해제
	     */
	    UNLOCK,
	    /**
	     * 완료
	     */
	    DONE;
	}
}
