/*
 * Builds an updateEvent request from a body that holds explicit nulls and reads back the JSON it
 * would send, without making the call.
 */
package live.hearo.network.retrofit;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import live.hearo.Utils.JSON;
import okio.Buffer;

/** A party update that clears the video must send the explicit nulls (NetworkEventPost.emptyUpdate). */
@RunWith(RobolectricTestRunner.class)
public class ServiceGeneratorTest {

    @Test
    public void eventUpdateKeepsExplicitNulls() throws Exception {
        // startedAt sits inside a nested object, so nulls must survive below the top level too.
        Object body = JSON.parse("{\"video\":null,\"url\":null,\"sync\":{\"startedAt\":null,\"paused\":null},\"private\":true}", Object.class);
        Buffer sent = new Buffer();
        ServiceGenerator.getApiService().updateEvent("E1", body).request().body().writeTo(sent);
        String json = sent.readUtf8();
        // The sent JSON is passed as the failure message so a failing run shows what went out.
        assertTrue(json, json.contains("\"video\":null"));
        assertTrue(json, json.contains("\"startedAt\":null"));
        assertTrue(json, json.contains("\"private\":true"));
    }
}
