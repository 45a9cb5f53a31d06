/*
 * Serializable optional profile of a member: gender, age group, preferred genre and creation and
 * update dates, read through getters. It also defines the Gender and PreferredGenre enums, but the
 * genre field itself is a String, not a PreferredGenre.
 */
package com.brareno.core.internal.model;

import java.io.Serializable;
import java.util.Date;

public class OptionProfile implements Serializable {
    private static final long serialVersionUID = -8958482612617423960L;

    public enum Gender {
        /** Man */
        M,
        /** FeMale */
        F
    }

    public static enum PreferredGenre {
        /**
         * Each constant carries a Korean display label in prefferedGenre.
         */
        Action("액션"),
        Puzzle("퍼즐"),
        RPG("RPG(롤플레잉)"),
        SNG("SNG(소셜네트워크게임)"),
        Music("리듬액션(음악)"),
        Strategy("전략게임"),
        Sports("스포츠게임"),
        Board("보드"),
        Card("카드(고스톱 포커)");

        /**
         * Public and not final, so any code can read the label directly, and an assignment would
         * change it for every use of that constant.
         */
        public String prefferedGenre;

        private PreferredGenre(String prefferedGenre) {
            this.prefferedGenre = prefferedGenre;
        }
    }

    private long memberId;
    private Gender gender;
    private int ageGroup;
    private String preferredGenre;
    private Date crtDt;
    private Date updDt;

    public int getAgeGroup() {
        return ageGroup;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public Gender getGender() {
        return gender;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getPreferredGenre() {
        return preferredGenre;
    }

    public Date getUpdDt() {
        return updDt;
    }

	@Override
	public String toString() {
		return "OptionProfile [memberId=" + memberId + ", gender=" + gender + ", ageGroup=" + ageGroup + ", preferredGenre=" + preferredGenre + ", crtDt=" + crtDt + ", updDt=" + updDt + "]";
	}
}
