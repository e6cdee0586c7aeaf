/*
 * Empty public class with no fields, constructors beyond the default, or methods.
 */
package live.hearo.App;

public class AppConfig {

}
