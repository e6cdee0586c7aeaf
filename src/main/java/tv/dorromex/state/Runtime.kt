package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import java.lang.reflect.InvocationTargetException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlin.text.Charsets
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.json
import kotlinx.serialization.decodeFromString
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.primitive.V8ValueBoolean
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.zip.DataFormatException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.reflect.full.primaryConstructor





/**
 * Kotlin mirror of a JS-side observable state object. Each property is held in Compose state, so
 * reads recompose, and each setter forwards the value to the matching "$name" JS object.
 */
open class Runtime: ObservableState {
    constructor(value: V8ValueObject?) {
        bridge(value)
    }
    
    constructor() {
        // The JS observable is looked up by javaClass.simpleName, so a subclass registers under
        // its own name, not "Runtime".
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    companion object {
    }

    @Throws(JavetException::class)
    fun getNative(): RuntimeNative {
        // "self" on the JS object must hold an integer index into CoreRuntime.natives; any other
        // type makes the cast throw.
        return CoreRuntime.natives[(js["self"] as V8ValueInteger).value] as RuntimeNative
    }

    private var _platform by mutableStateOf("")
    private var _platform_os by mutableStateOf<String?>(null)
    private var _version by mutableStateOf("")
    private var _build by mutableStateOf("")
    private var _device_version by mutableStateOf("")
    private var _device_model by mutableStateOf("")
    /**
     * Arrays compare by reference in Compose state, so changing an element in place neither
     * recomposes nor reaches JS. Assign a new array instead.
     */
    private var _languages by mutableStateOf(arrayOf<String>())
    private var _country by mutableStateOf("")
    private var _debug by mutableStateOf(false)

    var platform: String
        get() = _platform
        // Pushes the value to the JS state unless locked, then mirrors it locally
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // When locked holds true, JS is not updated and only the local Compose value changes.
            // A null from locked throws here.
            if (!locked.get()!!) {
                val js = this.js["\$platform"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            // The local value is set after the JS update, so if update throws, the old value
            // stays.
            _platform = v
        }

    var platform_os: String?
        get() = _platform_os
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$platform_os"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _platform_os = v
        }

    var version: String
        get() = _version
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$version"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _version = v
        }

