package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.lang.reflect.InvocationTargetException

/**
 * Each property lives in JS under a "$"-prefixed key. Reads call its get() and decode the JSON;
 * writes pass a parsed JSON value to its update().
 */
open class PartyState: ObservableState() {


@Throws(V8ResultUndefined::class,JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	private fun get_users_by_id(): Map<String,User> {
    	
    	val value = js["\$users_by_id"] as V8ValueObject
    	val value1 = value.invoke<V8Value>("get")
    	// A missing value raises V8ResultUndefined rather than decoding to an empty map.
    	if (value1.isNullOrUndefined) {
    	    throw V8ResultUndefined()
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	return json.decodeFromString(MapSerializer(String.serializer(), User.serializer()), s)
	}
	
fun getUsers_by_idOrNull(): Map<String,User>?{
		// Any failure yields null instead of throwing, including V8ResultUndefined, a failed cast
		// or a decode error.
		try {
	        return get_users_by_id()
	    } catch (_: Throwable) {
	        return null
	    }
}
@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	private fun set_users_by_id(v: Map<String,User>) {
    	
    	val value = js["\$users_by_id"] as V8ValueObject
    	// JSON.parse turns the encoded string into a JS value that update can take.
    	val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
			.invoke<V8Value>("parse", json.encodeToString(MapSerializer(String.serializer(), User.serializer()), v))!!

		val value1 = value.invoke<V8Value>("update", obj)
    	// update must return a non-null object that decodes as Unit, which is JSON "{}". Null or
    	// undefined throws here, and any other shape fails in the decode below.
    	if (value1.isNullOrUndefined) {
    	    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	json.decodeFromString(Unit.serializer(), s)
	}

@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	fun setUsers_by_id(v: Map<String,User>) {
		// the JS side is only pushed while the state is not locked
		if (!locked.get()!!) {
			val value = js["\$users_by_id"] as V8ValueObject
			// maps reach JS as parsed JSON
			val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
				.invoke<V8Value>("parse", Json.encodeToString(MapSerializer(String.serializer(), User.serializer()), v))!!
			value.invoke<V8Value>("update", obj)!!
		}
		// set_users_by_id calls update whatever the lock holds, so an unlocked call updates the JS
		// side twice: first with the default Json encoding, then with the configured json.
		set_users_by_id(v)
	}
	

@Throws(V8ResultUndefined::class,JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	private fun get_users_typing(): Array<String> {
    	
    	val value = js["\$users_typing"] as V8ValueObject
    	val value1 = value.invoke<V8Value>("get")
    	if (value1.isNullOrUndefined) {
    	    throw V8ResultUndefined()
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	return json.decodeFromString(ArraySerializer(String::class, String.serializer()), s)
	}
	
fun getUsers_typingOrNull(): Array<String>?{
		try {
	        return get_users_typing()
	    } catch (_: Throwable) {
	        return null
	    }
}
@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	private fun set_users_typing(v: Array<String>) {
    	
    	val value = js["\$users_typing"] as V8ValueObject
    	val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
			.invoke<V8Value>("parse", json.encodeToString(ArraySerializer(String::class, String.serializer()), v))!!

		val value1 = value.invoke<V8Value>("update", obj)
    	if (value1.isNullOrUndefined) {
    	    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	json.decodeFromString(Unit.serializer(), s)
	}

	/**
	 * Unlike getUsers_typingOrNull, this lets every failure propagate.
	 */
	fun getUsers_typing(): Array<String> {
		return get_users_typing()
	}

@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	fun setUsers_typing(v: Array<String>) {
		// the JS side is only pushed while the state is not locked
		if (!locked.get()!!) {
			val value = js["\$users_typing"] as V8ValueObject
			// arrays reach JS as parsed JSON
			val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
				.invoke<V8Value>("parse", Json.encodeToString(ArraySerializer(String::class, String.serializer()), v))!!
			value.invoke<V8Value>("update", obj)!!
		}
		// As with users_by_id, an unlocked call reaches update twice, and a locked one once.
		set_users_typing(v)
	}
	

@Throws(V8ResultUndefined::class,JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	private fun get_recent(): Array<User> {
    	
    	val value = js["\$recent"] as V8ValueObject
    	val value1 = value.invoke<V8Value>("get")
    	if (value1.isNullOrUndefined) {
    	    throw V8ResultUndefined()
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	return json.decodeFromString(ArraySerializer(User::class, User.serializer()), s)
	}
	
fun getRecentOrNull(): Array<User>?{
		try {
	        return get_recent()
	    } catch (_: Throwable) {
	        return null
	    }
}

	/**
	 * Unlike getRecentOrNull, this lets every failure propagate.
	 */
	fun getRecent(): Array<User> {
		return get_recent()
	}
}
