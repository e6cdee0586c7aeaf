/*
 * Mirrors the state of a watch party between Compose and a JavaScript object held in a Javet V8
 * runtime. Each JS store sits under a "$"-prefixed key, and bind copies its changes into Compose
 * snapshot fields that the public getters read. Property setters push a new value to the store's
 * update method unless the state is locked, then write the local field. Map and array stores can
 * also be read live through their get method and decoded from JSON. Action methods call the JS
 * method of the same name, so a bridge must run before any of them.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import java.lang.reflect.InvocationTargetException
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.json
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer




/**
 * The class is open, and both constructors end in bridge. Every JS-backed member below reads js,
 * so none of them may run before a bridge has happened.
 */
open class PartyState : ObservableState {

    /**
     * Reads come from the snapshot field _joined, which the "$joined" bind keeps in step with JS,
     * so a Compose reader recomposes when either side changes it.
     */
    var joined: Boolean
        get() { return _joined }
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // Push the new value to the JS-side state unless updates are locked
            if (!locked.get()!!) {
                // "$joined" must hold an object with an update method; a missing key or a
                // primitive there fails this cast before anything is sent.
                val state = js.get<V8Value>("\$joined") as V8ValueObject
                // The outer use closes the store handle after the call, and the inner use closes
                // the created boolean; the reply from update is closed without being read.
                state.use { state.v8Runtime.createV8ValueBoolean(v).use { a -> val result: V8Value = state.invoke("update", a); result.close() } }
            }
            // The field is written after the push, so if update throws, _joined keeps its old
            // value; while locked, only this local write happens.
            _joined = v
        }




    /**
     * fromV8Value's reflective path calls this with null and then calls bridge again with the real
     * object, so for this class bridge first runs with null.
     */
    constructor(js: V8ValueObject?) : super() {
        bridge(js)
    }

    /**
     * The name passed is the runtime class's simple name, which is "PartyState" here or the
     * subclass's name when the class is extended; the callback's object becomes js.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) { js ->
            bridge(js)
        }
    }

  /**
   * Follows the same push-then-store order as joined, through updateBridged with T = User, so a
   * failing push leaves _user unchanged.
   */
  var user: User?
    get() = _user
    set(v) {
      updateBridged("\$user", v)
      _user = v
    }

  var id: String?
    get() = _id
    set(v) {
      // Setting id = "abc" takes toV8Value's String branch, passes the JS string "abc" to update,
      // and closes that string afterwards; setting null sends JS null.
      updateBridged("\$id", v)
      _id = v
    }

  /**
   * There is no setter, so short_id changes only when the "$short_id" bind fires.
   */
  val short_id: String?
    get() = _short_id

  // Pushes the new value to the script-side bridged property unless the state is locked.
  private inline fun <reified T : Any> updateBridged(name: String, value: T?) {
    // While locked nothing is sent, but both callers still assign their backing field after this
    // returns.
    if (!locked.get()!!) {
      // The store handle is closed by the use at the invoke below, so it is not touched after the
      // call.
      val bridged = js.get<V8Value>(name) as V8ValueObject
      // The argument is built before the call so that it can be passed to update and closed or
      // kept afterwards, depending on who owns it.
      val arg = toV8Value<T>(bridged.v8Runtime, value)
      val result = bridged.use { it.invoke<V8Value>("update", arg) }
      // Because && binds tighter than ||, arg is closed when value is null, or when T's direct
      // superclass is not ObservableState and value is not already a V8Value. A bridged state's js
      // and a caller's own V8Value stay open because they belong elsewhere. Example: "x" as String
      // has Object as its superclass and is no V8Value, so it is closed.
      if (value == null || T::class.java.superclass != ObservableState::class.java && value !is V8Value) arg.close()
      // fromV8Value<Unit> returns at its first check without reading the reply, and use only
      // closes it.
      result.use { fromV8Value<Unit>(it) }
    }
  }

  // Converts a Kotlin value into its script representation; unknown types go through JSON.
  private inline fun <reified T : Any> toV8Value(runtime: V8Runtime, value: T?): V8Value {
    // Null is handled before any type dispatch, which is what lets nullable properties such as
    // user be cleared on the JS side.
    if (value == null) {
      return runtime.createV8ValueNull()
    }
    // Only direct subclasses match, since this compares a single superclass step. Such a state
    // passes its own js object, which the caller then leaves open.
    if (T::class.java.superclass == ObservableState::class.java) {
      return (value as ObservableState).js
    }
    val type: KClass<*> = T::class
    // Dispatch follows the static T, not the runtime class of value. Example: 0.5f as Float
    // becomes the JS number 0.5. Any unlisted type is encoded with the default Json and rebuilt by
    // the runtime's JSON.parse, and use closes the JSON global.
    return when (type) {
      Unit::class -> runtime.createV8ValueUndefined()
      V8Value::class -> value as V8Value
      V8ValueObject::class -> value as V8ValueObject
      String::class -> runtime.createV8ValueString(value as String)
      Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
      Int::class -> runtime.createV8ValueInteger(value as Int)
      Double::class -> runtime.createV8ValueDouble(value as Double)
      Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
      else -> runtime.globalObject.get<V8ValueObject>("JSON")
        .use { it.invoke<V8Value>("parse", Json.encodeToString<T?>(value)) }
    }
  }

  // Converts a script value back into a Kotlin value of the requested type.
  private inline fun <reified T : Any> fromV8Value(value: V8Value): T {
    val type: KClass<*> = T::class
    // Any and Unit return Unit before the null check, so even a null or undefined reply yields
    // Unit.
    if (type == Any::class || type == Unit::class) {
      return Unit as T
    }
    // Null and undefined are tested before the type dispatch, so none of the branches below sees
    // either of them.
    if (value.isNullOrUndefined) {
      return null as T
    }
    if (T::class.java.superclass == ObservableState::class.java) {
      // The type must declare a constructor taking a single V8ValueObject. It is called with null
      // and then bridged to the reply.
      val instance = T::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
      instance.bridge(value as V8ValueObject)
      // This prints to standard output each time a state instance is built from a reply.
      println("Created instance $instance")
      return instance as T
    }
    return when (type) {
      String::class -> value.asString() as T
      Boolean::class -> value.asBoolean() as T
      Int::class -> value.asInt() as T
      Double::class -> value.asDouble() as T
      // Float accepts only a V8ValueDouble reply; any other value fails this cast. Example: 2.5
      // becomes 2.5f.
      Float::class -> (value as V8ValueDouble).value.toFloat() as T
      // A string becomes its UTF-8 bytes, so "é" gives 2 bytes; an ArrayBuffer or typed array
      // gives its contents. Any other value leaves null.
      ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
        ?: (value as? V8ValueArrayBuffer)?.toBytes()
        ?: (value as? V8ValueTypedArray)?.toBytes()) as T
      V8ValueObject::class -> value as V8ValueObject as T
      V8Value::class -> value as T
      // The message property is used when present; for a non-object, or an object without message,
      // the value's toString text is used instead.
      AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as T
      else -> {
        if (value.isNullOrUndefined) {
          return null as T
        }
        // For other types the reply must be an object. It is turned into JSON text by toJsonString
        // and decoded with the shared json instance, so a primitive reply fails the cast.
        json.decodeFromString<T>((value as V8ValueObject).toJsonString())
      }
    }
  }


	/**
	 * Each read queries JS afresh through the store's get method instead of using _users_by_id, so
	 * it can differ from the snapshot field between bind callbacks.
	 */
	private val users_by_id_store: Map<String,User>
	@Throws(V8ResultUndefined::class,JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	get() {
    	
    	val value = js["\$users_by_id"] as V8ValueObject
    	// get is called with an empty argument list; the store object fetched from js is not
    	// wrapped in use here.
    	val value1 = value.invoke<V8Value>("get", *emptyArray<V8Value>())
    	// An empty store raises V8ResultUndefined rather than returning an empty map.
    	if (value1.isNullOrUndefined) {
    	    throw V8ResultUndefined()
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	// JSON text such as {"u1":{...}} decodes into a map with the key "u1" and a User decoded
    	// by User.serializer().
    	return json.decodeFromString(MapSerializer(String.serializer(), User.serializer()), s)
	}
	
/**
 * Every Throwable becomes null: an empty store, a failed cast and a decode error all look the same
 * to the caller.
 */
fun getUsers_by_idOrNull(): Map<String,User>?{
		try {
	        return users_by_id_store
	    } catch (_: Throwable) {
	        return null
	    }
}
/**
 * Compiled under the JVM name pushUsersById. Unlike setUsers_by_id, it skips the lock check, does
 * not touch _users_by_id, and reads the update reply.
 */
@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	@JvmName("pushUsersById")
	private fun set_users_by_id(v: Map<String,User>) {
    	
    	val value = js["\$users_by_id"] as V8ValueObject
    	// The map is encoded with the shared json instance and rebuilt on the JS side by
    	// JSON.parse.
    	val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
			.use { it.invoke<V8Value>("parse", json.encodeToString(MapSerializer(String.serializer(), User.serializer()), v))!! }

		// Both the store handle and the parsed argument are closed after update; only the reply
		// outlives this block.
		val value1 = value.use { obj.use { value.invoke<V8Value>("update", obj) } }
    	if (value1.isNullOrUndefined) {
    	    // A null or undefined reply is reported as a NullPointerException carrying Kotlin's
    	    // own cast message.
    	    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
    	}
    	val s = (value1 as V8ValueObject).use { it.toJsonString() }
    	// The reply's JSON text must decode through Unit.serializer(); the decoded Unit is
    	// discarded.
    	json.decodeFromString(Unit.serializer(), s)
	}

@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	fun setUsers_by_id(v: Map<String,User>) {
		// the JS side is only pushed while the state is not locked
		if (!locked.get()!!) {
			// The update reply is closed unread, and the map is encoded with the default Json
			// instance instead of the shared json.
			val value = js["\$users_by_id"] as V8ValueObject
			// maps reach JS as parsed JSON
			val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
				.use { it.invoke<V8Value>("parse", Json.encodeToString(MapSerializer(String.serializer(), User.serializer()), v))!! }
			value.use { obj.use { value.invoke<V8Value>("update", obj)!!.close() } }
		}
		// The local copy is stored whether or not the JS side was told.
		_users_by_id = v
	}
	

	private val users_typing_store: Array<String>
	@Throws(V8ResultUndefined::class,JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	get() {
    	
    	// This getter works the same way as users_by_id_store but reads the "$users_typing" store.
    	val value = js["\$users_typing"] as V8ValueObject
    	val value1 = value.invoke<V8Value>("get", *emptyArray<V8Value>())
    	if (value1.isNullOrUndefined) {
    	    throw V8ResultUndefined()
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	// JSON such as ["a","b"] decodes to arrayOf("a", "b"); an empty JSON array gives an empty
    	// array.
    	return json.decodeFromString(ArraySerializer(String::class, String.serializer()), s)
	}
	
/**
 * As with getUsers_by_idOrNull, any failure, including an empty store, returns null.
 */
fun getUsers_typingOrNull(): Array<String>?{
		try {
	        return users_typing_store
	    } catch (_: Throwable) {
	        return null
	    }
}
/**
 * Compiled under the JVM name pushUsersTyping. It pushes without the lock check and does not write
 * _users_typing.
 */
@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	@JvmName("pushUsersTyping")
	private fun set_users_typing(v: Array<String>) {
    	
    	val value = js["\$users_typing"] as V8ValueObject
    	val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
			.use { it.invoke<V8Value>("parse", json.encodeToString(ArraySerializer(String::class, String.serializer()), v))!! }

		val value1 = value.use { obj.use { value.invoke<V8Value>("update", obj) } }
    	if (value1.isNullOrUndefined) {
    	    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
    	}
    	val s = (value1 as V8ValueObject).use { it.toJsonString() }
    	json.decodeFromString(Unit.serializer(), s)
	}

	/**
	 * Unlike getUsers_typingOrNull, an empty store or a decode failure propagates to the caller as
	 * an exception.
	 */
	fun getUsers_typing(): Array<String> {
		return users_typing_store
	}

@Throws(JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	fun setUsers_typing(v: Array<String>) {
		// the JS side is only pushed while the state is not locked
		if (!locked.get()!!) {
			// This follows the same lock rule and the same closing order as setUsers_by_id.
			val value = js["\$users_typing"] as V8ValueObject
			// arrays reach JS as parsed JSON
			val obj: V8Value = value.v8Runtime.globalObject.get<V8ValueObject>("JSON")
				.use { it.invoke<V8Value>("parse", Json.encodeToString(ArraySerializer(String::class, String.serializer()), v))!! }
			value.use { obj.use { value.invoke<V8Value>("update", obj)!!.close() } }
		}
		// As with users_by_id, the local copy is stored either way.
		_users_typing = v
	}
	

	private val recent_store: Array<User>
	@Throws(V8ResultUndefined::class,JavetException::class,IllegalAccessException::class,InstantiationException::class,NoSuchMethodException::class,InvocationTargetException::class)
	get() {
    	
    	// The "$recent" store has no setter on this side; only JS changes it.
    	val value = js["\$recent"] as V8ValueObject
    	val value1 = value.invoke<V8Value>("get", *emptyArray<V8Value>())
    	if (value1.isNullOrUndefined) {
    	    throw V8ResultUndefined()
    	}
    	val s = (value1 as V8ValueObject).toJsonString()
    	// Each element decodes through User.serializer() into an Array<User>.
    	return json.decodeFromString(ArraySerializer(User::class, User.serializer()), s)
	}
	
/**
 * Returns null on any failure, including an empty store.
 */
fun getRecentOrNull(): Array<User>?{
		try {
	        return recent_store
	    } catch (_: Throwable) {
	        return null
	    }
}

	/**
	 * Propagates V8ResultUndefined when the store is empty.
	 */
	fun getRecent(): Array<User> {
		return recent_store
	}

/**
 * Kotlin side of a JS object returned by js; each method calls the JS method of the same name
 * on that object.
 */

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    /**
     * Video's direct superclass decides the path. If it is ObservableState, the video's own js is
     * passed. Otherwise Video matches none of the listed classes, so it is JSON-encoded with the
     * default Json and parsed in JS.
     */
    fun play(video: Video): V8Value {
        // js must hold a V8ValueObject here, otherwise this cast throws ClassCastException
        // before any JS runs.
        val js = js as V8ValueObject
        // invoke js function with params and return result
        val params = arrayOfNulls<V8Value>(1)
        val v8Runtime = js.v8Runtime
        params[0] = if (Video::class.java.superclass == ObservableState::class.java) {
            (video as ObservableState).js as V8Value
        } else when (Video::class) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> video as V8Value
            V8ValueObject::class -> video as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(video as String)
            Boolean::class -> v8Runtime.createV8ValueBoolean(video as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(video as Int)
            Double::class -> v8Runtime.createV8ValueDouble(video as Double)
            Float::class -> v8Runtime.createV8ValueDouble((video as Float).toDouble())
             else -> {
                val value = Json.encodeToString(video)
                (v8Runtime.globalObject.get("JSON") as V8ValueObject).invoke(
                    "parse",
                    value
                )
             }
        }
        // The single argument is spread into invoke, so JS receives it as its first parameter.
        val value: V8Value = js.invoke("play", *params)
        // V8Value is neither Any nor Unit, and as a library class its superclass is not
        // ObservableState, so a non-null reply reaches the V8Value branch. The caller receives the
        // open JS handle and owns its closing.
        return when (V8Value::class) {
            // Forbid using Any, use Unit instead
            Any::class -> Unit
            // Don't return values if the caller says the result is Unit
            Unit::class -> Unit
            // Null or undefined results fail the final cast; otherwise initialize as
            // ObservableState if possible, or convert by the expected result type
            else ->
                if (value.isNullOrUndefined()) {
                    null
                } else if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val instance =
                        V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance
                } else when (V8Value::class) {
                    String::class -> value.asString()
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> when (value) {
                        is V8ValueString -> {
                            value.value?.toByteArray()
                        }

                        is V8ValueArrayBuffer -> {
                            value.toBytes()
                        }

                        is V8ValueTypedArray -> {
                            value.toBytes()
                        }

                        else -> {
                            null
                        }
                    }

                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class ->
                        AppError(
                            if (value is V8ValueObject) {
                                value.getString("message")
                                    ?: value.toString()
                            } else {
                                value.toString()
                            },
                        )

                    else -> if (value.isNullOrUndefined()) {
                        null
                    } else {
                        json.decodeFromString<V8Value>((value as V8ValueObject).toJsonString())
                    }
                }
        } as V8Value
    }

    /**
     * when (Unit::class) selects the Unit branch, so stop always returns Unit and the JS reply is
     * never converted.
     */
    fun stop(): Unit {
        // The try also covers js and the cast, so those failures go through rethrow as well.
        try {
            val js = js as V8ValueObject
            // invoke js function with params and return result
            val params = arrayOfNulls<V8Value>(0)
            // The method is invoked with an empty argument array.
            val value: V8Value = js.invoke("stop", *params)
            return when (Unit::class) {
                // Forbid using Any, use Unit instead
                Any::class -> Unit
                // Don't return values if the caller says the result is Unit
                Unit::class -> Unit
                // Null or undefined results fail the final cast; otherwise initialize as
                // ObservableState if possible, or convert by the expected result type
                else ->
                    if (value.isNullOrUndefined()) {
                        null
                    } else if (Unit::class.java.superclass  == ObservableState::class.java) {
                        val instance =
                            Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    } else when (Unit::class) {
                        String::class -> value.asString()
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat()
                        ByteArray::class -> when (value) {
                            is V8ValueString -> {
                                value.value?.toByteArray()
                            }

                            is V8ValueArrayBuffer -> {
                                value.toBytes()
                            }

                            is V8ValueTypedArray -> {
                                value.toBytes()
                            }

                            else -> {
                                null
                            }
                        }

                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class ->
                            AppError(
                                if (value is V8ValueObject) {
                                    value.getString("message")
                                        ?: value.toString()
                                } else {
                                    value.toString()
                                },
                            )

                        else -> if (value.isNullOrUndefined()) {
                            null
                        } else {
                            json.decodeFromString<Unit>((value as V8ValueObject).toJsonString())
                        }
                    }
            } as Unit
        } catch (thrown: Throwable) {
            // The caught throwable is rethrown unchanged, so callers see the original exception
            // type.
            throw thrown
        }
    }


    /**
     * String's superclass is Object, not ObservableState, so invitee takes the String branch and
     * reaches JS as a JS string.
     */
    fun invite(invitee: String): V8Value {
        val obj = js as V8ValueObject
        val v8Runtime = obj.v8Runtime
        // Convert the argument into a JS value matching its Kotlin type
        val argClass: KClass<*> = String::class
        val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
            (invitee as ObservableState).js as V8Value
        } else when (argClass) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> invitee as V8Value
            V8ValueObject::class -> invitee as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(invitee)
            Boolean::class -> v8Runtime.createV8ValueBoolean(invitee as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(invitee as Int)
            Double::class -> v8Runtime.createV8ValueDouble(invitee as Double)
            Float::class -> v8Runtime.createV8ValueDouble((invitee as Float).toDouble())
            else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(invitee))!!
        }
        // This calls the JS method "invite" with that single string argument.
        val value: V8Value = obj.invoke("invite", arg)
        // Convert the JS reply back to the expected Kotlin type
        val resultClass: KClass<*> = V8Value::class
        // resultClass is V8Value, so a non-null reply passes the superclass check unchanged and is
        // returned as the raw handle, which the caller must close.
        return when (resultClass) {
            Any::class -> Unit as V8Value
            Unit::class -> Unit as V8Value
            else -> {
                if (value.isNullOrUndefined) return null as V8Value
                if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val instance =
                            V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                    .newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance as V8Value
                } else when (resultClass) {
                    String::class -> value.asString() as V8Value
                    Boolean::class -> value.asBoolean() as V8Value
                    Int::class -> value.asInt() as V8Value
                    Double::class -> value.asDouble() as V8Value
                    Float::class -> (value as V8ValueDouble).value.toFloat() as V8Value
                    ByteArray::class -> {
                        val bytes =
                                (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                        bytes as V8Value
                    }
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> {
                        val errorObject = value as? V8ValueObject
                        val message = errorObject?.getString("message") ?: value.toString()
                        AppError(message) as V8Value
                    }
                    else -> {
                        // Bridge JS object -> Kotlin object via JSON.stringify
                        if (value.isNullOrUndefined) return null as V8Value
                        val jsonString = (value as V8ValueObject).toJsonString()!!
                        json.decodeFromString<V8Value>(jsonString)
                    }
                }
            }
        }
    }

    @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
    /**
     * This has the same shape as invite but calls "revoke_invite": the string goes in as a JS
     * string and the raw reply handle comes back.
     */
    fun revoke_invite(invitee: String): V8Value {
        val obj = js as V8ValueObject
        val v8Runtime = obj.v8Runtime
        // Convert the argument into a JS value matching its Kotlin type
        val argClass: KClass<*> = String::class
        val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
            (invitee as ObservableState).js as V8Value
        } else when (argClass) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> invitee as V8Value
            V8ValueObject::class -> invitee as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(invitee)
            Boolean::class -> v8Runtime.createV8ValueBoolean(invitee as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(invitee as Int)
            Double::class -> v8Runtime.createV8ValueDouble(invitee as Double)
            Float::class -> v8Runtime.createV8ValueDouble((invitee as Float).toDouble())
            else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(invitee))!!
        }
        val value: V8Value = obj.invoke("revoke_invite", arg)
        // Convert the JS reply back to the expected Kotlin type
        val resultClass: KClass<*> = V8Value::class
        return when (resultClass) {
            Any::class -> Unit as V8Value
            Unit::class -> Unit as V8Value
            else -> {
                if (value.isNullOrUndefined) return null as V8Value
                if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val instance =
                            V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                    .newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance as V8Value
                } else when (resultClass) {
                    String::class -> value.asString() as V8Value
                    Boolean::class -> value.asBoolean() as V8Value
                    Int::class -> value.asInt() as V8Value
                    Double::class -> value.asDouble() as V8Value
                    Float::class -> (value as V8ValueDouble).value.toFloat() as V8Value
                    ByteArray::class -> {
                        val bytes =
                                (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                        bytes as V8Value
                    }
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> {
                        val errorObject = value as? V8ValueObject
                        val message = errorObject?.getString("message") ?: value.toString()
                        AppError(message) as V8Value
                    }
                    else -> {
                        // Bridge JS object -> Kotlin object via JSON.stringify
                        if (value.isNullOrUndefined) return null as V8Value
                        val jsonString = (value as V8ValueObject).toJsonString()!!
                        json.decodeFromString<V8Value>(jsonString)
                    }
                }
            }
        }
    }

