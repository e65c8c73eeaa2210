/* Stand-in for the Weibo SDK (not served by any registry): a share sends nothing and ends as cancelled. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
}
