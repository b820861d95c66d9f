/*
 * Wraps the list of DomainBean entries the server sends.
 */
package com.melriren.bean;

import java.util.List;

/**
 * 可选的域（公司）列表
 */
public class DomainsBean {
    private List<DomainBean> list;

    public List<DomainBean> getList() {
        return list;
    }
}
