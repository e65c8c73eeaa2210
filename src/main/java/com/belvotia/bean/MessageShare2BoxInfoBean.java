package com.belvotia.bean;

/**
 * Holds two public, mutable strings: javascriptInterfaceName and shareMethodName.
 */
public class MessageShare2BoxInfoBean {//建立一个实体类
    public String javascriptInterfaceName;
    public String shareMethodName;
}
