/*
 * Passes a Javet V8ValueObject to the ABTesting base class and also implements the
 * ABTesting.Native interface.
 */
package tv.dorromex.state

import com.caoccao.javet.values.reference.V8ValueObject

class ABTestingNative(value: V8ValueObject) : ABTesting(value), ABTesting.Native {
    override fun dummy() {
        TODO("Not yet implemented")
    }
}
