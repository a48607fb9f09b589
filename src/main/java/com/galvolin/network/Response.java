package com.galvolin.network;

import org.json.JSONObject;

/**
 * The answer callback of a request; the client calls it on the request's worker thread.
 */
public abstract class Response {

    public abstract void onResponse(Result result);

    /**
     * A result code (the server's ret, or a local failure code) and its data. Local failures carry
     * no data, so getData gives an empty object then and the error callbacks can still read it.
     */
    public static class Result {

        private final int code;

        private final JSONObject data;

        public Result(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public JSONObject getData() {
            return data == null ? new JSONObject() : data;
        }
    }
}
