package com.evrovan.upd.alex.httprequest.c;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** Request parameters (sent in the query or as a form), or a prepared body instead of them. */
public class HttpParams2 {
    private final HashMap<String, String> params = new HashMap<>();
    private HttpBody body;

    public void putAll(Map<String, String> all) { if (all != null) params.putAll(all); }

    public HashMap<String, String> getParams() { return params; }

    public void setBody(HttpBody body) { this.body = body; }

    public boolean hasBody() { return body != null; }

    public HttpBody getBody() { return body; }

    /** url with the parameters added to its query, URL-encoded as UTF-8. */
    public String appendTo(String url) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getKey().isEmpty()) continue;
                String v = e.getValue() == null ? "" : e.getValue();
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