    var build: String
        get() = _build
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$build"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _build = v
        }

    var device_version: String
        get() = _device_version
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$device_version"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _device_version = v
        }

    var device_model: String
        get() = _device_model
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$device_model"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _device_model = v
        }

    var languages: Array<String>
        get() = _languages
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$languages"] as V8ValueObject
                // Arrays go through JSON.parse on the JS side
                val jsonObject = js.v8Runtime.globalObject.get<V8ValueObject>("JSON")
                // The array is sent as JSON and parsed by JS into a real array. For example,
                // arrayOf("en", "fr") becomes ["en","fr"], and an empty array becomes [].
                js.invoke<V8Value>("update", jsonObject.invoke<V8Value>("parse", Json.encodeToString(v)))
            }
            _languages = v
        }

    var country: String
        get() = _country
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$country"] as V8ValueObject
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueString(v))
            }
            _country = v
        }

    var debug: Boolean
        get() = _debug
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val js = this.js["\$debug"] as V8ValueObject
                // Booleans are passed as a V8 boolean, not a string.
                js.invoke<V8Value>("update", js.v8Runtime.createV8ValueBoolean(v))
            }
            _debug = v
        }

    /**
     * This method shares a name with the debug property but calls the native side and returns its
     * result.
     */
    fun debug(msg: String): String {
        return (getNative()::debug)(msg)
    }

    fun rust(): String {
        return (getNative()::rust)()
    }

	/**
	 * Declared so Java callers see the reflection and Javet exceptions the body can raise.
	 */
	@Throws(
		NoSuchMethodException::class,
		IllegalAccessException::class,
		InvocationTargetException::class,
		InstantiationException::class,
		JavetException::class
	)
	fun setPlatform_os( v: String? ) {
		val state: ObservableState = this
		// The JS side is only touched when unlocked, and locked must hold a non-null value or the
		// !! throws.
		if( !state.locked.get()!! ) {
			// The key holds a literal dollar sign, and the backslash stops Kotlin reading
			// $platform_os as a template.
			val value: V8Value = state.js.get( "\$platform_os" )
			// Throws ClassCastException if the property is not an object, for example when it is
			// undefined.
			val obj = value as V8ValueObject
			val runtime: V8Runtime = obj.v8Runtime

			// Convert the new value into a JS value for the state's update()
			val superclass: Class<*>? = String::class.java.superclass
			val argClass: KClass<*> = String::class
			// A null argument becomes JS null rather than undefined.
			val arg: V8Value = if( v == null ) {
				runtime.createV8ValueNull()
			} else if( superclass == ObservableState::class.java ) {
				(v as ObservableState).js
			} else when( argClass ) {
				Unit::class -> runtime.createV8ValueUndefined()
				V8Value::class -> v as V8Value
				V8ValueObject::class -> v as V8ValueObject
				String::class -> runtime.createV8ValueString( v )
				Boolean::class -> runtime.createV8ValueBoolean( v as Boolean )
				Int::class -> runtime.createV8ValueInteger( v as Int )
				Double::class -> runtime.createV8ValueDouble( v as Double )
				Float::class -> runtime.createV8ValueDouble( (v as Float).toDouble() )
				else -> {
					val parsed: V8Value? = runtime.globalObject.get<V8ValueObject>( "JSON" )
						.invoke( "parse", Json.encodeToString( String.serializer().nullable, v ) )
					parsed!!
				}
			}

			// update() runs before the Kotlin-side store, so a JavetException thrown here
			// propagates and set_platform_os is never reached, leaving the stored value as it was.
			val result: V8Value = obj.invoke( "update", arg )

			// Convert update()'s result back into Unit
			val resultClass: KClass<*> = Unit::class
			// The result type is Unit, so only the Unit branch is taken and whatever update()
			// returns is dropped.
			when( resultClass ) {
				Any::class -> Unit
				Unit::class -> Unit
				else -> {
					if( result.isNullOrUndefined ) throw NullPointerException( "null cannot be cast to non-null type kotlin.Unit" )
					val resultSuperclass: Class<*>? = Unit::class.java.superclass
					if( resultSuperclass == ObservableState::class.java ) {
						val instance = Unit::class.java.getDeclaredConstructor( V8ValueObject::class.java ).newInstance( null ) as ObservableState
						instance.bridge( result as V8ValueObject )
						println( "Created instance $instance" )
						instance as Unit
					} else when( resultClass ) {
						String::class -> result.asString() as Unit
						Boolean::class -> result.asBoolean() as Unit
						Int::class -> result.asInt() as Unit
						Double::class -> result.asDouble() as Unit
						Float::class -> (result as V8ValueDouble).value.toFloat() as Unit
						ByteArray::class -> ( (result as? V8ValueString)?.value?.toByteArray( Charsets.UTF_8 )
							?: (result as? V8ValueArrayBuffer)?.toBytes()
							?: (result as? V8ValueTypedArray)?.toBytes() ) as Unit
						V8ValueObject::class -> (result as V8ValueObject) as Unit
						V8Value::class -> result as Unit
						AppError::class -> AppError( (result as? V8ValueObject)?.getString( "message" ) ?: result.toString() ) as Unit
						else -> {
							if( result.isNullOrUndefined ) throw NullPointerException( "null cannot be cast to non-null type kotlin.Unit" )
							json.decodeFromString( Unit.serializer(), (result as V8ValueObject).toJsonString()!! )
						}
					}
				}
			}
		}
		// This runs whether or not the state is locked, so a locked state still stores the value
		// locally but sends nothing to JS.
		set_platform_os( v )
	}

	var version: String
	 	get() {
			 // Reads the Kotlin-side value, not the JS state object.
			 return get_version()
		}
		@Throws(
			NoSuchMethodException::class,
			IllegalAccessException::class,
			InvocationTargetException::class,
			InstantiationException::class,
			JavetException::class
		)
		set(v) {
			val state: ObservableState = this
			if( !state.locked.get()!! ) {
				val value: V8Value = state.js.get( "\$version" )
				val obj = value as V8ValueObject
				val runtime: V8Runtime = obj.v8Runtime

				// Convert the new value into a JS value for the state's update()
				val superclass: Class<*>? = String::class.java.superclass
				val argClass: KClass<*> = String::class
				// version is non-null, so unlike setPlatform_os there is no null branch here.
				val arg: V8Value = if( superclass == ObservableState::class.java ) {
					(v as ObservableState).js
				} else when( argClass ) {
					Unit::class -> runtime.createV8ValueUndefined()
					V8Value::class -> v as V8Value
					V8ValueObject::class -> v as V8ValueObject
					String::class -> runtime.createV8ValueString( v )
					Boolean::class -> runtime.createV8ValueBoolean( v as Boolean )
					Int::class -> runtime.createV8ValueInteger( v as Int )
					Double::class -> runtime.createV8ValueDouble( v as Double )
					Float::class -> runtime.createV8ValueDouble( (v as Float).toDouble() )
					else -> {
						val parsed: V8Value? = runtime.globalObject.get<V8ValueObject>( "JSON" )
							.invoke( "parse", Json.encodeToString( String.serializer(), v ) )
						parsed!!
					}
				}

				// As with platform_os, a failing update() leaves set_version uncalled and the old
				// value in place.
				val result: V8Value = obj.invoke( "update", arg )

				// Convert update()'s result back into Unit
				val resultClass: KClass<*> = Unit::class
				when( resultClass ) {
					Any::class -> Unit
					Unit::class -> Unit
					else -> {
						if( result.isNullOrUndefined ) throw NullPointerException( "null cannot be cast to non-null type kotlin.Unit" )
						val resultSuperclass: Class<*>? = Unit::class.java.superclass
						if( resultSuperclass == ObservableState::class.java ) {
							val instance = Unit::class.java.getDeclaredConstructor( V8ValueObject::class.java ).newInstance( null ) as ObservableState
							instance.bridge( result as V8ValueObject )
							println( "Created instance $instance" )
							instance as Unit
						} else when( resultClass ) {
							String::class -> result.asString() as Unit
							Boolean::class -> result.asBoolean() as Unit
							Int::class -> result.asInt() as Unit
							Double::class -> result.asDouble() as Unit
							Float::class -> (result as V8ValueDouble).value.toFloat() as Unit
							ByteArray::class -> ( (result as? V8ValueString)?.value?.toByteArray( Charsets.UTF_8 )
								?: (result as? V8ValueArrayBuffer)?.toBytes()
								?: (result as? V8ValueTypedArray)?.toBytes() ) as Unit
							V8ValueObject::class -> (result as V8ValueObject) as Unit
							V8Value::class -> result as Unit
							AppError::class -> AppError( (result as? V8ValueObject)?.getString( "message" ) ?: result.toString() ) as Unit
							else -> {
								if( result.isNullOrUndefined ) throw NullPointerException( "null cannot be cast to non-null type kotlin.Unit" )
								json.decodeFromString( Unit.serializer(), (result as V8ValueObject).toJsonString()!! )
							}
						}
					}
				}
			}
			// Runs even when locked, so after a locked set the Kotlin value and the JS state
			// differ until the next unlocked set.
			set_version( v )
		}

