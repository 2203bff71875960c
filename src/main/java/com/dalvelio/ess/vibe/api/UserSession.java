package com.dalvelio.ess.vibe.api;

import java.io.Serializable;

/**
 * Serializable so it can travel in a Bundle; only six of the constructor's ten arguments are kept.
 */
public class UserSession implements Serializable {

    private String token;
    private String username;
    private String email;
    private String role;
    private String mobile;
    private boolean rememberMe;

    /**
     * empCode, designation, phone and cell are dropped.
     */
    public UserSession(String pretype, String username, String empCode, String designation, String email, String phone, String cell, String mobile, String role, boolean rememberMe) {
        // The token field holds the pretype argument.
        this.token = pretype;
        this.username = username;
        this.email = email;
        this.mobile = mobile;
        this.role = role;
        this.rememberMe = rememberMe;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getMobile(){
        return mobile;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }
}
