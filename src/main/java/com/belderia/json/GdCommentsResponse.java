/*
 * Holds the comment list read from the answer's gdcomments field.
 */
package com.belderia.json;

import java.util.List;

public class GdCommentsResponse {
    private List<GdComment> gdcomments;

    public List<GdComment> getGdComments() {
        return gdcomments;
    }
}
