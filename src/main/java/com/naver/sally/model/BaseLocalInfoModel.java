/*
 * Base for local-info responses; message is created on first request, so getMessage never returns
 * null.
 */
package com.naver.sally.model;

public class BaseLocalInfoModel {
    protected Message message;

    public Message getMessage() {
        if (message == null) {
            message = new Message();
        }

        return message;
    }

    public static class Message {
        public Error error;
    }
}
