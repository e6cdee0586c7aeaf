/*
 * Empty final class with no members, fields or methods, holding no state.
 */
package live.hearo.App;

public final class HearoApp_ComponentTreeDeps {
}
