/*
 * Models one system or company message. Gson fills it from the server's JSON, and ORMLite stores
 * it as a row of msg_item under an id the database generates. Two nested wrappers match the two
 * response shapes, one message or an offline list. The caller parses with the wrapper that matches
 * the response and then reads the MessageItemBean entries out of it.
 */
package com.melriren.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 系统与公司消息，Gson 从服务器解析后保存在本地数据库
 */
@DatabaseTable(tableName = "msg_item")
public class MessageItemBean {
    /** Filled in by the database on insert. */
    @DatabaseField(generatedId = true)
    private long id;
    /** 0 for vendor news, otherwise the id of the company domain. */
    @DatabaseField
    private int domainid;
    /** Send time in epoch milliseconds, as text; the newest one is sent as "lasttime". */
    @DatabaseField
    private String timestamp;
    /** "yyyy-MM-dd HH:mm". */
    @DatabaseField
    private String msgtime;
    @DatabaseField
    private String msgtitle;
    @DatabaseField
    private String msgintro;
    /** Preview image path relative to the server URL. */
    @DatabaseField
    private String msgpreview;
    /** Page path relative to the server URL. */
    @DatabaseField
    private String msgurl;

    public int getDomainid() {
        return domainid;
    }

    /**
     * Compare these numerically when looking for the newest; as text, values of different lengths
     * sort in the wrong order.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getMsgtime() {
        return msgtime;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public String getMsgintro() {
        return msgintro;
    }

    /**
     * Join with the server URL before loading; on its own this path cannot be fetched.
     */
    public String getMsgpreview() {
        return msgpreview;
    }

    public String getMsgurl() {
        return msgurl;
    }

    /**
     * 单条消息的响应 {"msg":{...}}
     */
    public static class MessageItemsBean {
        /**
         * Left null when the response has no msg key, so check it before use.
         */
        private MessageItemBean msg;

        public MessageItemBean getMsg() {
            return msg;
        }
    }

    /**
     * 离线消息的响应 {"list":[...]}
     */
    public static class MessageBeans {
        /**
         * Left null, not empty, when the response has no list key, so check it before iterating.
         */
        private List<MessageItemBean> list;

        public List<MessageItemBean> getList() {
            return list;
        }
    }
}
