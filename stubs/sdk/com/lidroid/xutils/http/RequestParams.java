// Stand-in for xUtils' request parameters: headers, query string and form body parameters.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final StringBuilder query = new StringBuilder();
    private final StringBuilder body = new StringBuilder();

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addQueryStringParameter(String name, String value) {
        append(query, name, value);
    }

    public void addBodyParameter(String name, String value) {
        append(body, name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The encoded query string ("a=1&b=2"), empty when there is none. */
    public String getQueryString() {
        return query.toString();
    }

    /** The form-encoded body, empty when there is none. */
    public String getBody() {
        return body.toString();
    }

    private static void append(StringBuilder sb, String name, String value) {
        try {
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
                    .append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
