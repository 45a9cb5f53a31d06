/*
 * Carries one app banner as read-only values: its identifiers and code, title and keywords, a
 * display period, html, image and link URLs, and two YN switches. No constructor or setter is
 * declared, so the fields keep their defaults unless something fills them without calling methods.
 * toString puts every field on one line for logging.
 */
package com.brareno.core.model;

import java.util.Date;
import java.util.List;

public class AppBanner {

    private long appId;
    private long appBannerId;
    private String appBannerCd;
    private String title;
    private List<String> keywords;
    private Date startDt;
    private Date endDt;
    private String htmlUrl;
    private String imgUrl;
    private String linkUrl;
    private YN singleYn;
    private YN innerWebYn;
    private Date updDt;
    private Date crtDt;
    
    public String getAppBannerCd() {
        return appBannerCd;
    }

    public long getAppBannerId() {
        return appBannerId;
    }

    public long getAppId() {
        return appId;
    }

    public Date getCrtDt() {
        return crtDt;
    }

    public Date getEndDt() {
        return endDt;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up in this
     * banner. The result is null if keywords were never set.
     */
    public List<String> getKeywords() {
        return keywords;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public YN getSingleYn() {
        return singleYn;
    }

    public Date getStartDt() {
        return startDt;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdDt() {
        return updDt;
    }

    /**
     * Reads the innerWebYn field, although the getter name and the toString label call it
     * innerWebViewYn.
     */
    public YN getInnerWebViewYn() {
        return innerWebYn;
    }

    @Override
    public String toString() {
        // Fields are joined with four spaces in a fixed order that starts with appId and singleYn,
        // not in declaration order.
        StringBuilder buf = new StringBuilder();
        buf.append("AppBanner ( ")
          .append("appId = ").append(appId).append("    ")
          .append("singleYn = ").append(singleYn).append("    ")
          .append("keywords = ").append(keywords).append("    ")
          .append("title = ").append(title).append("    ")
          .append("endDt = ").append(endDt).append("    ")
          .append("htmlUrl = ").append(htmlUrl).append("    ")
          .append("imgUrl = ").append(imgUrl).append("    ")
          .append("linkUrl = ").append(linkUrl).append("    ")
          .append("appBannerId = ").append(appBannerId).append("    ")
          .append("appBannerCd = ").append(appBannerCd).append("    ")
          .append("startDt = ").append(startDt).append("    ")
          .append("updDt = ").append(updDt).append("    ")
          .append("crtDt = ").append(crtDt).append("    ")
          .append("innerWebViewYn =").append(innerWebYn)
          .append("     )");
        
        return buf.toString();
    }


    
}
