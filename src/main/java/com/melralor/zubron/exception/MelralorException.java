package com.melralor.zubron.exception;

/**
 * Checked exception thrown by the mashup callbacks.
 */
public class MelralorException extends Exception {

    public MelralorException(String message) {
        super(message);
    }

    public MelralorException(String message, Throwable cause) {
        super(message, cause);
    }
}
