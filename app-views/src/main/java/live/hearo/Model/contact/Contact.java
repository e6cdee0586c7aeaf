/*
 * Plain holder that pairs a contact's name with its number string.
 */
package live.hearo.Model.contact;

public class Contact {
    public String name, number;
}
