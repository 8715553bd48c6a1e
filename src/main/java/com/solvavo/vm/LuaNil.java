/*
 * A single shared marker, so an absent field is detected by identity with LuaNil.nil.
 */
package com.solvavo.vm;

/**
 * Lua's nil: the value of a table field that is absent.
 */
public final class LuaNil {

    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }
}
