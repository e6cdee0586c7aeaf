/*
 * Performs a blocking HTTPS request with a JSON Accept header and the given Authorization value,
 * and returns the response body as one string, or null on any failure. DELETE and GET connect
 * directly. POST and PUT write mPostJson as the body when it is set, and otherwise just connect.
 */
package live.hearo.network;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkClass {

	/**
	 * Request body for POST and PUT. It starts null from the constructor, and while it is null no
	 * body is written.
	 */
	private String mPostJson;
	
	public NetworkClass() {
		mPostJson = null;
	}
	
	public String makeNetworkCall(String stringUrl, String requestMethod, String authToken) {
		
		HttpsURLConnection connection = null;
		URL url = null;
		BufferedReader reader = null;
		StringBuilder stringBuilder = null;
		String line = null;
		
		try {
			url = new URL(stringUrl);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestProperty("Accept", "application/json");
			// authToken is used as the whole header value; no scheme prefix is added here.
			connection.setRequestProperty("Authorization", authToken);
			connection.setRequestMethod(requestMethod);
			
			// Any other method string skips the explicit connect, because getInputStream below
			// opens the connection anyway.
			if(requestMethod.equals("DELETE") || requestMethod.equals("GET"))
				connection.connect();
			else if(requestMethod.equals("POST") || requestMethod.equals("PUT")) {
				

				if(mPostJson != null) {
					OutputStream outputStream = null;
					outputStream = connection.getOutputStream();
				
				if(outputStream != null) {
					DataOutputStream outPutdata = new DataOutputStream(outputStream);

					// writeBytes emits one byte per char, keeping only its low eight bits.
					outPutdata.writeBytes(mPostJson);
					outPutdata.flush();
					outPutdata.close();
				}
				} else {
					connection.connect();
				}
			}
			
			InputStream inputStream = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inputStream));
			stringBuilder = new StringBuilder();
				
	        // Each line gets a trailing '\r' in place of its stripped terminator, so "a\nb" comes
	        // back as "a\rb\r".
	        while ((line = reader.readLine()) != null)
	        	stringBuilder.append(line).append('\r');
	        	// Despite its indentation, this runs once after the loop. The finally block closes
	        	// the reader again, which BufferedReader ignores.
	        	reader.close();
			return stringBuilder.toString();
	        
			
	        
		} catch (Exception e) {
		} finally {
			// Runs after the return value is built, so the body is fully read before the
			// disconnect.
			if(reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if(connection != null)
				connection.disconnect();
		}
		
		// Reached only after a swallowed exception, such as a malformed URL, a non-HTTPS URL
		// failing the cast, or an error status making getInputStream throw.
		return null;
		
	}
}
