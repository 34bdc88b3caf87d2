/*
 * Holds a title, subtitle and summary as a RecordBase subclass, each starting as "" and replaced
 * verbatim by its setter.
 */
package com.talletia.backup.format.entry;

import com.talletia.backup.format.records.RecordBase;

public class ItemInfo extends RecordBase {

    private String title = "";
    private String subtitle = "";
    private String summary = "";


    public String getTitle() {
        return title;
    }

    public void setTitle(String item_title) {
        this.title = item_title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String item_subject) {
        this.subtitle = item_subject;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Whatever string is passed, null included, becomes the summary.
     */
    public void setSummary(String item_buy_content) {
        this.summary = item_buy_content;
    }

}
