package mirario;

import okhttp3.MediaType;

/** okhttp's MediaType under the app's name. */
public class HttpMediaType {
    final MediaType mediaType;

    private HttpMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public static HttpMediaType parse(String string) {
        return new HttpMediaType(MediaType.parse(string));
    }
}
