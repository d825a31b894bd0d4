package mirario;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** An okhttp RequestBody, so Retrofit sends it as it is. */
public class HttpRequestBody extends RequestBody {
    private final RequestBody body;

    private HttpRequestBody(RequestBody body) {
        this.body = body;
    }

    public static HttpRequestBody create(HttpMediaType contentType, String content) {
        return new HttpRequestBody(RequestBody.create(contentType.mediaType, content));
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }
}
