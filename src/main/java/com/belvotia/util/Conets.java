/*
 * Keeps the reporting endpoints, fixed product identifiers and the latest login, role and order
 * values as mutable static fields. Nothing is synchronised, and the values reset when the process
 * restarts.
 */
package com.belvotia.util;

/**
 * 数据上报接口与上报内容
 */
public class Conets {
    public static String logininfo = "http://api.gamecenter.example/report/login";
    public static String roleInfo = "http://api.gamecenter.example/report/role";
    public static String payinfo = "http://api.gamecenter.example/report/pay";

    public static String productCode = "44755";
    public static String ProductKey = "44755sdk";

    public static String UID = "";
    public static String Username = "";
    public static String sdkTypes = "";
    public static String login_uid = "";
    public static String login_username = "";
    public static String phonetell = "";
    public static String url = "";

    /**
     * A separate field from Conet.sid; assigning one does not change the other.
     */
    public static int sid;
    public static String ServerID = "";
    public static String ServerName = "";
    public static String GameRoleName = "";
    public static String GameRoleID = "";
    public static String GameUserLevel = "";
    public static String VipLevel = "";
    public static String RoleCreateTime = "";
    /**
     * The balance defaults to "0", while the other role strings default to empty.
     */
    public static String GameBalance = "0";

    public static String CpOrderID = "";
    public static String GoodsName = "";
    /**
     * Count and Amount default to 0 until an order is filled in.
     */
    public static int Count;
    public static double Amount;
    public static String GoodsID = "";
    public static String ExtrasParams = "";
    public static String oderstatus = "";
}
