/*
 * Token, username and id carried inside a HearoResponse.
 */
package live.hearo.Model;

public class HearoResponseData {
    public String token;
    public String username;
    public String id;
}
