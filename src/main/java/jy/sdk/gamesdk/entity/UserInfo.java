/*
 * Mutable holder of an account's name, password, session id, last game and extra data. Its
 * identity is the user name alone.
 */
package jy.sdk.gamesdk.entity;

import android.text.TextUtils;

import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * A stored or current account. Two UserInfo are equal when their user names are.
 */
public class UserInfo {

    private String userName;
    private String password;
    private String sid;
    private String lastGame;
    private JyUserExtraData extraData;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getLastGame() {
        return lastGame;
    }

    public void setLastGame(String lastGame) {
        this.lastGame = lastGame;
    }

    public JyUserExtraData getExtraData() {
        return extraData;
    }

    public void setExtraData(JyUserExtraData extraData) {
        this.extraData = extraData;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals is null-safe, so two accounts without a name are equal; password and
        // sid are ignored.
        return o instanceof UserInfo && TextUtils.equals(userName, ((UserInfo) o).userName);
    }

    @Override
    public int hashCode() {
        // Uses the same name as equals, so equal accounts hash alike. Changing userName while the
        // object is a HashSet entry or HashMap key changes its hash, and it is no longer found.
        return userName == null ? 0 : userName.hashCode();
    }
}
