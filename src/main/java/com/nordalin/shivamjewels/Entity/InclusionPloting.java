/*
 * Holds three strings (an id, a url and a name), all null until set. Unlike the other option
 * classes here, it does not override toString.
 */
package com.nordalin.shivamjewels.Entity;

public class InclusionPloting {
    private String id;
    private String url;
    private String name;

    public InclusionPloting() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
