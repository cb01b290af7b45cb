// Stand-in for the maker's framework library (com.aosc.brucha), which can't be had: the server's
// list of users.
package com.aosc.brucha.search;

import java.util.List;

public class UserList {
    public List<User> userslist;
}
