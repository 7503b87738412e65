/*
 * Unchecked exception type with an optional detail message, so callers need not declare it.
 */
package com.peltario.fuengirola.utils;

public class ConnectionException extends RuntimeException {

    public ConnectionException() {
    }

    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
