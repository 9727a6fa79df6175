package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x Lua bridge (the game's Lua script is not here): prints each call
 * that the Lua side receives, e.g. "lua[7] success|..." or "lua floatSwitchAccount()".
 */
public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("lua[" + luaFunctionId + "] " + value);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("lua " + luaFunctionName + "(" + value + ")");
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return 0;
    }
}
