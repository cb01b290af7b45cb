/*
 * One comment as read from the server, with fields named as the JSON keys; a comment built through
 * the constructor has no avatar or country, and getCountry reports the missing country as the
 * string 0.
 */
package com.belderia.json;

public class GdComment {
    private String author_name;
    private String author_id;
    private String comment;
    private String avatar;
    private String country;

    public GdComment(String authorName, String authorId, String comment) {
        this.author_name = authorName;
        this.author_id = authorId;
        this.comment = comment;
    }

    public String getAvatar() {
        return avatar;
    }

    /** "0" for a comment with no country, such as one just posted here. */
    public String getCountry() {
        return country == null ? "0" : country;
    }

    public String getAuthorName() {
        return author_name;
    }

    public String getAuthorId() {
        return author_id;
    }

    public String getGdComment() {
        return comment;
    }
}
