package org.liquidplayer.javascript;

import com.caoccao.javet.values.V8Value;
import com.caoccao.javet.values.reference.V8ValueFunction;

/**
 * Stand-in for LiquidCore's JSValue (org.liquidplayer, not served by a registry): the members
 * that stadium.voice calls, handing on to a Javet V8 value.
 */
public class JSValue {
    protected final V8Value value;

    public JSValue(V8Value value) {
        this.value = value;
    }

    public JSFunction toFunction() {
        return new JSFunction((V8ValueFunction) value, null);
    }
}
