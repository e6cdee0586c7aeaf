/*
 * Response envelope whose data part holds a token, username and id.
 */
package live.hearo.Model;

public class HearoResponse {
    public String message;
    public int status;
    public boolean success;
    public HearoResponseData data;
}