/**
 * Kotlin view of runtime properties backed by private fields. Setters keep the JS state in step
 * through each property's update call, unless locked is set.
 */

    var device_model: String
        get() = _device_model
        set(v) {
            // Mirror the new value into the JS state unless it is locked
            if (!locked.get()!!) {
                // The escaped dollar sign makes the key the literal "$device_model". The JS state
                // must hold an object with an update method under that key. Any other value fails
                // the cast on the next line.
                val value: V8Value = js.get("\$device_model")
                val fn = value as V8ValueObject
                val v8Runtime: V8Runtime = fn.v8Runtime
                // Convert the value to its JS form
                val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    val kClass: KClass<*> = String::class
                    if (kClass == Unit::class) {
                        v8Runtime.createV8ValueUndefined()
                    } else if (kClass == V8Value::class) {
                        v as V8Value
                    } else if (kClass == V8ValueObject::class) {
                        v as V8ValueObject
                    } else if (kClass == String::class) {
                        // String's superclass is Object, not ObservableState, so the check above
                        // is false and the value reaches JS as a plain JS string.
                        v8Runtime.createV8ValueString(v)
                    } else if (kClass == Boolean::class) {
                        v8Runtime.createV8ValueBoolean(v as Boolean)
                    } else if (kClass == Int::class) {
                        v8Runtime.createV8ValueInteger(v as Int)
                    } else if (kClass == Double::class) {
                        v8Runtime.createV8ValueDouble(v as Double)
                    } else if (kClass == Float::class) {
                        v8Runtime.createV8ValueDouble((v as Float).toDouble())
                    } else {
                        v8Runtime.globalObject.get<V8ValueObject>("JSON")
                            .invoke<V8Value>("parse", Json.encodeToString(v))!!
                    }
                }
                val result: V8Value = fn.invoke("update", arg)
                // Convert the update result back to Unit
                val resultClass: KClass<*> = Unit::class
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (result.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as Unit
                    } else {
                        val kClass: KClass<*> = Unit::class
                        if (kClass == String::class) {
                            result.asString() as Unit
                        } else if (kClass == Boolean::class) {
                            result.asBoolean() as Unit
                        } else if (kClass == Int::class) {
                            result.asInt() as Unit
                        } else if (kClass == Double::class) {
                            result.asDouble() as Unit
                        } else if (kClass == Float::class) {
                            (result as V8ValueDouble).value.toFloat() as Unit
                        } else if (kClass == ByteArray::class) {
                            ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                        } else if (kClass == V8ValueObject::class) {
                            (result as V8ValueObject) as Unit
                        } else if (kClass == V8Value::class) {
                            result as Unit
                        } else if (kClass == AppError::class) {
                            AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
                        } else {
                            if (result.isNullOrUndefined()) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                        }
                    }
                }
            }
            // This runs only after the JS update has returned, so a failed lookup, cast or update
            // leaves the old Kotlin value in place. While locked, only this field changes and the
            // JS state is left alone.
            _device_model = v
        }

    var languages: Array<String>
        get() = _languages
        set(v) {
            // Mirror the new value into the JS state unless it is locked
            if (!locked.get()!!) {
                // The escaped dollar sign makes the key the literal "$languages". The entry must
                // be an object with an update method, or the cast below throws.
                val value: V8Value = js.get("\$languages")
                val fn = value as V8ValueObject
                val v8Runtime: V8Runtime = fn.v8Runtime
                // Convert the value to its JS form
                val arg: V8Value = if (Array<String>::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    val kClass: KClass<*> = Array<String>::class
                    if (kClass == Unit::class) {
                        v8Runtime.createV8ValueUndefined()
                    } else if (kClass == V8Value::class) {
                        v as V8Value
                    } else if (kClass == V8ValueObject::class) {
                        v as V8ValueObject
                    } else if (kClass == String::class) {
                        v8Runtime.createV8ValueString(v as String)
                    } else if (kClass == Boolean::class) {
                        v8Runtime.createV8ValueBoolean(v as Boolean)
                    } else if (kClass == Int::class) {
                        v8Runtime.createV8ValueInteger(v as Int)
                    } else if (kClass == Double::class) {
                        v8Runtime.createV8ValueDouble(v as Double)
                    } else if (kClass == Float::class) {
                        v8Runtime.createV8ValueDouble((v as Float).toDouble())
                    } else {
                        // Array<String> matches none of the classes above, so the array goes
                        // through JSON. For example, arrayOf("en", "fr") is encoded as
                        // ["en","fr"], and JSON.parse turns it into a new JS array that is not
                        // tied to the Kotlin array.
                        v8Runtime.globalObject.get<V8ValueObject>("JSON")
                            .invoke<V8Value>("parse", Json.encodeToString(v))!!
                    }
                }
                val result: V8Value = fn.invoke("update", arg)
                // Convert the update result back to Unit
                val resultClass: KClass<*> = Unit::class
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (result.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as Unit
                    } else {
                        val kClass: KClass<*> = Unit::class
                        if (kClass == String::class) {
                            result.asString() as Unit
                        } else if (kClass == Boolean::class) {
                            result.asBoolean() as Unit
                        } else if (kClass == Int::class) {
                            result.asInt() as Unit
                        } else if (kClass == Double::class) {
                            result.asDouble() as Unit
                        } else if (kClass == Float::class) {
                            (result as V8ValueDouble).value.toFloat() as Unit
                        } else if (kClass == ByteArray::class) {
                            ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                        } else if (kClass == V8ValueObject::class) {
                            (result as V8ValueObject) as Unit
                        } else if (kClass == V8Value::class) {
                            result as Unit
                        } else if (kClass == AppError::class) {
                            AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
                        } else {
                            if (result.isNullOrUndefined()) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                        }
                    }
                }
            }
            // This runs only after the JS update succeeds, so the Kotlin array is replaced only
            // once JS has taken the value. While locked, only this field changes.
            _languages = v
        }

    /**
     * There is no setter, so this value is never pushed to JS from this class. Reads return the
     * backing field only.
     */
    val country: String
        get() = _country

