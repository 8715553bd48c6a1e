/*
 * Holds the key under which a widget's focus mode is read from a Lua table.
 */
package app.vm.callback;

/**
 * Names of the Lua table fields that widgets read.
 */
public class LuaFieldNames {

    public static final String FOCUS_MODE = "focusMode";
}
