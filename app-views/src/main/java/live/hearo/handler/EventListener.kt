/*
 * Single-method callback for events whose untyped, nullable payload each receiver must interpret.
 */
package live.hearo.handler

interface EventListener{
    fun onEvent(data:Any?)
}
