package tv.dorromex.runtime

import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor

/**
 * Each native gets the next id, stored in the object's self property; T needs a primary
 * constructor taking the V8 object.
 */
inline fun <reified T : ObservableState> CoreRuntime.CreateNative(value: V8ValueObject): T
{
    val self = (T::class.primaryConstructor!!).call(value)
    nativesId += 1
    natives[nativesId] = self
    value.set("self", nativesId)
    return self
}

/**
 * self must hold an integer id set by CreateNative.
 */
inline fun <reified T : ObservableState> CoreRuntime.GetNative(value: V8ValueObject): T
{
    val self = value["self"] as V8ValueInteger
    return natives[self.value] as T
}
