/*
 * One page of a header's texts: its id and its text.
 */
package com.belderia.json;

public class GdText {
    private String text_id;
    private String text;

    public String getTextId() {
        return text_id;
    }

    public String getText() {
        return text;
    }
}