// Backing observable state fields for the party's joined flag, users, identifiers,
// video, sync, settings, entitlements, typing users, and inbox collections.

    private var _joined by mutableStateOf(false)
    /**
     * These read-only views return snapshot fields that change only when their bind callbacks
     * fire.
     */
    val video: Video? get() = _video
    val sync: Sync? get() = _sync
    val settings: PartySettings? get() = _settings
    val entitlements: Entitlements? get() = _entitlements
    val users: Array<User>? get() = _users
    /**
     * inbox, invited and invited_me are never null; each reads as an empty array until its store
     * first reports.
     */
    val inbox: Array<InboxItem> get() = _inbox
    val invited: Array<InboxItem> get() = _invited
    val invited_me: Array<InboxItem> get() = _invited_me

    /** Player and profile actions, handled by the JS party. Positions are in seconds. */
    fun seek(seconds: Double) = js.call<Unit, Double>("seek", seconds)
    /**
     * These actions write no local field, so any change they cause on the JS side reaches _video,
     * _sync and the other fields only through bind.
     */
    fun pause() = js.call<Unit>("pause")
    fun resume() = js.call<Unit>("resume")
    fun position(seconds: Double) = js.call<Unit, Double>("position", seconds)
    fun scrub(seconds: Double) = js.call<Unit, Double>("scrub", seconds)
    fun remove_recent(id: String) = js.call<Unit, String>("remove_recent", id)
    fun update_user_name(name: String) = js.call<Unit, String>("update_user_name", name)
    fun update_user_avatar(jpeg: String) = js.call<Unit, String>("update_user_avatar", jpeg)

    /**
     * Each backing field is Compose snapshot state, so both bind callbacks and setters trigger
     * recomposition of readers.
     */
    private var _user: User? by mutableStateOf(null)
    private var _id: String? by mutableStateOf(null)
    private var _short_id: String? by mutableStateOf(null)
    private var _video: Video? by mutableStateOf(null)
    private var _sync: Sync? by mutableStateOf(null)
    private var _settings: PartySettings? by mutableStateOf(null)
    private var _entitlements: Entitlements? by mutableStateOf(null)
    private var _users: Array<User>? by mutableStateOf(null)
    /**
     * _users_by_id is written both by setUsers_by_id and by the "$users_by_id" bind, and it starts
     * as an empty map.
     */
    private var _users_by_id: Map<String, User> by mutableStateOf(emptyMap<String, User>())
    private var _users_typing: Array<String> by mutableStateOf(emptyArray<String>())
    private var _recent: Array<User>? by mutableStateOf(null)
    private var _inbox: Array<InboxItem> by mutableStateOf(emptyArray<InboxItem>())
    private var _invited: Array<InboxItem> by mutableStateOf(emptyArray<InboxItem>())
    private var _invited_me: Array<InboxItem> by mutableStateOf(emptyArray<InboxItem>())

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // In each callback the receiver is the newly decoded value, typed by the type argument;
        // stores that can be empty use nullable types, and each key matches the one the setters
        // and getters use.
        bind<Boolean>("\$joined") { _joined = this }
        bind<User?>("\$user") { _user = this }
        bind<String?>("\$id") { _id = this }
        bind<String?>("\$short_id") { _short_id = this }
        bind<Video?>("\$video") { _video = this }
        bind<Sync?>("\$sync") { _sync = this }
        bind<PartySettings?>("\$settings") { _settings = this }
        bind<Entitlements?>("\$entitlements") { _entitlements = this }
        bind<Array<User>?>("\$users") { _users = this }
        bind<Map<String, User>>("\$users_by_id") { _users_by_id = this }
        bind<Array<String>>("\$users_typing") { _users_typing = this }
        bind<Array<User>?>("\$recent") { _recent = this }
        bind<Array<InboxItem>>("\$inbox") { _inbox = this }
        bind<Array<InboxItem>>("\$invited") { _invited = this }
        bind<Array<InboxItem>>("\$invited_me") { _invited_me = this }
    }

}
