/*
 * Holds the page list read from the answer's gdtexts field.
 */
package com.belderia.json;

import java.util.List;

public class GdTextsResponse {
    private List<GdText> gdtexts;

    public List<GdText> getGdTexts() {
        return gdtexts;
    }
}
