/*
 * Stand-in for the Weibo4J client class Weibo (Sina Weibo service). It runs in process and sends
 * nothing over the network: the "server" is this class, which hands out request tokens and
 * records each posted status in a list that tests can read.
 */
package cn.fenvatia.weibo;

import cn.fenvatia.weibo.http.RequestToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Weibo {
    public static final String CONSUMER_KEY = "standin-consumer-key";
    public static final String CONSUMER_SECRET = "standin-consumer-secret";

    /** Every status posted in this process, oldest first. */
    private static final List<Status> POSTS = new ArrayList<Status>();
    private static int requestTokens = 0;

    private String token;
    private String tokenSecret;

    public Weibo() {
    }

    /**
     * The statuses posted so far; tests read or clear it.
     */
    public static List<Status> posts() {
        return POSTS;
    }

    public void setToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /**
     * Hands out a new request token ("rt1", "rt2", ...). The callback is where the provider page
     * would send the user back; nothing here opens that page.
     */
    public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
        synchronized (POSTS) {
            return new RequestToken("rt" + (++requestTokens));
        }
    }

    public Status updateStatus(String text) throws WeiboException {
        return post(text, null);
    }

    public Status uploadStatus(String text, File picture) throws WeiboException {
        if (!picture.isFile()) {
            throw new WeiboException("cannot read " + picture, -1);
        }
        return post(text, picture);
    }

    /**
     * Refuses a post without a token (401) and a repeat of the last posted text (400); otherwise
     * records it.
     */
    private Status post(String text, File picture) throws WeiboException {
        if (token == null) {
            throw new WeiboException("no access token", 401);
        }
        synchronized (POSTS) {
            if (!POSTS.isEmpty() && POSTS.get(POSTS.size() - 1).getText().equals(text)) {
                throw new WeiboException("repeated status", 400);
            }
            Status status = new Status(POSTS.size() + 1, token, text, picture);
            POSTS.add(status);
            return status;
        }
    }
}
