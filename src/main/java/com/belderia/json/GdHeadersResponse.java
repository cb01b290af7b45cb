/*
 * Holds the header list read from the answer's gdheaders field.
 */
package com.belderia.json;

import java.util.List;

public class GdHeadersResponse {
    private List<GdHeader> gdheaders;

    public List<GdHeader> getGdHeaders() {
        return gdheaders;
    }
}
