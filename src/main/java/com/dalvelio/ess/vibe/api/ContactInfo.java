package com.dalvelio.ess.vibe.api;

public class ContactInfo {

    private String name;
    private String phone;
    private String address;

    /**
     * email and mobile are accepted but not stored.
     */
    public ContactInfo(String name, String phone, String address, String email, String mobile) {
        this.name = name;
        this.phone = phone;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
