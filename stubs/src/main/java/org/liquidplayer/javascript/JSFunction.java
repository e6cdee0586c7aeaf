package org.liquidplayer.javascript;

import com.caoccao.javet.exceptions.JavetException;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.values.reference.V8ValueFunction;

/**
 * Stand-in for LiquidCore's JSFunction (see JSValue): calls hand on to a Javet function. The
 * engine is entered under the runtime's lock (the same lock its owner holds), from any thread,
 * and pending promise jobs run before it is left.
 */
public class JSFunction extends JSObject {
    private final JSObject thiz;

    public JSFunction(V8ValueFunction function, JSObject thiz) {
        super(function);
        this.thiz = thiz;
    }

    public JSObject getThis() {
        return thiz;
    }

    public JSValue call(JSObject thiz, Object... args) {
        V8Runtime runtime = value.getV8Runtime();
        synchronized (runtime) {
            if (runtime.isClosed()) return null;
            try {
                ((V8ValueFunction) value).callVoid(thiz == null ? null : thiz.value, args);
                runtime.await();
            } catch (JavetException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
