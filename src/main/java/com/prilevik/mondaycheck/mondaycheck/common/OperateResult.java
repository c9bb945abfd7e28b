/*
 * Outcome of an operation: a CODE_ constant, a message meant for display, and an optional payload
 * whose type depends on the producer, such as SetupInfo, a mission string, an Integer error code
 * or a User.
 */
package com.prilevik.mondaycheck.mondaycheck.common;

import java.io.Serializable;

public class OperateResult implements Serializable{
    static final long serialVersionUID = -6091702730382381266L;

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAIL = 0;
    public static final int CODE_NETWORK_ABNORMAL = 99;
    public static final int CODE_TOKEN_INVALID = 2;
    public static final int CODE_LOGIN_FAIL = 3;
    public static final int CODE_DEVICE_UNREGISTERED = 4;
    public static final int CODE_DEVICE_DEACTIVATION = 5;
    public static final int CODE_CREDENTIAL_EXPIRED = 6;

    int _intCode = CODE_FAIL;
    String _strMessage = "";
    /**
     * Must itself be serializable for a whole OperateResult to serialize.
     */
    Object _objectResult = null;

    public OperateResult(int intCode, String strMessage, Object objectResult) {
        _intCode = intCode;
        _strMessage = strMessage;
        _objectResult = objectResult;
    }

    public int getCode(){
        return _intCode;
    }

    public String getMessage(){
        return _strMessage;
    }

    public Object getObject(){
        return _objectResult;
    }
}
