/*
 * Immutable pair of an integer code and a payload of any type; of is a static shorthand for the
 * constructor, and toString prints both fields for logging.
 */
package com.caltemex.cz.base;

/**
 * 接口返回结果, code为1表示成功
 */
public class Response<T> {

    private final int code;

    private final T data;

    public Response(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public static <T> Response<T> of(int code, T data) {
        return new Response<>(code, data);
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", data=" + data + "}";
    }
}
