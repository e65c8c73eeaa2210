/*
 * Holder for one t_user row. userId, userFlag, userName and userPassword have getters and setters.
 * createTime and updateTime only have setters, so they cannot be read back through this class,
 * including when the row is turned into JSON from its getters.
 */
package com.belvotia.db;

/**
 * 本地账号表t_user的一行，也以JSON在应用间同步
 */
public class UserEntity {
    private int userId;
    private int userFlag;
    private String userName;
    private String userPassword;
    private String createTime;
    private String updateTime;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(int userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
