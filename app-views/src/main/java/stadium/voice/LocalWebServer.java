package stadium.voice;

import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class LocalWebServer extends NanoHTTPD
{
	Extractors extractors;

	public LocalWebServer(Extractors extractors) throws IOException
	{
		super("127.0.0.1", 8080);
		this.extractors = extractors;
		// Starts listening inside the constructor with a 5000 ms socket read timeout and
		// non-daemon threads, so no separate start call is needed; a bind failure surfaces as the
		// IOException.
		start(5000, false);
		Log.d("EXTRACTORS", "Started local server @ " + getHostname());
	}

	public void setExtractors(Extractors e)
	{
		this.extractors = e;
	}

	@Override
	public void stop()
	{
		super.stop();
	}

	@Override
	public Response serve(IHTTPSession session)
	{
		try
		{
			String method = session.getMethod().toString();
			String url = session.getUri();
			// The referer sent on is always this server's own address from address(), not any
			// header from the client.
			String referer = address();

			String contentLengthValue = session.getHeaders().get("content-length");
			String body = null;
			if (contentLengthValue != null)
			{
				// A non-numeric header makes parseInt throw, which the catch below turns into a
				// 500.
				int contentLength = Integer.parseInt(contentLengthValue);
				if (contentLength < 0)
				{
					throw new Exception("Invalid content-length: " + contentLengthValue);
				}
				// Grow the body only as data actually arrives
				ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				// A single read may return fewer bytes than requested
				int remaining = contentLength;
				while (remaining > 0)
				{
					// Each read asks for at most the smaller of 8192 and what is left; for
					// content-length 10000 the reads request up to 8192, then up to 1808.
					int read = session.getInputStream().read(chunk, 0, Math.min(chunk.length, remaining));
					// If the stream ends early, the body keeps only the bytes received so far.
					if (read < 0)
					{
						break;
					}
					bodyStream.write(chunk, 0, read);
					remaining -= read;
				}
				// Without a content-length header body stays null; with content-length 0 the empty
				// array is still encoded.
				body = B64.encodeBytes(bodyStream.toByteArray());
			}
			AtomicReference<String> responseJson = new AtomicReference<String>();

			// Reading the field once keeps the null check and the call on the same object even if
			// setExtractors runs meanwhile.
			Extractors extractors = this.extractors;
			if (extractors == null)
			{
				throw new Exception("Extractors are not loaded");
			}

			extractors.localServerRequest(referer, method, url, body, session.getHeaders(), 
				(result) -> {
					// Setting and notifying under the same lock the waiter holds means a result
					// delivered before wait() is still seen by the loop check.
					synchronized (responseJson) {
						responseJson.set(result);
						responseJson.notify();
					}
				});

			// Block until the extractor callback delivers its result
			synchronized (responseJson)
			{
				// The loop re-checks after each wakeup, so a spurious wakeup does not move on with
				// a null result.
				while (responseJson.get() == null)
				{
					responseJson.wait();
				}
			}

			JSONObject response = new JSONObject(responseJson.get());

			if (!response.getBoolean("success"))
			{
				throw new Exception(response.getString("message"));
			}

			JSONObject successResponse = response.getJSONObject("data");

			// Status.lookup returns null for a code NanoHTTPD's Status enum does not list, such as
			// 299.
			Status responseStatus = Status.lookup(successResponse.getInt("status"));
			if (responseStatus == null)
			{
				throw new Exception("Invalid status in LocalWebServer response: " + successResponse.getInt("status"));
			}
			Response response_;

			if (successResponse.has("text"))
			{
				response_ = newFixedLengthResponse(responseStatus, null, successResponse.getString("text"));
			}
			else if (successResponse.has("buffer_b64"))
			{
				byte[] buffer = B64.decode(successResponse.getString("buffer_b64"));

				response_ = newFixedLengthResponse(responseStatus, null, new ByteArrayInputStream(buffer), buffer.length);
			}
			else
			{
				// With neither text nor buffer_b64, the response carries only the status and any
				// headers.
				response_ = newFixedLengthResponse(responseStatus, null, null);
			}

			
			JSONObject headersObject = successResponse.optJSONObject("headers");

			if (headersObject != null)
			{
				Iterator<String> it = headersObject.keys();
				while (it.hasNext())
				{
					String header = it.next();
					response_.addHeader(header, headersObject.getString(header));
				}
			}

			return response_;
		}
		catch (Exception e)
		{
			// Parse errors, a failed reply or a bad status all end here as a 500 whose body is the
			// exception message.
			return newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.getLocalizedMessage());
		}
	}

	/**
	 * Uses the same port as the constructor but the name localhost instead of 127.0.0.1.
	 */
	public String address()
	{
		return "http://localhost:8080";
	}
}
