/*
 * Decodes a value passed in from JavaScript into a ReportIssueViewModel and stores it in the
 * navigation model's showing_report_issue_view. The script calls test with one V8 value. The
 * shared state's locked flag is raised, the branch matching the target class converts the value,
 * the result is assigned, and the flag is cleared. Decoding failures are logged rather than thrown
 * back to the script.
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
import kotlinx.serialization.serializer
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Implements IJavetAnonymous so that its annotated methods can be bound into V8. state supplies
 * the lock flag and model receives the decoded value.
 */
class ReportIssueStateBinding(private val state: ObservableState, private val model: NavigationViewModel): IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        //type is ReportIssueViewModel

        //Hold the state lock while the decoded value is applied
        state.locked.set(true)
        try {
            // The outer when tests a class fixed at compile time, so every call takes the same
            // branch. Any or Unit targets would store Unit.
            model.showing_report_issue_view = when(ReportIssueViewModel::class as KClass<*>) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> if(value.isNullOrUndefined())
                    // A JavaScript null or undefined clears the field without any decoding.
                    null
                else if(ReportIssueViewModel::class.java.superclass == ObservableState::class.java)
                    (ReportIssueViewModel::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also {
                        it.bridge(value as V8ValueObject)
                        println("Created instance $it")
                    }
                else when(ReportIssueViewModel::class as KClass<*>) {
                    String::class -> value.asString()
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> {
                        // Only object values are asked for a message property. For any other
                        // value, the message is its toString text.
                        val message = (value as? V8ValueObject).let { obj ->
                            if(obj == null)
                                null
                            else
                                obj.getString("message")
                        } ?: value.toString()
                        AppError(message)
                    }
                    else -> if(value.isNullOrUndefined())
                        null
                    else json.decodeFromString(json.serializersModule.serializer<ReportIssueViewModel?>(), (value as V8ValueObject).toJsonString())
                } as ReportIssueViewModel?
            } as ReportIssueViewModel?
        } catch(ex: Exception) {
            // Any Exception ends up here and leaves the field unchanged, including a failed cast
            // of the result to ReportIssueViewModel?.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${ReportIssueViewModel::class}" }
        }
        // This runs after both a successful decode and a caught exception, so the lock flag is
        // released in either case.
        state.locked.set(false)
    }
}
