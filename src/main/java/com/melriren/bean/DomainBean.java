/*
 * Holds a single domain name from a server response.
 */
package com.melriren.bean;

/**
 * 一个域（公司）名称
 */
public class DomainBean {
    private String domain;

    public String getDomain() {
        return domain;
    }
}
