/*
 * Stand-in for the billing SDK's plug-in result (s1 plug-in framework): a status and an optional
 * payload, handed to a PluginResultHandler.
 */
package com.s1.lib.plugin;

public class PluginResult {

    public enum Status {
        OK, ERROR, CANCEL
    }

    public final Status status;
    public final Object message;

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }
}
