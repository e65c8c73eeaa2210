package com.belvotia.util;

/**
 * SDK页面地址
 */
public class SDK_UrlHelper {
}
