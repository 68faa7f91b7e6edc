/*
 * Stand-in for the Weibo4J RequestToken (Sina Weibo OAuth): its authentication page is on
 * localhost, and it gives an access token for any verifier, in process.
 */
package cn.fenvatia.weibo.http;

import cn.fenvatia.weibo.WeiboException;

public class RequestToken {
    private static int accessTokens = 0;

    private final String token;

    public RequestToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * The provider's sign-in page, already carrying the token as its query.
     */
    public String getAuthenticationURL() {
        return "http://localhost/oauth/authenticate?oauth_token=" + token;
    }

    /**
     * Exchanges the verifier for a new access token ("at1"/"as1", "at2"/"as2", ...); a missing
     * verifier is refused with 401.
     */
    public AccessToken getAccessToken(String verifier) throws WeiboException {
        if (verifier == null || verifier.length() == 0) {
            throw new WeiboException("no oauth_verifier", 401);
        }
        synchronized (RequestToken.class) {
            ++accessTokens;
            return new AccessToken("at" + accessTokens, "as" + accessTokens);
        }
    }
}
