/*
 * Stand-in for the billing SDK's payment result: code 0 is a completed payment, anything else is
 * not.
 */
package com.idsky.single.pack.entity;

public class PayResult {
    public int code;

    public PayResult(int code, String message, String identifier, String methodType, String methodId) {
        this.code = code;
    }
}
