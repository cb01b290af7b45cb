package com.belderia;

/**
 * UI strings of the texts screens.
 */
public class BeldeRiaResources {
    /**
     * Static and not final, so these texts can be reassigned at run time.
     */
    public static String add_comment = "Add a comment";
    public static String page = "Page";
}
