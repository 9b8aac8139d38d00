/*
 * Stand-in for the Windows registry library: a text value (see Registry).
 */
package com.ice.jni.registry;

public class RegStringValue {

    RegStringValue(String data) {
        _data = data;
    }

    public String getData() {
        return _data;
    }

    private String _data;
}
