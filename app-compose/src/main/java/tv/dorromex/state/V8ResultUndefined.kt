package tv.dorromex.state

/**
 * Thrown when a JS store's get() gives null or undefined where the Kotlin side needs a value.
 */
class V8ResultUndefined : Exception("The JS value is undefined")
