package com.dalvelio.ess.vibe.api;

import android.graphics.Bitmap;

/**
 * The one cache of the signed-in user's profile, filled by LoginActivity from the login answer.
 */
public class ProfileCache {

    private static ProfileCache instance;

    private Bitmap photo;
    private boolean unusedFlag;
    private String username;
    private String displayName;
    private String token;
    private String role;
    private String photoPath;
    private int unusedIndex;
    private String unusedText;

    private ProfileCache() {
    }

    public static synchronized ProfileCache getInstance() {
        if (instance == null) {
            instance = new ProfileCache();
        }
        return instance;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setUnusedFlag(boolean unusedFlag) {
        this.unusedFlag = unusedFlag;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setUnusedIndex(int unusedIndex) {
        this.unusedIndex = unusedIndex;
    }

    public void setUnusedText(String unusedText) {
        this.unusedText = unusedText;
    }
}
