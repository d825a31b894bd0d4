package com.mirario.superapp.service.model;

/** The app server's answer: code 0 is OK. */
public class Response<T> {
    /**
     * When the JSON has no code, the int stays 0 and reads as OK.
     */
    public int code;
    public T data;
}
