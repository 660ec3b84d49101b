/*
 * Contract for a pluggable request layer. buildRequest turns a URL, method, headers and body into
 * a RequestSpec holding the headers, body and path to send. sendRequest receives the executed
 * OkHttp response with that path and returns the response the caller should read.
 */
package app.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public interface NetworkApi {

    /**
     * Plain holder with no checks; each field is whatever the constructor was given, null
     * included.
     */
    class RequestSpec {
        private Map<String, String> headers;
        private String body;
        private String path;

        public RequestSpec(Map<String, String> headers, String body, String path) {
            this.headers = headers;
            this.body = body;
            this.path = path;
        }

        public String getBody() {
            return body;
        }

        public String getPath() {
            return path;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    Response sendRequest(Response response, String path) throws IOException;

    RequestSpec buildRequest(String url, String method, Map<String, String> headers, String body);
}
