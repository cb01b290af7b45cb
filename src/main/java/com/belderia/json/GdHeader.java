/*
 * One menu header as the server sends it: title, category image, author name and text count, each
 * kept as an unparsed string.
 */
package com.belderia.json;

public class GdHeader {
    private String header;
    private String category_img;
    private String author_name;
    private String texts_count;

    public String getHeader() {
        return header;
    }

    public String getCategoryImg() {
        return category_img;
    }

    public String getAuthorName() {
        return author_name;
    }

    public String getTextsCount() {
        return texts_count;
    }
}
