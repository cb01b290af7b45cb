package com.selrara;

/**
 * UI strings of the menu and its screens; menu rows are matched by these titles.
 */
public class PlaceboSelraRaResources {
    /**
     * The menu shows these in this order, followed by Chat and Market.
     */
    public static String start_healing = "Start healing";
    public static String how_it_works = "How it works";
    public static String comments = "Comments";
    public static String add_comment = "Add a comment";
}
