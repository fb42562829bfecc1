/*
 * Carries the outcome of an operation. Code 0 means success with data; any other code is an error
 * with null data and an optional message.
 */
package com.mx.garvarel.common;

/**
 * 操作结果
 */

public class Result<T> {
    public final int code;
    public final T data;
    public final String msg;
    public final Object tag;

    /**
     * The constructor is private, so instances come only from the factory methods below.
     */
    private Result(int code, T data, String msg, Object tag) {
        this.code = code;
        this.data = data;
        this.msg = msg;
        this.tag = tag;
    }

    public static <R> Result<R> success(R data) {
        return new Result<>(0, data, null, null);
    }

    public static <R> Result<R> success(R data, Object tag) {
        return new Result<>(0, data, null, tag);
    }

    /**
     * error(0) would count as a success, because isSuccess checks only the code.
     */
    public static <R> Result<R> error(int code) {
        return new Result<>(code, null, null, null);
    }

    public static <R> Result<R> error(int code, String msg) {
        return new Result<>(code, null, msg, null);
    }


    public boolean isSuccess() {
        return code == 0;
    }


    /**
     * The tag is left out of this text.
     */
    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }
}
