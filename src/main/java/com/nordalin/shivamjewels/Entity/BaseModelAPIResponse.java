/*
 * Generic reply envelope whose data list holds T items. Gson fills the items as T only when it is
 * given the full parameterized type.
 */
package com.nordalin.shivamjewels.Entity;

import java.util.List;

/**
 * A server reply of the form {status, message, data[]}, parsed by Gson.
 */
public class BaseModelAPIResponse<T> {
    private List<T> data;
    /**
     * Stays 0 when the reply has no status field.
     */
    private int status;
    private String message;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
