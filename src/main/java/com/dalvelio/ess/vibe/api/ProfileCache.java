package com.dalvelio.ess.vibe.api;

import android.graphics.Bitmap;

/**
 * The one cache of the signed-in user's profile, filled by LoginActivity from the login answer.
 */
public class ProfileCache {

    /**
     * Lives as long as the process; nothing here clears it, so values from one login stay until
     * they are overwritten.
     */
    private static ProfileCache instance;

    private Bitmap photo;
    private boolean status;
    private String username;
    private String email;
    private String fullName;
    private String designation;
    private String cellNumber;
    private int isError;
    private String message;

    private ProfileCache() {
    }

    /**
     * Synchronized so two threads calling first at once still share one instance; the fields
     * themselves have no locking.
     */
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

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public void setIsError(int isError) {
        this.isError = isError;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
