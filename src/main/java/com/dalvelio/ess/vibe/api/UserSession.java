/*
 * Holds one notification-style entry: its title, body, date-time, image URL, id and whether it has
 * been read. There are no setters, so every value, including the read flag, is fixed at
 * construction, and marking an entry read takes a new instance.
 */
package com.dalvelio.ess.vibe.api;

import java.io.Serializable;

public class UserSession implements Serializable {

    private String body;
    private String dateTime;
    private String imageUrl;
    private String notificationId;
    private String title;
    /**
     * Set once from the constructor argument and never changed afterwards.
     */
    private boolean read;

    /**
     * deviceId, epi, returnCode and returnMessage are dropped.
     */
    public UserSession(String body, String dateTime, String deviceId, String epi, String imageUrl, String returnCode, String returnMessage, String title, String notificationId, boolean read) {
        this.body = body;
        this.dateTime = dateTime;
        this.imageUrl = imageUrl;
        this.title = title;
        this.notificationId = notificationId;
        this.read = read;
    }

    public String getBody() {
        return body;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }
}
