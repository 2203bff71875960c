package com.dalvelio.ess.vibe.api;

public class DetailCard {

    private String title;
    private String subtitle;
    private String imageUrl;
    private String detail;
    private String footer;
    private String selectedValue;

    /**
     * Only title, subtitle, imageUrl, detail and footer are kept; every other argument is ignored.
     */
    public DetailCard(String statusLabel, String title, String subtitle, String statusTag,
                      String imageUrl, String profilePhotoUrl, String title2, String value, String avatarUrl,
                      String name, String label, String code, String actionTitle, String actionSubtitle, String detail, String footer, String trailing) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.detail = detail;
        this.footer = footer;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * selectedValue is not set by the constructor and stays null until this is called.
     */
    public void setSelectedValue(String selectedValue){
        this.selectedValue = selectedValue;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getFooter() {
        return footer;
    }

    public String getDetail() {
        return detail;
    }

    public String getSelectedValue() {
        return selectedValue;
    }
}
