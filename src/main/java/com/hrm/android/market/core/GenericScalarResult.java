/*
 * Generic holder of one value of type T, read through getData and never set here.
 */
package com.hrm.android.market.core;

/**
 * An answer that carries one value under "data".
 */
public class GenericScalarResult<T> {

    private T data;

    public T getData() {
        return data;
    }
}
