/*
 * Callback through which controllers deliver an OperateResult, whether success or failure.
 */
package com.prilevik.mondaycheck.mondaycheck.common;

public interface OnOperateResultListener {
    void onResult(OperateResult operateResult);
}
