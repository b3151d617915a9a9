package com.galvonex.account.domain;

/**
 * One remembered login: user id, account name and avatar URL, as LoginStorage keeps them.
 */
public class LoginPersonTemp {
    public String id;
    public String name;
    public String profile;
}
