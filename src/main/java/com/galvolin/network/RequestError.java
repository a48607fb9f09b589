package com.galvolin.network;

/**
 * Failure details of a request, for the log.
 */
public class RequestError {

    public static class ErrorDetail extends Exception {

        public ErrorDetail(String requestName, String message, int code) {
            super(requestName + " code=" + code + " msg=" + message);
        }
    }
}
