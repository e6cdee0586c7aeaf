/*
 * Kinds of join, each paired with a lowercase snake_case string in value.
 */
package live.hearo.Utils

enum class JoinType(val value: String) {
    SHARE_LINK("sharing_link"),
    DEFAULT("default"),
    NONE("none"),
    CONTENT_PAGE("content_page"),
    JOIN_USER("join_user"),
    INVITE("invite"),
    RECONNECT("reconnect"),
}
