package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 리더보드 메뉴 도메인 정보 
 */
public class LeaderboardMenu implements Serializable  {
    /**
     * Changing this value breaks deserialization of LeaderboardMenu instances serialized before
     * the change.
     */
    private static final long serialVersionUID = 3326618709896794144L;


    private Date crtDt;
    private boolean leaf;
    private boolean useGeo;
    private long appId;
    private long menuId;
    private int listOrder;
    /**
     * Each menu carries the board serial used to query its leaderboard, as the getter's own doc
     * says.
     */
    private long boardSrl;
    private String menuName;
    /**
     * Mapped from the JSON key "default", which cannot be a Java field name.
     */
    @SerializedName("default")
    private boolean isDefault;
    private String statusCd;
    private Date updDt;
    private long parentId;

    /**
     * crtDt and updDt are left out of this output.
     */
    @Override
    public String toString() {
        return "LeaderboardMenu [menuName=" + menuName + ", menuId=" + menuId
                + ", appId=" + appId + ", listOrder=" + listOrder + ", boardSrl="
                + boardSrl + ", useGeo=" + useGeo + ", leaf=" + leaf + ", default="
                + isDefault + ", parentId=" + parentId + ", statusCd="
                + statusCd + "]";
    }

    /**
     * @return the crtDt
     */
    public Date getCrtDt() {
        return crtDt;
    }

    /**
     * @return the leaf
     */
    public boolean isLeaf() {
        return leaf;
    }

    /**
     * 지역여부
     * @return the useGeo
     */
    public boolean isUseGeo() {
        return useGeo;
    }

    /**
     * 해당 메뉴의 APP ID
     * @return the appId
     */
    public long getAppId() {
        return appId;
    }

    /**
     * @return the menuId
     */
    public long getMenuId() {
        return menuId;
    }

    /**
     * @return the listOrder
     */
    public int getListOrder() {
        return listOrder;
    }

    /**
     * BOARD ID 리더보드를 조회할 매뉴별 GAME CENTER의 ID
     * @return the boardSrl
     */
    public long getBoardSrl() {
        return boardSrl;
    }

    /**
     * 메뉴명
     * @return the menuName
     */
    public String getMenuName() {
        return menuName;
    }

    /**
     * 기본 여부 (해당 APP에 대하여 LEADERBOARD_MENU 설정의 디폴트 페이지)
     * @return the isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * 상태코드
     * @return the statusCd
     */
    public String getStatusCd() {
        return statusCd;
    }

    /**
     * @return the updDt
     */
    public Date getUpdDt() {
        return updDt;
    }

    /**
     * @return the parentId
     */
    public long getParentId() {
        return parentId;
    }



}
