/*
 * Holds thirteen text attributes of an item as a RecordBase subclass, each behind its own getter
 * and setter pair. Every field starts as the empty string, so a getter returns "" rather than null
 * until its setter is called. Setters store the argument exactly as given, including null, with no
 * trimming or validation. No accessor reads another field, so calls can come in any order.
 */
package com.talletia.backup.format.entry;

import com.talletia.backup.format.records.RecordBase;

public class ItemDetail extends RecordBase {

    /**
     * Each getter returns only its matching field, so leaving a field unset yields "" and not a
     * default drawn from the other fields.
     */
    private String title = "";
    private String subtitle = "";
    private String author = "";
    private String publisher = "";
    private String isbn = "";
    private String edition = "";
    private String language = "";
    private String category = "";
    private String keywords = "";
    private String description = "";
    private String coverUrl = "";
    private String thumbnailUrl = "";
    private String source = "";


    public String getLanguage() {
        return language;
    }

    /**
     * The parameter named format is stored unchanged into language; nothing checks its form.
     */
    public void setLanguage(String format) {
        this.language = format;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String local_url) {
        this.category = local_url;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String ebook_description) {
        this.description = ebook_description;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Cover and thumbnail URLs are kept as plain text, with no parsing or reachability check, so
     * malformed values pass through.
     */
    public void setCoverUrl(String item_url) {
        this.coverUrl = item_url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String medium_url) {
        this.thumbnailUrl = medium_url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String item_author) {
        this.author = item_author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String item_publisher) {
        this.publisher = item_publisher;
    }

    public String getIsbn() {
        return isbn;
    }

    /**
     * The ISBN is stored as given, with no length or check-digit validation, so hyphenated and
     * bare forms both survive unchanged.
     */
    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String item_edition) {
        this.edition = item_edition;
    }

}
