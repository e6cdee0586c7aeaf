/*
 * Plain holder pairing an emoji name with its icon string.
 */
package live.hearo.Model;

public class Emoji {
    public String name;
    public String icon;
}