/**
 * Observable platform, device and locale state, plus the companion registration that
 * exposes the native evaluate function to the script engine.
 */

    private var _platform: String by mutableStateOf("")
    private var _platform_os: String? by mutableStateOf(null)

    private var _version: String by mutableStateOf("")
    private var _build: String by mutableStateOf("")
    private var _device_version: String by mutableStateOf("")
    private var _device_model: String by mutableStateOf("")

    /**
     * Compose compares arrays by reference, so assign a new array to notify observers; changing
     * elements in place goes unseen.
     */
    private var _languages: Array<String> by mutableStateOf(emptyArray())
    private var _country: String by mutableStateOf("")

    private var _debug: Boolean by mutableStateOf(false)

    interface Native {
        // Script evaluation can fail in the engine, in decryption or in decompression.
        @Throws(
            JavetException::class,
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            DataFormatException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class,
        )
        fun evaluate(
            file_name: String,
            script: ByteArray,
            bundle: Boolean,
        ): V8Value
    }

    companion object {
        @Throws(JavetException::class)
        fun register() {
            // Arguments are read by position; fewer than three, or a value of another type, throws
            // instead of being converted.
            CoreRuntime.register("Runtime") { obj, jss ->
                val state = RuntimeNative::class.primaryConstructor!!.call(obj) as ObservableState
                // The id is bumped before storing, so the first registered object gets 1 and ids
                // are never reused here.
                CoreRuntime.nativesId += 1
                CoreRuntime.natives[CoreRuntime.nativesId] = state
                // The script object keeps only this numeric id under "self"; the native state is
                // found again through CoreRuntime.natives.
                obj.set("self", CoreRuntime.nativesId)
                val rt = state as RuntimeNative
                // Needs CoreRuntime.runtime to be set when this callback runs, or the !! throws.
                jss.set("evaluate", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                        "fn",
                        JavetCallbackType.DirectCallNoThisAndResult,
                        // Forwards the script call (file name, script bytes, bundle flag) to the native side
                        IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                            rt.evaluate(
                                (args[0] as V8ValueString).value,
                                (args[1] as V8ValueTypedArray).toBytes(),
                                (args[2] as V8ValueBoolean).value,
                            )
                        }
                    )
                ))
            }
        }
    }
}
