package mirario;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/** An okhttp ResponseBody, read in full before it is handed on (ApiClient converts to it). */
public class HttpResponseBody extends ResponseBody {
    private final ResponseBody body;

    HttpResponseBody(ResponseBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        return body.source();
    }
}
