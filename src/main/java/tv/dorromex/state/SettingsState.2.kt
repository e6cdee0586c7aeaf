/*
 * Mirrors a settings object held in a V8 JavaScript runtime, reached through Javet, as Kotlin
 * properties and flows. The two Boolean properties read through get_ accessors. When assigned,
 * they call update on the matching "$"-prefixed JS object unless locked, then always store the
 * value locally. The four nullable settings each get an inner StateFlow class. Its emit sets a
 * local MutableStateFlow and queues the value on a replaying shared flow, which a coroutine in
 * mainScope forwards to the JS object's update. all and allFields expose every flow by name and by
 * property reference, and creating a SettingsState starts those coroutines at once.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import kotlin.Unit
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.text.Charsets

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

public open class SettingsState : ObservableState<SettingsState>() {
	/**
	 * Reads go through get_development_disable_ads rather than a backing field. Writes first
	 * notify JS (when unlocked) and then call set_development_disable_ads.
	 */
	public var development_disable_ads: Boolean
	get() {
		return get_development_disable_ads()
	}
	set(value) {
		 // When locked reports true, the JS update is skipped but the local setter at the end
		 // still runs. The !! makes a null from locked.get() throw before anything is sent.
		 if(!locked.get()!!) {
			// The JS side keeps one "$"-prefixed object per property, and its update method
			// receives the new value. The cast below throws ClassCastException if that entry is
			// not an object.
			val result: V8Value = js.get("\$development_disable_ads")
			val target = result as V8ValueObject
			val runtime: V8Runtime = target.v8Runtime
			val boxed: Boolean = value
			// Turn the Kotlin value into the matching JS value before calling update()
			val argument: V8Value
			// The superclass of java.lang.Boolean is java.lang.Object, so this test is false and
			// the value is converted by its Kotlin class below.
			if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
				argument = (boxed as Any as ObservableState<*>).js
			} else {
				val argumentClass: KClass<*> = Boolean::class
				if (argumentClass == Unit::class) {
					argument = runtime.createV8ValueUndefined()
				} else if (argumentClass == V8Value::class) {
					argument = boxed as Any as V8Value
				} else if (argumentClass == V8ValueObject::class) {
					argument = boxed as Any as V8ValueObject
				} else if (argumentClass == String::class) {
					argument = runtime.createV8ValueString(boxed as Any as String)
				} else if (argumentClass == Boolean::class) {
					// For value = true this branch is taken, and update receives the JS boolean
					// true.
					argument = runtime.createV8ValueBoolean(boxed)
				} else if (argumentClass == Int::class) {
					argument = runtime.createV8ValueInteger(boxed as Any as Int)
				} else if (argumentClass == Double::class) {
					argument = runtime.createV8ValueDouble(boxed as Any as Double)
				} else if (argumentClass == Float::class) {
					argument = runtime.createV8ValueDouble((boxed as Any as Float).toDouble())
				} else {
					// Anything else goes over as JSON and is parsed on the JS side
					val encoded = Json.encodeToString(boxed)
					// Encoding uses the default Json instance, while decoding further down uses
					// the shared json configuration.
					argument = runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
				}
			}
			// The argument is passed as the single parameter of update. If the call throws, the
			// two close calls at the end are skipped and the local setter does not run.
			val response: V8Value = target.invoke("update", argument)
			// Convert the JS return value back to the expected Kotlin type
			val returnClass: KClass<*> = Unit::class
			// With returnClass fixed to Unit, the second branch is taken, so the response is not
			// converted and is only closed below.
			if (returnClass == Any::class) {
				Unit
			} else if (returnClass == Unit::class) {
				Unit
			} else {
				if (response.isNullOrUndefined) {
					throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
				}
				if (Unit::class.java.superclass == ObservableState::class.java) {
					// Builds the wrapper through its one-argument V8ValueObject constructor with
					// null, then bridge binds it to the returned JS object.
					val created = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState<*>
					created.bridge(response as V8ValueObject)
					println("Created instance $created")
					created as Any as Unit
				} else {
					val resultClass: KClass<*> = Unit::class
					if (resultClass == String::class) {
						response.asString() as Unit
					} else if (resultClass == Boolean::class) {
						response.asBoolean() as Any as Unit
					} else if (resultClass == Int::class) {
						response.asInt() as Any as Unit
					} else if (resultClass == Double::class) {
						response.asDouble() as Any as Unit
					} else if (resultClass == Float::class) {
						(response as V8ValueDouble).value.toFloat() as Any as Unit
					} else if (resultClass == ByteArray::class) {
						// Takes the first match among a string's UTF-8 bytes, an ArrayBuffer and a
						// typed array, and stays null if the response is none of these.
						val bytes: ByteArray? = (response as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
							?: (response as? V8ValueArrayBuffer)?.toBytes()
							?: (response as? V8ValueTypedArray)?.toBytes()
						bytes as Unit
					} else if (resultClass == V8ValueObject::class) {
						response as V8ValueObject as Any as Unit
					} else if (resultClass == V8Value::class) {
						response as Any as Unit
					} else if (resultClass == AppError::class) {
						// Uses the JS error's message property when present, otherwise the value's
						// string form.
						val message = (response as? V8ValueObject)?.getString("message") ?: response.toString()
						AppError(message) as Any as Unit
					} else {
						if (response.isNullOrUndefined) {
							throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
						}
						// Serialises the JS object to JSON text, then decodes it with the shared
						// json configuration.
						val text = (response as V8ValueObject).toJsonString()!!
						json.decodeFromString<Unit>(text)
					}
				}
			}
			// Both handles are released after every assignment, since the target is looked up
			// afresh each time.
			response.close()
			target.close()
		}
		 // Runs whether or not the JS update was sent, so the locally stored value always follows
		 // the assignment.
		 set_development_disable_ads(value) 
	}
	/**
	 * Follows the same path as development_disable_ads, but with
	 * "$development_disable_interstitial_ads" and set_development_disable_interstitial_ads.
	 */
	public var development_disable_interstitial_ads: Boolean
	get() {
		return get_development_disable_interstitial_ads()
	}
	set(value) {
		 // A locked state again skips only the JS call and never the local setter below.
		 if(!locked.get()!!) {
			val result: V8Value = js.get("\$development_disable_interstitial_ads")
			val target = result as V8ValueObject
			val runtime: V8Runtime = target.v8Runtime
			val boxed: Boolean = value
			// Turn the Kotlin value into the matching JS value before calling update()
			val argument: V8Value
			if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
				argument = (boxed as Any as ObservableState<*>).js
			} else {
				val argumentClass: KClass<*> = Boolean::class
				if (argumentClass == Unit::class) {
					argument = runtime.createV8ValueUndefined()
				} else if (argumentClass == V8Value::class) {
					argument = boxed as Any as V8Value
				} else if (argumentClass == V8ValueObject::class) {
					argument = boxed as Any as V8ValueObject
				} else if (argumentClass == String::class) {
					argument = runtime.createV8ValueString(boxed as Any as String)
				} else if (argumentClass == Boolean::class) {
					argument = runtime.createV8ValueBoolean(boxed)
				} else if (argumentClass == Int::class) {
					argument = runtime.createV8ValueInteger(boxed as Any as Int)
				} else if (argumentClass == Double::class) {
					argument = runtime.createV8ValueDouble(boxed as Any as Double)
				} else if (argumentClass == Float::class) {
					argument = runtime.createV8ValueDouble((boxed as Any as Float).toDouble())
				} else {
					// Anything else goes over as JSON and is parsed on the JS side
					val encoded = Json.encodeToString(boxed)
					argument = runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
				}
			}
			val response: V8Value = target.invoke("update", argument)
			// Convert the JS return value back to the expected Kotlin type
			val returnClass: KClass<*> = Unit::class
			if (returnClass == Any::class) {
				Unit
			} else if (returnClass == Unit::class) {
				Unit
			} else {
				if (response.isNullOrUndefined) {
					throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
				}
				if (Unit::class.java.superclass == ObservableState::class.java) {
					val created = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState<*>
					created.bridge(response as V8ValueObject)
					println("Created instance $created")
					created as Any as Unit
				} else {
					val resultClass: KClass<*> = Unit::class
					if (resultClass == String::class) {
						response.asString() as Unit
					} else if (resultClass == Boolean::class) {
						response.asBoolean() as Any as Unit
					} else if (resultClass == Int::class) {
						response.asInt() as Any as Unit
					} else if (resultClass == Double::class) {
						response.asDouble() as Any as Unit
					} else if (resultClass == Float::class) {
						(response as V8ValueDouble).value.toFloat() as Any as Unit
					} else if (resultClass == ByteArray::class) {
						val bytes: ByteArray? = (response as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
							?: (response as? V8ValueArrayBuffer)?.toBytes()
							?: (response as? V8ValueTypedArray)?.toBytes()
						bytes as Unit
					} else if (resultClass == V8ValueObject::class) {
						response as V8ValueObject as Any as Unit
					} else if (resultClass == V8Value::class) {
						response as Any as Unit
					} else if (resultClass == AppError::class) {
						val message = (response as? V8ValueObject)?.getString("message") ?: response.toString()
						AppError(message) as Any as Unit
					} else {
						if (response.isNullOrUndefined) {
							throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
						}
						val text = (response as V8ValueObject).toJsonString()!!
						json.decodeFromString<Unit>(text)
					}
				}
			}
			response.close()
			target.close()
		}
		 // Runs even when locked, mirroring the first property.
		 set_development_disable_interstitial_ads(value) 
	}
	/**
	 * A plain field with a default setter, so assigning it neither emits into
	 * _lastSessionMigratedVersion nor reaches JS.
	 */
	@Transient
	public var lastSessionMigratedVersion: String? = null

	/**
	 * Exposes this setting as a StateFlow whose emit also pushes the value to the JS object
	 * "$lastSessionMigratedVersion".
	 */
	public inner class LastSessionMigratedVersionState: StateFlow<String?> {
		/**
		 * Keeps up to 1,000 emitted values and replays them to the forwarding coroutine, so emits
		 * made before that coroutine subscribes still reach JS.
		 */
		private val flow: MutableSharedFlow<String?> = MutableSharedFlow<String?>(replay = 1_000)
		/**
		 * Reports only the current value, not the shared flow's buffered history.
		 */
		override val replayCache: List<String?>
		get() = listOf(impl.value)
		/**
		 * Holds the current value, starting at null. As a StateFlow it drops a value equal to the
		 * one already held.
		 */
		private val impl: MutableStateFlow<String?> = MutableStateFlow(null)
		init {
			mainScope.apply {
				launch {
					// Every value, repeats included, triggers a fresh lookup, an update call and a
					// close. An exception from update skips the close and ends this collector.
					flow.collect {
						val result = js.get("\$lastSessionMigratedVersion")
						fun lam(v: String?) {
							result.v8Invoke<Unit>("update", v)
						}
						lam(it)
						result.close()
					}
				}
				launch {
					// Prints only distinct changes. Emitting "a" twice calls the JS update twice
					// but prints once.
					impl.collect {
						println("$it")
					}
				}
			}
		}
		override val value: String?
		get() = impl.value
		/**
		 * Delegates to the StateFlow, whose collect runs until cancelled, which is why the return
		 * type is Nothing.
		 */
		override suspend fun collect(collector: FlowCollector<String?>): Nothing {
			impl.collect(collector)
		}
		/**
		 * Sets impl first, so value already shows the new setting even if the shared-flow emit
		 * suspends.
		 */
		suspend fun emit(value: String?) {
			impl.emit(value)
			flow.emit(value)
		}
	}
	/**
	 * Constructing this object launches its two coroutines in mainScope during SettingsState
	 * construction.
	 */
	@Transient
	public val _lastSessionMigratedVersion = LastSessionMigratedVersionState()
	@Transient
	public var lastSessionMigratedVersion2: String? = null

	/**
	 * Same mechanism as LastSessionMigratedVersionState, forwarding to
	 * "$lastSessionMigratedVersion2".
	 */
	public inner class LastSessionMigratedVersion2State: StateFlow<String?> {
		private val flow: MutableSharedFlow<String?> = MutableSharedFlow<String?>(replay = 1_000)
		override val replayCache: List<String?>
		get() = listOf(impl.value)
		private val impl: MutableStateFlow<String?> = MutableStateFlow(null)
		init {
			mainScope.apply {
				launch {
					flow.collect {
						val result = js.get("\$lastSessionMigratedVersion2")
						fun lam(v: String?) {
							result.v8Invoke<Unit>("update", v)
						}
						lam(it)
						result.close()
					}
				}
				launch {
					impl.collect {
						println("$it")
					}
				}
			}
		}
		override val value: String?
		get() = impl.value
		override suspend fun collect(collector: FlowCollector<String?>): Nothing {
			impl.collect(collector)
		}
		suspend fun emit(value: String?) {
			impl.emit(value)
			flow.emit(value)
		}
	}
	@Transient
	public val _lastSessionMigratedVersion2 = LastSessionMigratedVersion2State()
	@Transient
	public var lastSessionMigratedVersion3: String? = null

	/**
	 * Same mechanism, forwarding to "$lastSessionMigratedVersion3".
	 */
	public inner class LastSessionMigratedVersion3State: StateFlow<String?> {
		private val flow: MutableSharedFlow<String?> = MutableSharedFlow<String?>(replay = 1_000)
		override val replayCache: List<String?>
		get() = listOf(impl.value)
		private val impl: MutableStateFlow<String?> = MutableStateFlow(null)
		init {
			mainScope.apply {
				launch {
					flow.collect {
						val result = js.get("\$lastSessionMigratedVersion3")
						fun lam(v: String?) {
							result.v8Invoke<Unit>("update", v)
						}
						lam(it)
						result.close()
					}
				}
				launch {
					impl.collect {
						println("$it")
					}
				}
			}
		}
		override val value: String?
		get() = impl.value
		override suspend fun collect(collector: FlowCollector<String?>): Nothing {
			impl.collect(collector)
		}
		suspend fun emit(value: String?) {
			impl.emit(value)
			flow.emit(value)
		}
	}
	@Transient
	public val _lastSessionMigratedVersion3 = LastSessionMigratedVersion3State()
	@Transient
	public var historyResetsBaseline: Double? = null

	/**
	 * Same mechanism for a nullable Double, so update receives either a number or null.
	 */
	public inner class HistoryResetsBaselineState: StateFlow<Double?> {
		private val flow: MutableSharedFlow<Double?> = MutableSharedFlow<Double?>(replay = 1_000)
		override val replayCache: List<Double?>
		get() = listOf(impl.value)
		private val impl: MutableStateFlow<Double?> = MutableStateFlow(null)
		init {
			mainScope.apply {
				launch {
					flow.collect {
						val result = js.get("\$historyResetsBaseline")
						fun lam(v: Double?) {
							result.v8Invoke<Unit>("update", v)
						}
						lam(it)
						result.close()
					}
				}
				launch {
					impl.collect {
						println("$it")
					}
				}
			}
		}
		override val value: Double?
		get() = impl.value
		override suspend fun collect(collector: FlowCollector<Double?>): Nothing {
			impl.collect(collector)
		}
		suspend fun emit(value: Double?) {
			impl.emit(value)
			flow.emit(value)
		}
	}
	/**
	 * Declared before all and allFields because property initialisers run top to bottom. Placed
	 * after them, it would be captured as null.
	 */
	@Transient
	public val _historyResetsBaseline = HistoryResetsBaselineState()
	/**
	 * Maps each setting name to its flow. The casts to StateFlow<Any> are unchecked because of
	 * erasure, so value can still be null for the four nullable settings.
	 */
	override val all: Map<String, StateFlow<Any>> = mapOf(
		"development_disable_ads" to _development_disable_ads,
		"development_disable_interstitial_ads" to _development_disable_interstitial_ads,
		"lastSessionMigratedVersion" to (_lastSessionMigratedVersion as StateFlow<Any>),
		"lastSessionMigratedVersion2" to (_lastSessionMigratedVersion2 as StateFlow<Any>),
		"lastSessionMigratedVersion3" to (_lastSessionMigratedVersion3 as StateFlow<Any>),
		"historyResetsBaseline" to (_historyResetsBaseline as StateFlow<Any>),
	)
	override val allFields: Map<KProperty1<SettingsState, Any>, StateFlow<Any>> = mapOf(
		SettingsState::development_disable_ads to _development_disable_ads,
		SettingsState::development_disable_interstitial_ads to _development_disable_interstitial_ads,
		(SettingsState::lastSessionMigratedVersion as KProperty1<SettingsState, Any>) to (_lastSessionMigratedVersion as StateFlow<Any>),
		(SettingsState::lastSessionMigratedVersion2 as KProperty1<SettingsState, Any>) to (_lastSessionMigratedVersion2 as StateFlow<Any>),
		(SettingsState::lastSessionMigratedVersion3 as KProperty1<SettingsState, Any>) to (_lastSessionMigratedVersion3 as StateFlow<Any>),
		(SettingsState::historyResetsBaseline as KProperty1<SettingsState, Any>) to (_historyResetsBaseline as StateFlow<Any>),
	)
}
