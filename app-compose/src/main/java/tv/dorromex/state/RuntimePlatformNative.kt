/*
 * Native side of the platform runtime wrapped around a V8 object, declaring six overrides for
 * screen timeout and device rotation.
 */
package tv.dorromex.state

import com.caoccao.javet.values.reference.V8ValueObject

class RuntimePlatformNative(value: V8ValueObject) : RuntimePlatform(value), RuntimePlatform.Native
{
	override fun disable_screen_timeout() { TODO("Not yet implemented") }
	override fun enable_screen_timeout() { TODO("Not yet implemented") }
	override fun device_lock_rotation_portrait() { TODO("Not yet implemented") }
	override fun device_unlock_rotation() { TODO("Not yet implemented") }
	override fun device_rotate_landscape() { TODO("Not yet implemented") }
	override fun device_rotate_portrait() { TODO("Not yet implemented") }
}
