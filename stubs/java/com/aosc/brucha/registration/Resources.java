// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: its UI strings.
// Menu items are matched by these titles, so they stay distinct.
package com.aosc.brucha.registration;

public class Resources {
    public static String chat = "Chat";
    public static String market = "Market";
    public static String profile = "Profile";
    public static String report_abuse = "Report abuse";
    public static String welcome = "Welcome";
}
