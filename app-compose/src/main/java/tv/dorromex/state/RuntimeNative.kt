/*
 * Fills the runtime object wrapped around a V8 value with fixed app settings plus the device's OS
 * release, maker, model and locale, then runs scripts in the shared V8 runtime.
 */
package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.evaluate

class RuntimeNative(value: V8ValueObject) : Runtime(value), Runtime.Native
{
	init
	{
		debug = false
		platform = "android"
		version = "26.2"
		build = "860"
		device_version = android.os.Build.VERSION.RELEASE
		device_model = "${android.os.Build.MANUFACTURER}:${android.os.Build.MODEL}"
		languages = arrayOf(tv.dorromex.Application.context.resources.configuration.locale.language)
		// A null or empty locale country falls back to US.
		country = (tv.dorromex.Application.context.resources.configuration.locale.country?.takeUnless { it.isEmpty() }
			?: "US")
	}

	override fun evaluate(file_name: String, script: ByteArray, bundle: Boolean): V8Value
	{
		println("evaluate: $file_name")
		// The script's result is dropped and a V8 null is returned.
		js.v8Runtime.evaluate(file_name, script, bundle)
		return js.v8Runtime.createV8ValueNull()
	}
}
