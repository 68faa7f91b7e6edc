/*
 * Stand-in for the Weibo4J Status (Sina Weibo client): one posted status, as recorded by the
 * stand-in Weibo.
 */
package cn.fenvatia.weibo;

import java.io.File;

public class Status {
    private final long id;
    private final String user;
    private final String text;
    private final File picture;

    Status(long id, String user, String text, File picture) {
        this.id = id;
        this.user = user;
        this.text = text;
        this.picture = picture;
    }

    public long getId() {
        return id;
    }

    /**
     * The poster, named by the access token it posted with.
     */
    public String getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    /**
     * The uploaded picture, or null for a text-only status.
     */
    public File getPicture() {
        return picture;
    }
}
