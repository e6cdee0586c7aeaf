package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import java.lang.reflect.InvocationTargetException

import kotlin.reflect.KClass
import kotlin.text.Charsets

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class Runtime : ObservableState() {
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

}
