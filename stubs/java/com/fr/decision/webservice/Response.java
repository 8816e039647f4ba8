package com.fr.decision.webservice;

/** Stand-in for the host's class: the result a web controller returns, written by the server as JSON. */
public class Response {

    private static final String SUCCESS = "success";

    private final String status;
    private final Object data;

    private Response(String status, Object data) {
        this.status = status;
        this.data = data;
    }

    /** A success without data. */
    public static Response success() {
        return new Response(SUCCESS, null);
    }

    /** A success carrying data. */
    public static Response ok(Object data) {
        return new Response(SUCCESS, data);
    }

    public String getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
