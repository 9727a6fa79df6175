/*
 * Stands between a dynamic proxy and the real callback object, forwarding each proxied call to the
 * wrapped target. Calls named onDHSDKResult are logged first and, when successful, have their data
 * string rewritten before the target receives the same argument array.
 */
package com.dh.plugin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class MethodInterceptor implements InvocationHandler {
    private Object target;

    public MethodInterceptor(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("onDHSDKResult".equals(method.getName())) {
            StackPrintUtils.callback(args);
            // On a successful result, rewrite the data string before the wrapped callback sees it
            if (args[0] instanceof Integer && args[1] instanceof Integer) {
                if ((Integer) args[1] == 0) {
                    int requestCode = (int) args[0];
                    String data = (String) args[2];
                    data = UnifiedFieldMapper.convertLoginString(requestCode, data);
                    args[2] = data;
                }
            }
        }
        // Every call made on the proxy, including equals, hashCode and toString, reaches the
        // target through reflection.
        return method.invoke(target, args);
    }

}
