package cn.drabevex.android.user;

/**
 * The signed-in user, as UserBaseUtils stores it (JSON in preferences).
 */
public class User {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
