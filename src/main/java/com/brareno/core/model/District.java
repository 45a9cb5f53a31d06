/*
 * Holds a district and its county as serial numbers plus names, and can be passed between Android
 * components as a Parcelable. Three constant serials mark special districts. For those,
 * getCountySrl answers with the district serial instead of the stored county serial. writeToParcel
 * and the private Parcel constructor must handle the four parceled fields in the same order, and
 * crtDt and updDt are not parceled.
 */
package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class District implements Parcelable {
    
    public static final int DISTRICT_SRL_CURRENT_POSITION = -100;
    public static final int DISTRICT_SRL_GLOBAL = 0;
    public static final int DISTRICT_SRL_ETC = 9999; //기타
    
	private int districtSrl;        //동 시리얼
	private int countySrl;          //시군구 시리얼
	private String districtName;    //동 이름
	private String countyName;      //시군구 이름
	
	private Date crtDt;
	private Date updDt;
	
	public District() {
	    //디폴트 -1 값으로 초기화
	    districtSrl = -1;
	    countySrl = -1;
	}
	
	public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
            public final District createFromParcel(Parcel in) {
                return new District(in);
            }

            public final District[] newArray(int size) {
                return new District[size];
            }
        };
	
	/**
	 * Reads in the exact order writeToParcel writes: districtSrl, countySrl, districtName,
	 * countyName. crtDt and updDt come back null.
	 */
	private District(Parcel in) {
	    districtSrl = in.readInt();
	    countySrl = in.readInt();
	    districtName = in.readString();
	    countyName = in.readString();
    }

    public String getCountyName() {
		return countyName;
	}
	
	/**
	 * 시,군,구 시리얼
	 */
	public int getCountySrl() {
		// Example: districtSrl 0 (DISTRICT_SRL_GLOBAL) with countySrl 5 returns 0. A regular
		// districtSrl returns countySrl, which is -1 if it was never set.
		return isSpecialDistrict() ? districtSrl : countySrl;
	}

	public Date getCrtDt() {
		return crtDt;
	}
	
	public String getDistrictName() {
		return districtName;
	}

	public int getDistrictSrl() {
		return districtSrl;
	}

	public Date getUpdDt() {
		return updDt;
	}
    
	public void setDistrictSrl(int districtSrl) {
        this.districtSrl = districtSrl;
    }
	
	public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
	
    /**
     * True only for the constant serials. The -1 default from the no-argument constructor does not
     * count as special.
     */
    public boolean isSpecialDistrict() {
        return (districtSrl == DISTRICT_SRL_CURRENT_POSITION
               || districtSrl == DISTRICT_SRL_GLOBAL
               || districtSrl == DISTRICT_SRL_CURRENT_POSITION 
               || districtSrl == DISTRICT_SRL_ETC);
    }
    
	@Override
	public String toString() {
		return "District [districtSrl=" + districtSrl + ", countySrl="
				+ countySrl + ", districtName=" + districtName
				+ ", countyName=" + countyName + "]";
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(districtSrl);
        dest.writeInt(countySrl);
        dest.writeString(districtName);
        dest.writeString(countyName);
    }



}
