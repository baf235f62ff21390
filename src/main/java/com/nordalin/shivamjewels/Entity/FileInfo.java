/*
 * Pairs a file name with where it lives, held either as a text address in fileUrl or as a
 * java.net.URL in url. Each two-argument constructor fills only one of the two.
 */
package com.nordalin.shivamjewels.Entity;

import java.net.URL;

public class FileInfo {

    private String fileName = "";
    private String fileUrl = "";
    /**
     * Has no initializer, so it stays null on the String-address constructor. On the URL
     * constructor, fileUrl keeps its "" default.
     */
    private URL url;

    public FileInfo() {
    }

    public FileInfo(String fileName, String fileUrl) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
    }

    public FileInfo(String fileName, URL url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
