/*
 * Takes a value handed in from JavaScript through the Javet-exposed test function and stores it as
 * a ListViewModel in the NavigationViewModel's showing_list. The ObservableState's locked flag
 * stays true for the whole conversion and assignment. The converter is chosen from the target
 * type. An ObservableState subclass is built reflectively and bridged to the V8 object, primitives
 * and bytes are read directly, and other types are decoded from the object's JSON. A decoding
 * exception is logged, and showing_list keeps its old value.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class NavigationViewModelBindInlinedBind8(val vm: ObservableState, val model: NavigationViewModel): IJavetAnonymous {

	@V8Function(name = "test")
	fun test(value: V8Value) {
		// The flag is cleared after the catch block, so a caught exception still resets it.
		vm.locked.set(true)
		try{
			model.showing_list = if(Any::class == ListViewModel::class || Unit::class == ListViewModel::class) Unit as ListViewModel else{
				// JavaScript null or undefined sets showing_list to null without using any
				// converter.
				if(value.isNullOrUndefined) null else{
					if(ListViewModel::class.java.superclass == ObservableState::class.java) 
						// The instance is built with a null V8ValueObject argument, and bridge
						// then attaches the incoming value to it.
						ListViewModel::class.java.getDeclaredConstructor(*arrayOf(V8ValueObject::class.java)).newInstance(*arrayOf(null)).also{
							it.bridge(value as V8ValueObject)
							println("Created instance $it")
						} as ListViewModel
					else when(ListViewModel::class){
						String::class -> value.asString()
						Boolean::class -> value.asBoolean()
						Int::class -> value.asInt()
						Double::class -> value.asDouble()
						Float::class -> (value as V8ValueDouble).value.toFloat()
						// A string becomes its bytes; otherwise an ArrayBuffer or typed array is
						// copied, and anything else gives null.
						ByteArray::class -> {
							(value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
						}
						V8ValueObject::class -> value as V8ValueObject
						V8Value::class -> value
						AppError::class -> {
							val found = (value as? V8ValueObject)
							AppError(found?.getString("message") ?: value.toString())
						}
						else -> if (!value.isNullOrUndefined) json.decodeFromString<ListViewModel?>((value as V8ValueObject).toJsonString())
							else null
					} as ListViewModel?
				}
			}
		}catch(err: Exception){
			CoreRuntime.log.error(err) { "Unable to decode state value ${ListViewModel::class}" }
		}
		vm.locked.set(false)
	}
}
