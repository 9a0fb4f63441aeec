package com.raldetro.lanrivik_card.http.entity;

/**
 * The server's answer: status 200 is success, msg tells why otherwise, data is the payload.
 */
public class NetResult<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
