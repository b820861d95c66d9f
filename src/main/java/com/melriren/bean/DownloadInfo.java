/*
 * Holds two private int lengths, a total and an amount done.
 */
package com.melriren.bean;

/**
 * 下载信息
 */
public class DownloadInfo {
    private int totalLen;
    private int doneLen;
}
