/*
 * Stand-in for the Windows registry library: a number value (see Registry).
 */
package com.ice.jni.registry;

public class RegDWordValue {

    RegDWordValue(int data) {
        _data = data;
    }

    public int getData() {
        return _data;
    }

    private int _data;
}
