/*
 * Plain stand-in for the mediation ad SDK (not rebuilt here): only the members the ad adapter calls.
 */
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
