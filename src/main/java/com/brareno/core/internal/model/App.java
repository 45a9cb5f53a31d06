/*
 * Holds one app's catalogue record as a Serializable value: platform and feature flags, store
 * links, descriptions, counts, prices and dates, all read through getters. The constructor sets a
 * few defaults. Four String getters turn null into an empty string. getImageUrl picks a title
 * image URL from a map keyed by size.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class App implements Serializable {
    /**
     * Fixed so that serialized App instances keep the same stream identity across compatible class
     * changes.
     */
    private static final long serialVersionUID = -542554398700687959L;
    private YN androidYn;
    private YN iosYn;
    private YN leaderboardYn;
    private YN achievementYn;
    private long totalMembers;
    private Date releaseDt;
    private Date lastLoginDt;
    private String shortShopUrl;
    private String shopUrl;
    private String developerName;
    private YN forumYn;
    private long appId;
    private String mobileLaunchInfo;
    private String appTitle;
    private YN adultAuthYn;
    private String longDesc;
    private String shortDesc;
    private String publisherName;
    private String ratingAvg;
    private String appCategoryTitle;
    private int appPrice;
    private int point;
    private YN installAppMissionYn;
    private Date loginDt;
    private Date lastUpdated;

    /**
     * Maps image sizes, written as decimal strings, to URLs; getImageUrl parses every key as an
     * int, so each key must be numeric.
     */
    private Map<String, String> titleImgUrls;

    /**
     * Starts both platform flags at N and adultAuthYn at Y, and makes titleImgUrls an empty map;
     * the other YN fields, dates and strings stay null and numbers stay 0.
     */
    public App() {
        androidYn = YN.N;
        iosYn = YN.N;
        adultAuthYn = YN.Y;
        titleImgUrls = new HashMap<String, String>();
    }

    public YN getAchievementYn() {
        return achievementYn;
    }

    public YN getAdultAuthYn() {
        return adultAuthYn;
    }

    public YN getAndroidYn() {
        return androidYn;
    }

    public String getAppCategoryTitle() {
        return appCategoryTitle;
    }

    public long getAppId() {
        return appId;
    }

    public int getAppPrice() {
        return appPrice;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public YN getForumYn() {
        return forumYn;
    }

    /**
     * Returns null when there are no URLs. Take keys "100" and "50". Size 60 returns the URL for "100", the only key at
     * least 60. Size 10 returns "50", the numerically smallest qualifying key. Size 200 matches
     * nothing and falls back to "100", the numerically largest key.
     */
    public String getImageUrl(int size) {
        // A null map is treated the same as an empty one.
        if (titleImgUrls == null || titleImgUrls.isEmpty()) {
            return null;
        }

        // numerically smallest key whose size is at least the requested one
        String matchedSize = null;
        // Both candidates are tracked in one pass over the keys, so the fallback needs no second
        // loop.
        String largestSize = null;
        for (String s : titleImgUrls.keySet()) {
            // A key that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException out of this method.
            int n = Integer.parseInt(s);
            // Strict less-than keeps the first of two keys that parse to the same number, such as
            // "50" and "050", and HashMap iteration order decides which one comes first.
            if (n >= size && (matchedSize == null || n < Integer.parseInt(matchedSize))) {
                matchedSize = s;
            }
            if (largestSize == null || n > Integer.parseInt(largestSize)) {
                largestSize = s;
            }
        }

        // When no key is large enough, the numerically largest key is used.
        if (matchedSize == null) {
            // largestSize is set on the first iteration because the map is not empty, so this
            // lookup always has a key.
            return titleImgUrls.get(largestSize).toString();
        } else {
            return titleImgUrls.get(matchedSize).toString();
        }
    }

    public YN getInstallAppMissionYn() {
        return installAppMissionYn;
    }

    public YN getIosYn() {
        return iosYn;
    }

    public Date getLastLoginDt() {
        return lastLoginDt;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public YN getLeaderboardYn() {
        return leaderboardYn;
    }

    public Date getLoginDt() {
        return loginDt;
    }

    /**
     * Returns an empty string instead of null, as getShortDesc, getShopUrl and getShortShopUrl
     * also do; the other String getters return their field unchanged.
     */
    public String getLongDesc() {
        return longDesc == null ? "" : longDesc;
    }

    public String getMobileLaunchInfo() {
        return mobileLaunchInfo;
    }

    public int getPoint() {
        return point;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getRatingAvg() {
        return ratingAvg;
    }

    public Date getReleaseDt() {
        return releaseDt;
    }

    public String getShopUrl() {
        return shopUrl == null ? "" : shopUrl;
    }

    public String getShortDesc() {
        return shortDesc == null ? "" : shortDesc;

    }

    public String getShortShopUrl() {
        return shortShopUrl == null ? "" : shortShopUrl;
    }

    public long getTotalMembers() {
        return totalMembers;
    }

    @Override
    public String toString() {
        // Includes every field, with titleImgUrls printed through the map's own toString.
        return "App [appId=" + appId + ", mobileLaunchInfo=" + mobileLaunchInfo + ", appTitle=" + appTitle + ", androidYn=" + androidYn + ", iosYn=" + iosYn + ", adultAuthYn=" + adultAuthYn + ", releaseDt=" + releaseDt + ", leaderboardYn="
                + leaderboardYn + ", achievementYn=" + achievementYn + ", totalMembers=" + totalMembers + ", developerName=" + developerName + ", lastLoginDt=" + lastLoginDt + ",loginDt=" + loginDt + ", shortShopUrl=" + shortShopUrl
                + ", shopUrl=" + shopUrl + ", longDesc=" + longDesc + ", shortDesc=" + shortDesc + ", publisherName=" + publisherName + ", titleImgUrls=" + titleImgUrls + ", forumYn=" + forumYn + ", ratingAvg=" + ratingAvg
                + ", appPrice=" + appPrice + ", appCategoryTitle=" + appCategoryTitle + ", point=" + point + ", installAppMissionYn=" + installAppMissionYn + ", lastUpdated=" + lastUpdated + "]";
    }
}
