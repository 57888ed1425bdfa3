/*
 * Generic over the payload type, so one class wraps every endpoint. A response without an error
 * object leaves getError() null, so check it before calling getMsg().
 */
package com.garmenia.reader.abase.bean;

/**
 * Envelope of every API response: {"result":int,"data":T,"error":{"msg":String}}.
 * result == 1 means success; error carries the message to show otherwise.
 */
public class ResultBean<T> {
    private int result;
    private T data;
    private Error error;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Error {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
