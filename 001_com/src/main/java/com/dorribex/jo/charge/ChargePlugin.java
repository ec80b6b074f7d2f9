package com.dorribex.jo.charge;

/**
 * The billing plug-in of this package: its callbacks log under its tag.
 */
public class ChargePlugin {
    final String logTag = "ChargePlugin";
}
