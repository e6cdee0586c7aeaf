/*
 * Exposes debug, log, warn and error functions to V8 scripts, forwarding their arguments to the
 * shared CoreRuntime logger at the matching level. Each message is built inside the logger lambda,
 * so format runs only when the logger evaluates it.
 */
package tv.dorromex.runtime.bultin

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value

import tv.dorromex.runtime.CoreRuntime

class Console(var context: V8Runtime) {
    
    /**
     * Joins each value's string form with commas and no spaces, and zero values give "". A comma
     * is added only once result is non-empty, so a leading value that prints as "" adds no
     * separator.
     */
    fun format(value: Array<out V8Value>): String {
        var result = ""
        value.forEach { value ->
            if (result.isNotEmpty()) result += ","
            
            result += value
        }
        return result
    }
    
    @V8Function
    fun debug(vararg value: V8Value) {
        CoreRuntime.log.debug { format(value) }
    }
    
    @V8Function
    fun log(vararg value: V8Value) {
        CoreRuntime.log.info { format(value) }
    }
    
    @V8Function
    fun warn(vararg value: V8Value) {
        CoreRuntime.log.warn { format(value) }
    }
    
    @V8Function
    fun error(vararg value: V8Value) {
        CoreRuntime.log.error { format(value) }
    }
    
}
