/*
 * A key–value table, following Lua, where absence is returned as LuaNil.nil and setting nil
 * deletes the key.
 */
package com.solvavo.vm;

import java.util.HashMap;

/**
 * A Lua table. Lua numbers are held as Double, booleans as Boolean and strings as String.
 */
public class LuaTable {

    /**
     * Keys use HashMap equality, so Double 0.0 and Integer 0 are different keys.
     */
    private final HashMap<Object, Object> map = new HashMap<Object, Object>();

    /**
     * Returns the value under key, or LuaNil.nil when the table has none.
     */
    public Object getTable(Object key) {
        Object value = map.get(key);
        // A stored value is never null, so null from the map always means the key is absent.
        return value == null ? LuaNil.nil : value;
    }

    /**
     * Sets key to value. A null or nil value removes the key, as assigning nil does in Lua.
     */
    public void setTable(Object key, Object value) {
        // Both null and nil remove the key, so getTable returns nil for it afterwards.
        if (value == null || value == LuaNil.nil) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
