/*
 * Callback contract that receives a success flag and result, one variant adding a LuaTable.
 */
package app.vm.callback;

import com.solvavo.vm.LuaTable;

public interface LuaResultListener {

    void onResult(boolean success, Object result);

    void onResultWithTable(boolean success, Object result, LuaTable response);
}
