/*
 * Mirrors a script-side player control bar into Compose state: seven boolean flags and a nested
 * PlayerScrubViewModel sit in mutableStateOf fields that the UI reads through read-only
 * properties. bind wires each one by handing a Javet-bound callback to the sink method of the
 * matching $-prefixed holder on the bridged script object, so updates flow from the script into
 * the Compose fields. Only controls can also be written from Kotlin; its setter first sends the
 * value to the holder's update method unless the state is locked, then stores it locally. The four
 * action methods call same-named script functions and hand back the raw V8 result, and both
 * constructors route the script object through bridge from ObservableState.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import kotlin.text.Charsets
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass
import com.caoccao.javet.annotations.V8Function






/**
 * ObservableState supplies js, locked and bridge, which every member below relies on. Property
 * initializers run at the start of each secondary constructor, so all eight state fields hold
 * their defaults before either constructor body calls into bridge or CoreRuntime.
 */
open class PlayerControlsViewModel: ObservableState {
    /**
     * Wraps a script object that already exists by passing it, possibly null, straight to bridge.
     * Nothing here checks the argument, so bind and the action methods work with whatever js ends
     * up holding.
     */
    constructor(value: V8ValueObject?) {
        bridge(value)
    }
    /**
     * Lets CoreRuntime create the script object, keyed by the simple name of the runtime class, so
     * an instance of a subclass is requested under the subclass's own name rather than
     * PlayerControlsViewModel. Until construct_observable runs the lambda, bridge has not been
     * called for this instance.
     */
    constructor() {
        CoreRuntime.construct_observable(this::class.java.simpleName) { js ->
            bridge(js)
        }
    }

