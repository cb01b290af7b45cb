/*
 * Holds the script steps read from the answer's pltexts field.
 */
package com.selrara.models;

import java.util.List;

public class PlTextsResponse {
    private List<PlText> pltexts;

    public List<PlText> getPlTexts() {
        return pltexts;
    }
}
