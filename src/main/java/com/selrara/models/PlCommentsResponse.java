/*
 * Reads the same gdcomments field as BeldeRia, with each item typed as PlComment.
 */
package com.selrara.models;

import java.util.List;

/**
 * The server's GetGdComments answer.
 */
public class PlCommentsResponse {
    private List<PlComment> gdcomments;

    public List<PlComment> getPlComments() {
        return gdcomments;
    }
}