    /**
     * Reads go to the Compose state field, so a composable that reads controls is recomposed
     * whether the new value came from this setter or from the script through the $controls
     * callback.
     */
    var controls: Boolean
        get() { return _controls }
        /**
         * Steps run in a fixed order: the script update happens first and _controls is written
         * last, so if the holder lookup, the cast or the script's update throws, the local value
         * stays as it was. When locked holds true the script is skipped and only the local field
         * changes; for example, setting false while locked leaves the script side at its old
         * value. locked.get()!! throws NullPointerException if the lock holds null.
         */
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // Forward the new value to the JS observable unless the state is locked
            if (!locked.get()!!) {
                // Fetches the holder stored under "$controls", the same key bind uses to register
                // the callback. A value that is not an object makes the cast on the next line
                // throw ClassCastException before any update is sent.
                val value: V8Value = js.get("\$controls")
                val o = value as V8ValueObject
                // Argument values are created in the holder's own runtime so that they can be
                // passed back to its update method.
                val v8Runtime: V8Runtime = o.v8Runtime
                // Convert the value to its JS form
                val arg: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else when (Boolean::class) {
                    // Boolean::class.javaObjectType is java.lang.Boolean, whose superclass is
                    // Object, so the ObservableState test above is false and this when chooses by
                    // class. For this Boolean property it takes the createV8ValueBoolean branch,
                    // which turns true into a script true.
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> v as V8Value
                    V8ValueObject::class -> v as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(v as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(v)
                    Int::class -> v8Runtime.createV8ValueInteger(v as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(v as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((v as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(v))!!
                }
                // Calls update on the holder with the converted value. A script error surfaces as
                // a JavetException and stops the setter before _controls is written.
                val result: V8Value = o.invoke("update", arg)
                // Map the JS result back to the Kotlin result type
                when (Unit::class) {
                    // The result type is Unit, so this when settles on the Unit branch. The
                    // script's return value is not inspected; it is only closed below.
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (result.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(result as V8ValueObject)
                            println("Created instance $instance")
                            instance as Unit
                        } else when (Unit::class) {
                            String::class -> result.asString() as Unit
                            Boolean::class -> result.asBoolean() as Unit
                            Int::class -> result.asInt() as Unit
                            Double::class -> result.asDouble() as Unit
                            Float::class -> (result as V8ValueDouble).value.toFloat() as Unit
                            // Tries a script string first, then an ArrayBuffer, then a typed
                            // array. A string becomes its UTF-8 bytes, so "hé" yields the three
                            // bytes 68 C3 A9.
                            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                            V8ValueObject::class -> (result as V8ValueObject) as Unit
                            V8Value::class -> result as Unit
                            // Builds an AppError from the result's message property when the
                            // result is an object, and otherwise from its toString text.
                            AppError::class -> AppError(
                                (result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
                            else -> {
                                if (result.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                // Any other result type is decoded from the object's JSON text
                                // with the shared json instance from tv.dorromex.runtime.util.
                                json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
                // Releases the update result and the holder handle taken above; neither is used
                // after this point.
                result.close()
                o.close()
            }
            // Runs whether or not the state is locked, so Kotlin readers of controls always see
            // the value just set.
            _controls = v
        }
    /**
     * show_play and the flags below have no setter. Their private fields are written only by the
     * callbacks that bind registers, so from Kotlin they change only when the script calls those
     * callbacks.
     */
    val show_play: Boolean
        get() { return _show_play }
    /**
     * Each getter reads its mutableStateOf field, so reads made inside composition are tracked;
     * for example, a composable reading show_pause recomposes when the script flips _show_pause.
     */
    val show_pause: Boolean get() = _show_pause
    val show_foward_backward: Boolean get() = _show_foward_backward
    val show_buttons: Boolean get() = _show_buttons
    val next: Boolean get() = _next
    val playlist: Boolean get() = _playlist
    /**
     * _scrub_view is never reassigned, so this getter keeps returning the instance made by its
     * initializer. The scrub_view callback in bind re-bridges that instance instead of replacing
     * it.
     */
    val scrub_view: PlayerScrubViewModel get() = _scrub_view

// Calls the matching JavaScript actions on the bridged object and converts the
// returned value to the return type of the function.

    /**
     * Runs the JavaScript play_action on the bridged object. js must hold a V8ValueObject, or
     * the cast throws ClassCastException before the call is made.
     */
    fun play_action(): V8Value {
    // Looks up and calls play_action on the bridged object. The script's side effects have already
    // happened by the time the result is checked below.
    val _result = (js as V8ValueObject).invoke<V8Value>("play_action", *emptyArray<V8Value>())
    var _converted: Any? = Unit
    // The target type is fixed to V8Value. The if below is therefore entered, the superclass test
    // fails, and the when settles on its V8Value branch, returning the script result itself.
    val _returnTypeClass: kotlin.reflect.KClass<*> = V8Value::class
    if (_returnTypeClass != Any::class && _returnTypeClass != Unit::class) {
        // Rejects both null and undefined. A script action that ends with return null, or that
        // returns nothing at all, makes play_action throw NullPointerException with the message
        // below.
        if (_result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        if (_returnTypeClass.java.superclass == ObservableState::class.java) {
            // For a target type whose direct superclass is ObservableState, a fresh instance is
            // made through its constructor taking V8ValueObject, passing null, and is then bridged
            // to the result. Only the direct superclass is compared, so a class two levels below
            // ObservableState does not take this path. getDeclaredConstructor throws
            // NoSuchMethodException when no such constructor exists.
            val constructor = _returnTypeClass.java.getDeclaredConstructor(V8ValueObject::class.java)
            val _state = constructor.newInstance(null) as ObservableState
            _state.bridge(_result as V8ValueObject)
            // Logs each wrapper built this way to standard output through println.
            println("Created instance $_state")
            _converted = _state
        } else {
            when (_returnTypeClass) {
                String::class -> _converted = run { _result.asString() }
                Boolean::class -> _converted = run { _result.asBoolean() }
                Int::class -> _converted = run { _result.asInt() }
                Double::class -> _converted = run { _result.asDouble() }
                Float::class -> _converted = run { (_result as V8ValueDouble).value.toFloat() }
                // The three shapes are tried in order; a result of any other shape leaves
                // _converted null.
                ByteArray::class -> _converted = (_result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (_result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (_result as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> _converted = run { _result as V8ValueObject }
                V8Value::class -> _converted = run { _result }
                AppError::class -> {
                    // Uses the JavaScript error message when there is one
                    val msg = (_result as? V8ValueObject)?.getString("message") ?: _result.toString()
                    _converted = AppError(msg)
                }
                else -> {
                    // toJsonString is called on the object form, so this branch expects an object
                    // result, whose JSON text goes to the shared json decoder.
                    val jsonStr = (_result as V8ValueObject).toJsonString()
                    _converted = json.decodeFromString<V8Value>(jsonStr)
                }
            }
        }
    }
    // The cast returns what the chosen branch produced. For the V8Value target that is the
    // original script handle, which this method does not close, so its lifetime is left to the
    // caller.
    @Suppress("UNCHECKED_CAST")
    return _converted as V8Value
    }

    /**
     * Mirrors play_action step for step but calls pause_action. The same null, undefined and cast
     * rules apply, and the returned handle is the live script result.
     */
    fun pause_action(): V8Value {
    // Spreading an empty array passes no arguments, so the script function sees an arguments list
    // of length zero.
    val _result = (js as V8ValueObject).invoke<V8Value>("pause_action", *emptyArray<V8Value>())
    // _converted starts as Unit and is replaced only inside the if; with V8Value as the target,
    // the if is always entered.
    var _converted: Any? = Unit
    val _returnTypeClass: kotlin.reflect.KClass<*> = V8Value::class
    if (_returnTypeClass != Any::class && _returnTypeClass != Unit::class) {
        if (_result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        if (_returnTypeClass.java.superclass == ObservableState::class.java) {
            val constructor = _returnTypeClass.java.getDeclaredConstructor(V8ValueObject::class.java)
            val _state = constructor.newInstance(null) as ObservableState
            _state.bridge(_result as V8ValueObject)
            println("Created instance $_state")
            _converted = _state
        } else {
            // The when compares KClass objects by equality, so exactly one branch matches a given
            // target type, with else catching the rest.
            when (_returnTypeClass) {
                String::class -> _converted = run { _result.asString() }
                Boolean::class -> _converted = run { _result.asBoolean() }
                Int::class -> _converted = run { _result.asInt() }
                Double::class -> _converted = run { _result.asDouble() }
                Float::class -> _converted = run { (_result as V8ValueDouble).value.toFloat() }
                ByteArray::class -> _converted = (_result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (_result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (_result as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> _converted = run { _result as V8ValueObject }
                V8Value::class -> _converted = run { _result }
                // When the result is not an object there is no message to read, so the AppError
                // text comes from the result's toString.
                AppError::class -> {
                    // Uses the JavaScript error message when there is one
                    val msg = (_result as? V8ValueObject)?.getString("message") ?: _result.toString()
                    _converted = AppError(msg)
                }
                else -> {
                    val jsonStr = (_result as V8ValueObject).toJsonString()
                    _converted = json.decodeFromString<V8Value>(jsonStr)
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    return _converted as V8Value
    }

    /**
     * Calls next_action under the same null, undefined and V8Value rules as play_action; these
     * three action methods differ only in the script function name they pass to invoke.
     */
    fun next_action(): V8Value {
    val _result = (js as V8ValueObject).invoke<V8Value>("next_action", *emptyArray<V8Value>())
    var _converted: Any? = Unit
    val _returnTypeClass: kotlin.reflect.KClass<*> = V8Value::class
    if (_returnTypeClass != Any::class && _returnTypeClass != Unit::class) {
        if (_result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        if (_returnTypeClass.java.superclass == ObservableState::class.java) {
            val constructor = _returnTypeClass.java.getDeclaredConstructor(V8ValueObject::class.java)
            val _state = constructor.newInstance(null) as ObservableState
            _state.bridge(_result as V8ValueObject)
            println("Created instance $_state")
            _converted = _state
        } else {
            when (_returnTypeClass) {
                String::class -> _converted = run { _result.asString() }
                Boolean::class -> _converted = run { _result.asBoolean() }
                Int::class -> _converted = run { _result.asInt() }
                Double::class -> _converted = run { _result.asDouble() }
                Float::class -> _converted = run { (_result as V8ValueDouble).value.toFloat() }
                ByteArray::class -> _converted = (_result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (_result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (_result as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> _converted = run { _result as V8ValueObject }
                V8Value::class -> _converted = run { _result }
                AppError::class -> {
                    // Uses the JavaScript error message when there is one
                    val msg = (_result as? V8ValueObject)?.getString("message") ?: _result.toString()
                    _converted = AppError(msg)
                }
                else -> {
                    // An object result such as {"a":1} reaches the decoder as the text {"a":1}.
                    val jsonStr = (_result as V8ValueObject).toJsonString()
                    _converted = json.decodeFromString<V8Value>(jsonStr)
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    return _converted as V8Value
    }

  /**
   * Reaches the same result as the other actions by using early returns instead of a _converted
   * variable. For the V8Value target it skips the Any and Unit return, passes the null check,
   * skips the ObservableState test and returns the script value itself from the V8Value branch.
   */
  fun playlist_action(): V8Value {
    val member: V8Value = (js as V8ValueObject).invoke("playlist_action", *emptyArray<V8Value>())
    // Converts the JS result into the declared return type.
    val type: KClass<*> = V8Value::class
    // Any and Unit targets return at once, without looking at the script result.
    if (type == Any::class || type == Unit::class) {
      return Unit as V8Value
    }
    // Runs before any branch, so a null or undefined result throws even for the ByteArray and
    // AppError cases below.
    if (member.isNullOrUndefined) {
      throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
    }
    // Unlike the other actions, this test names V8Value directly rather than the type variable.
    // V8Value does not extend ObservableState, so execution continues to the when.
    if (V8Value::class.java.superclass == ObservableState::class.java) {
      val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
        .newInstance(*arrayOf<Any?>(null)) as ObservableState
      state.bridge(member as V8ValueObject)
      println("Created instance $state")
      return state as V8Value
    }
    return when (type) {
      String::class -> member.asString() as V8Value
      Boolean::class -> member.asBoolean() as V8Value
      Int::class -> member.asInt() as V8Value
      Double::class -> member.asDouble() as V8Value
      Float::class -> (member as V8ValueDouble).value.toDouble().toFloat() as V8Value
      ByteArray::class -> {
        // Unlike the other actions, a result that matches none of the three byte shapes throws
        // NullPointerException here instead of yielding null.
        val bytes = (member as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
          ?: (member as? V8ValueArrayBuffer)?.toBytes()
          ?: (member as? V8ValueTypedArray)?.toBytes()
        (bytes ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")) as V8Value
      }
      V8ValueObject::class -> member as V8ValueObject
      V8Value::class -> member
      AppError::class -> AppError((member as? V8ValueObject)?.getString("message") ?: member.toString()) as V8Value
      else -> {
        if (member.isNullOrUndefined) {
          throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        // The JSON text is non-null asserted, so a null text throws before decoding starts.
        val text = (member as V8ValueObject).toJsonString()!!
        json.decodeFromString<V8Value>(text)
      }
    }
  }

// Control-bar state of the player. Each flag is held as observable state, and bind() hands a
// callback for every flag and for the scrub view to the matching "sink" on the script side.

    private var _controls by mutableStateOf(true)
    /**
     * These are the defaults the UI sees before the script pushes anything: controls and
     * show_buttons start true, while show_play, show_pause, show_foward_backward, next and
     * playlist start false.
     */
    private var _show_play by mutableStateOf(false)
    private var _show_pause by mutableStateOf(false)
    private var _show_foward_backward by mutableStateOf(false)
    private var _show_buttons by mutableStateOf(true)
    private var _next by mutableStateOf(false)
    private var _playlist by mutableStateOf(false)
    /**
     * Built once from a null script object. bind later bridges this same instance to whatever
     * object the script passes to the scrub_view callback.
     */
    private var _scrub_view by mutableStateOf(PlayerScrubViewModel(null))

    /**
     * Registers one callback per flag in a fixed order, controls first and scrub_view last. If a
     * lookup or a sink throws, the blocks after it do not run, and those flags keep their
     * defaults. Every lookup goes through js, so js must already hold the bridged object when bind
     * runs.
     */
    @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    override fun bind(value: V8ValueObject) {
        // Each block binds a callback object, converts its "test" member to a script value,
        // passes it to the sink and converts the sink's result back to Unit.

        // controls: (Boolean)
        run {
            // Holder object whose test method becomes script-callable through @V8Function. It
            // writes _controls directly, so a script call with false sets the field without
            // passing through the controls setter, and no update is echoed back to the script.
            val binder = object {
                @V8Function
                fun test(newValue: Boolean) {
                    // Assigning the delegated field goes through the mutableStateOf setter, which
                    // is what notifies Compose readers.
                    _controls = newValue
                }
            }
            // Creates a new empty script object, cloned, to carry the bound test method; the
            // binder's methods go onto this object rather than onto js.
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            // Javet's bind scans binder for @V8Function methods and defines each one as a callable
            // property of clone, so clone.test becomes a script function backed by binder.test.
            clone.bind(binder)

            // The !! turns a null lookup of "$controls" into NullPointerException. The callback
            // passed on is a clone of clone.test, a separate handle from the one clone keeps.
            val f1 = js.get<V8ValueObject>("\$controls")!!.let { sym ->
                val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                val v8Runtime = sym.v8Runtime
                val argumentClass: KClass<*> = V8ValueObject::class
                // argumentClass is V8ValueObject and test was just read from a bound object, so
                // the V8ValueObject branch runs and the function goes to sink unchanged; only a
                // null test would send script null instead.
                val v8Value: V8Value = if (test == null) {
                    v8Runtime.createV8ValueNull()
                } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                    (test as ObservableState).js
                } else when (argumentClass) {
                    // These primitive branches convert Kotlin values such as a String or an Int
                    // into script values; for the function object passed here, the class-based
                    // choice above has already picked the V8ValueObject branch.
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> test
                    V8ValueObject::class -> test as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(test as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                }
                // Hands the function to the holder's sink once, at bind time. After that, each
                // script call of the function with a boolean runs binder.test; a call with true,
                // for example, makes _controls true and recomposes readers of controls.
                sym.invoke<V8Value>(
                    "sink",
                    v8Value
                )
            }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                // resultClass is Unit, so the Unit branch runs and whatever sink returns is
                // discarded; the closing as Unit only fixes the expression's type.
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }

        // show_play: (Boolean)
        run {
            // _show_play backs the read-only show_play. This binder is the only code that writes
            // it after construction, which is how it leaves its false default.
            val binder = object {
                @V8Function
                fun test(newValue: Boolean) {
                    _show_play = newValue
                }
            }
            // Each block makes its own object for the binder, so the eight test methods live on
            // eight separate objects and do not overwrite one another.
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            clone.bind(binder)

            // The holder key is "$" followed by the property name, here "$show_play"; the script
            // must provide an object with a sink method under that key.
            val f1 = js.get<V8ValueObject>("\$show_play")!!.let { sym ->
                val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                val v8Runtime = sym.v8Runtime
                val argumentClass: KClass<*> = V8ValueObject::class
                val v8Value: V8Value = if (test == null) {
                    v8Runtime.createV8ValueNull()
                } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                    (test as ObservableState).js
                } else when (argumentClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> test
                    V8ValueObject::class -> test as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(test as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                }
                // This invoke happens once. Later show_play values arrive through the callback,
                // not through this call.
                sym.invoke<V8Value>(
                    "sink",
                    v8Value
                )
            }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }

        // show_pause: (Boolean)
        run {
            // test takes a Kotlin Boolean, so Javet converts the script argument before
            // _show_pause is written; the field starts false.
            val binder = object {
                @V8Function
                fun test(newValue: Boolean) {
                    _show_pause = newValue
                }
            }
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            clone.bind(binder)

            // Looks up the "$show_pause" holder. The callback handed over is the clone of this
            // block's own test, not the one from an earlier block.
            val f1 = js.get<V8ValueObject>("\$show_pause")!!.let { sym ->
                val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                val v8Runtime = sym.v8Runtime
                val argumentClass: KClass<*> = V8ValueObject::class
                val v8Value: V8Value = if (test == null) {
                    v8Runtime.createV8ValueNull()
                } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                    (test as ObservableState).js
                } else when (argumentClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> test
                    V8ValueObject::class -> test as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(test as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                }
                sym.invoke<V8Value>(
                    "sink",
                    v8Value
                )
            }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }

        // show_foward_backward: (Boolean)
        run {
            // Writes _show_foward_backward. The key used below is built from the property name
            // exactly as spelled, so the script side must register a holder under the same
            // $show_foward_backward key.
            val binder = object {
                @V8Function
                fun test(newValue: Boolean) {
                    _show_foward_backward = newValue
                }
            }
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            clone.bind(binder)

            val f1 =
                js.get<V8ValueObject>("\$show_foward_backward")!!.let { sym ->
                    val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                    val v8Runtime = sym.v8Runtime
                    val argumentClass: KClass<*> = V8ValueObject::class
                    val v8Value: V8Value = if (test == null) {
                        v8Runtime.createV8ValueNull()
                    } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                        (test as ObservableState).js
                    } else when (argumentClass) {
                        Unit::class -> v8Runtime.createV8ValueUndefined()
                        V8Value::class -> test
                        V8ValueObject::class -> test as V8ValueObject
                        String::class -> v8Runtime.createV8ValueString(test as String)
                        Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                        Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                        Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                        Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                        else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                            .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                    }
                    sym.invoke<V8Value>(
                        "sink",
                        v8Value
                    )
                }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }

        // show_buttons: (Boolean)
        run {
            // show_buttons starts true, so it reads true until the script calls this callback with
            // false.
            val binder = object {
                @V8Function
                fun test(newValue: Boolean) {
                    _show_buttons = newValue
                }
            }
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            clone.bind(binder)

            val f1 = js.get<V8ValueObject>("\$show_buttons")!!.let { sym ->
                val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                val v8Runtime = sym.v8Runtime
                val argumentClass: KClass<*> = V8ValueObject::class
                val v8Value: V8Value = if (test == null) {
                    v8Runtime.createV8ValueNull()
                } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                    (test as ObservableState).js
                } else when (argumentClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> test
                    V8ValueObject::class -> test as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(test as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                }
                sym.invoke<V8Value>(
                    "sink",
                    v8Value
                )
            }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }

        // next: (Boolean)
        run {
            // _next backs the next flag. It is separate from next_action, which calls into the
            // script in the other direction.
            val binder = object {
                @V8Function
                fun test(newValue: Boolean) {
                    _next = newValue
                }
            }
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            clone.bind(binder)

            val f1 = js.get<V8ValueObject>("\$next")!!.let { sym ->
                val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                val v8Runtime = sym.v8Runtime
                val argumentClass: KClass<*> = V8ValueObject::class
                val v8Value: V8Value = if (test == null) {
                    v8Runtime.createV8ValueNull()
                } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                    (test as ObservableState).js
                } else when (argumentClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> test
                    V8ValueObject::class -> test as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(test as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                }
                sym.invoke<V8Value>(
                    "sink",
                    v8Value
                )
            }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }

        // playlist: (Boolean)
        run {
            // _playlist backs the playlist flag. It is distinct from playlist_action, which runs a
            // script function rather than receiving a value from the script.
            val binder = object {
                @V8Function
                fun test(newValue: Boolean) {
                    _playlist = newValue
                }
            }
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            clone.bind(binder)

            val f1 = js.get<V8ValueObject>("\$playlist")!!.let { sym ->
                val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                val v8Runtime = sym.v8Runtime
                val argumentClass: KClass<*> = V8ValueObject::class
                val v8Value: V8Value = if (test == null) {
                    v8Runtime.createV8ValueNull()
                } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                    (test as ObservableState).js
                } else when (argumentClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> test
                    V8ValueObject::class -> test as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(test as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                }
                sym.invoke<V8Value>(
                    "sink",
                    v8Value
                )
            }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }

        // scrub_view: (PlayerScrubViewModel)
        run {
            // Captures the current _scrub_view once. Because that field is never reassigned, this
            // is also the instance that the scrub_view getter returns.
            val child: ObservableState = scrub_view
            val binder = object {
                @V8Function
                fun test(newValue: V8ValueObject) {
                    // The callback takes the raw script object and re-bridges the child to it, so
                    // the nested model follows the object the script sent last while the parent
                    // keeps the same child instance.
                    child.bridge(newValue)
                }
            }
            val clone = (js.v8Runtime.createV8ValueObject().toClone() as V8ValueObject)

            clone.bind(binder)

            // "$scrub_view" holds the sink for the nested model. The callback is handed over the
            // same way as for the boolean flags, even though its parameter is an object rather
            // than a boolean.
            val f1 = js.get<V8ValueObject>("\$scrub_view")!!.let { sym ->
                val test = clone.get<V8ValueObject>("test").toClone<V8Value>()
                val v8Runtime = sym.v8Runtime
                val argumentClass: KClass<*> = V8ValueObject::class
                val v8Value: V8Value = if (test == null) {
                    v8Runtime.createV8ValueNull()
                } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
                    (test as ObservableState).js
                } else when (argumentClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> test
                    V8ValueObject::class -> test as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(test as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(test as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(test as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(test as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((test as Float).toDouble())
                    else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(test as V8ValueObject))!!
                }
                sym.invoke<V8Value>(
                    "sink",
                    v8Value
                )
            }
            f1.let { it ->
                val resultClass: KClass<*> = Unit::class
                when (resultClass) {
                    Any::class -> Unit

                    Unit::class -> Unit

                    else -> if (it.isNullOrUndefined())
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    else if (Unit::class.java.superclass == ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(null) as ObservableState).apply {
                        bridge(it as V8ValueObject)
                        println("Created instance $this")
                    }
                    else when (resultClass) {
                        String::class -> (it as V8Value).asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> (it as V8Value).asBoolean()
                        Int::class -> (it as V8Value).asInt()
                        Double::class -> (it as V8Value).asDouble()
                        Float::class -> ((it as V8ValueDouble).value as Number).toFloat()
                        ByteArray::class -> {
                            (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)
                                ?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        V8ValueObject::class -> it as V8ValueObject
                        V8Value::class -> it
                        AppError::class -> AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                        else -> if (it.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>(
                            (it as V8ValueObject).toJsonString()!!
                        )

                    }
                } as Unit
            }
        }
    }
}
