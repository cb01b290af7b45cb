// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: the avatar
// styles that the apps compare with their "dont" resource.
package com.aosc.brucha.fragments;

public class ImChatFragment {
    public static final int CIRCLED_AVATARS = 1;
    public static final int ROUNDED_CORNERS_AVATARS = 2;
}
