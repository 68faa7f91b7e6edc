/*
 * Stand-in for the Weibo4J sample's OAuthConstant (Sina Weibo client): the process-wide holder of
 * the sign-in state (request token, access token and a Weibo client).
 */
package cn.fenvatia.weibo;

import cn.fenvatia.weibo.http.AccessToken;
import cn.fenvatia.weibo.http.RequestToken;

public class OAuthConstant {
    private static final OAuthConstant INSTANCE = new OAuthConstant();

    private Weibo weibo;
    private RequestToken requestToken;
    private String token;
    private String tokenSecret;

    public static OAuthConstant getInstance() {
        return INSTANCE;
    }

    public synchronized Weibo getWeibo() {
        if (weibo == null) {
            weibo = new Weibo();
        }
        return weibo;
    }

    public RequestToken getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(RequestToken requestToken) {
        this.requestToken = requestToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        token = accessToken.getToken();
        tokenSecret = accessToken.getTokenSecret();
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
