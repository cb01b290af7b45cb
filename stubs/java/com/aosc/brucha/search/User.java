// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: a user as the
// server sends it.
package com.aosc.brucha.search;

public class User {
    public String userid;
    public String username;
    public String avatar;
    public String photos;
    public String stream;
    public String language;
    public String language_639_1;
    public String country;
    public String country_iso3;
    public String city;
    public String gender;
    public String age;
    public String followers;
}
