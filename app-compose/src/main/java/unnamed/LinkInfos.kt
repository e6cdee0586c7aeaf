/*
 * Holds one detected link target with its start and end offsets.
 */
package unnamed

data class LinkInfos(val url: String, val start: Int, val end: Int)
