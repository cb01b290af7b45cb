package com.selrara.models;

import com.belderia.json.GdComment;

/**
 * A comment on the help text: the same JSON as BeldeRia's comments.
 */
public class PlComment extends GdComment {

    public PlComment(String authorName, String authorId, String comment) {
        super(authorName, authorId, comment);
    }

    /**
     * Only an alias: returns the same field as getGdComment.
     */
    public String getPlComment() {
        return getGdComment();
    }
}
