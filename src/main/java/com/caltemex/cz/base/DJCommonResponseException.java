/*
 * Unchecked exception that carries a numeric result code along with its message; the one-argument
 * constructor sets the code to 400.
 */
package com.caltemex.cz.base;

/**
 * 业务异常, 携带返回码
 */
public class DJCommonResponseException extends RuntimeException {

    private final int code;

    public DJCommonResponseException(String message) {
        this(message, 400);
    }

    public DJCommonResponseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
