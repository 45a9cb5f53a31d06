/*
 * Collects the data of a login result: a Member, an access token, SnsRegInfo entries keyed by
 * String, loosely typed extra data, an adult-auth flag and a list of App records. It is a plain
 * holder with a getter and setter for each field. No field has a default, so every reference may
 * be null until it is set.
 */
package com.brareno.core.internal.model;

import com.google.gson.JsonObject;
import com.brareno.core.model.Member;

import java.util.List;
import java.util.Map;

public class LoginResult {
    private Member member;
    private String accessToken;
    private Map<String, SnsRegInfo> snsInfos;
    /**
     * Kept as a raw Gson JsonObject, so callers must read and type-check its members themselves.
     */
    private JsonObject extraInfos;
    private boolean requireAdultAuth;
    /**
     * Each element is a full App, so getImageUrl and the empty-string getters work on these
     * entries.
     */
    private List<App> apps;

    public String getAccessToken() {
        return accessToken;
    }

    public List<App> getApps() {
        return apps;
    }

    public JsonObject getExtraInfos() {
        return extraInfos;
    }

    public Member getMember() {
        return member;
    }

    public Map<String, SnsRegInfo> getSnsInfos() {
        return snsInfos;
    }

    public boolean isRequireAdultAuth() {
        return requireAdultAuth;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
    }

    public void setExtraInfos(JsonObject extraInfos) {
        this.extraInfos = extraInfos;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public void setSnsInfos(Map<String, SnsRegInfo> snsInfos) {
        this.snsInfos = snsInfos;
    }

    @Override
    public String toString() {
        return "LoginResult [member=" + member + ", accessToken=" + accessToken + ", extraInfos=" + extraInfos + ", requireAdultAuth=" + requireAdultAuth + ", apps=" + apps + ", snsInfos=" + snsInfos + "]";
    }

}
