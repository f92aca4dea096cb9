package com.daldevik.player;

import java.util.HashMap;

public class PlayResult {

    /**
     * resultCode has no setter. Success is judged by errorCode 0 together with a non-empty URI.
     */
    private int resultCode = -1;
    private int errorCode = 0;
    private String uriStr;
    private String error;
    /**
     * extras has no setter, so getExtras returns null.
     */
    private HashMap<String, String> extras;
    private PlayMode playMode = null;

    public String getError() {
        return error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getUriStr() {
        return uriStr;
    }


    public void setUriStr(String uriStr) {
        this.uriStr = uriStr;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "Result{" +
                "errorCode=" + errorCode +
                ", error='" + error + '\'' +
                ", uriStr='" + uriStr + '\'' +
                '}';
    }
}
