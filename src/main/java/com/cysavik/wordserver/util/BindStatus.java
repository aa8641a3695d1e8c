/*
 * Three binding outcomes, each tied to a fixed integer code exposed by getStatus.
 */
package com.cysavik.wordserver.util;

/**
 * 绑定状态
 */
public enum BindStatus {
    //失败
    FAIL(0),
    //成功
    SUCCESS(1),
    //已绑定
    BINDED(2);

    private final int status;

    BindStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
