package org.liquidplayer.javascript;

import com.caoccao.javet.values.V8Value;

/** Stand-in for LiquidCore's JSObject (see JSValue): a JavaScript object value. */
public class JSObject extends JSValue {
    public JSObject(V8Value value) {
        super(value);
    }
}
