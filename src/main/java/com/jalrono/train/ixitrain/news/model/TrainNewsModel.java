/*
 * Plain serializable holder for one train news item: its title, content, author, date, attachment,
 * thumbnail and link URLs, and a numeric id. Its fields are set and read through bean-style
 * accessors.
 */
package com.jalrono.train.ixitrain.news.model;

import java.io.Serializable;

public class TrainNewsModel implements Serializable{

    /**
     * A fixed serialization id lets Java deserialization accept stored or passed instances as long
     * as the class stays compatible, rather than relying on a computed default id.
     */
    private static final long serialVersionUID = 5698603536774724931L;

    private long id;

    private String title;

    private String content;

    private String author;

    private String date;

    private boolean completed = false;

    private String attachmentUrl;
    
    private String thumbnailUrl;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The primitive long field is boxed on return, so this getter never returns null.
     */
    public Long getId() {
        return id;
    }

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

}
