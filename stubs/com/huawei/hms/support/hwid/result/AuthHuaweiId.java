/*
 * Stands in for HMS's signed-in Huawei ID: the fields the app reads.
 */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private final String openId;
    private final String unionId;
    private final String accessToken;
    private final String displayName;

    public AuthHuaweiId(String openId, String unionId, String accessToken, String displayName) {
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.displayName = displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always gives an empty string in this stub, where HMS returns the account's avatar URI.
     */
    public String getAvatarUriString() {
        return "";
    }
}
