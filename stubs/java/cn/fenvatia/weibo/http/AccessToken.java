/*
 * Stand-in for the Weibo4J AccessToken (Sina Weibo OAuth): a token and its secret.
 */
package cn.fenvatia.weibo.http;

public class AccessToken {
    private final String token;
    private final String tokenSecret;

    public AccessToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
