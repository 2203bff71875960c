package com.dalvelio.ess.vibe.api;

/**
 * One row of the total reward list: a section header, or a wage name with its amount.
 */
public class RewardItem {
    private boolean isHeader;
    private String header;
    private String name;
    private String amount;

    /**
     * Header row: name and amount stay null, so callers check isHeader before reading them.
     */
    public RewardItem(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    /**
     * Wage row; if isHeader is passed as true, the row still counts as a header.
     */
    public RewardItem(boolean isHeader, String header, String name, String amount) {
        this.isHeader = isHeader;
        this.header = header;
        this.name = name;
        this.amount = amount;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public String getHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
