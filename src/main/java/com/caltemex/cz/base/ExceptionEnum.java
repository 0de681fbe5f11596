/*
 * Error result codes; PATH_ERR, the only constant, carries key 1001, read through getKey.
 */
package com.caltemex.cz.base;

/**
 * 异常返回码
 */
public enum ExceptionEnum {
    /**
     * 文件路径错误
     */
    PATH_ERR(1001);

    private final int key;

    ExceptionEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
