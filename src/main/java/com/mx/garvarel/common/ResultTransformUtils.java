package com.mx.garvarel.common;

import java.util.function.Function;

public class ResultTransformUtils {

    private ResultTransformUtils() { }

    /** Maps the data of a successful result; an error passes through with its code. */
    public static <T, R> Result<R> map(Result<T> result, Function<T, R> mapper) {
        if (!result.isSuccess()) {
            return Result.error(result.code, result.msg);
        }
        return Result.success(mapper.apply(result.data), result.tag);
    }
}
