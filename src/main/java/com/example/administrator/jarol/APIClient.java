/*
 * Sends one HTTP request per execute call and returns its status code and body as strings. Params
 * and headers collect in the instance through addParam and addHeader; one of the executeX methods
 * then picks the verb and hands off to execute, which encodes the params, sets the headers, reads
 * the whole response and disconnects. The constructor swaps the host at most once, so the target
 * is fixed once the object exists. Params and headers are never cleared, so calling an execute
 * method again resends them.
 */
package com.example.administrator.jarol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP client of the cloud API. GET and DELETE send the params in the query string, POST and PUT in the
 * body (JSON when the content-type header says so, else form-encoded). The server's host is the system
 * property app.server; without it the host in the url is used.
 */
public class APIClient {
    private String url;
    /**
     * Insertion-ordered, so the form and query strings list params in the order they were added.
     * Adding a name again replaces its value in place.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();
    private Map<String, String> headers = new LinkedHashMap<String, String>();

    public APIClient(String url) {
        String server = System.getProperty("app.server");
        if (server != null && !server.isEmpty()) {
            try {
                URL u = new URL(url);
                url = url.replaceFirst("//" + u.getHost(), "//" + server);
            } catch (Exception e) {
                // If the url cannot be parsed, the error is logged and the url is used unchanged.
                e.printStackTrace();
            }
        }
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> executeGet() throws Exception {
        return execute("GET");
    }

    public Map<String, String> executePost() throws Exception {
        return execute("POST");
    }

    public Map<String, String> executePuts() throws Exception {
        return execute("PUT");
    }

    public Map<String, String> executeDelete() throws Exception {
        return execute("DELETE");
    }

    private Map<String, String> execute(String method) throws Exception {
        boolean body = method.equals("POST") || method.equals("PUT");
        String json = null;
        for (Map.Entry<String, String> h : headers.entrySet()) {
            // Header names match in any case, so "Content-Type: application/json" also selects the
            // JSON body built from every param.
            if (h.getKey().equalsIgnoreCase("content-type") && h.getValue().contains("json")) {
                json = new JSONObject(params).toString();
            }
        }
        // The form string is built even when JSON will be sent, because GET and DELETE append it
        // to the url. Null values become empty, e.g. a=1 and b=null give a=1&b=.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (form.length() > 0) form.append("&");
            form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        String target = url;
        if (!body && form.length() > 0) {
            // Joins with & when the url already has a query, e.g. .../list?type=DTU plus sn=5
            // gives .../list?type=DTU&sn=5.
            target = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Connection", "close");
        if (body) {
            // The default body type is set before the caller's headers, so a content-type header
            // from the caller replaces it in the loop below.
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue() == null ? "" : h.getValue());
        }
        if (body) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            // The body is the JSON text when a json content-type was given; otherwise it is the
            // form string.
            out.write((json != null ? json : form.toString()).getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        // HttpURLConnection throws from getInputStream for error statuses, so the error stream is
        // read for 400 and above. That stream can be null, and the body is then empty.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            // Copies the stream into the buffer in 4 KB chunks until the end of the stream.
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
        }
        conn.disconnect();
        // The result always holds "code" (e.g. "200") and "body" (UTF-8 text, possibly empty).
        // Failures while connecting or writing are thrown to the caller.
        Map<String, String> response = new HashMap<String, String>();
        response.put("code", String.valueOf(code));
        response.put("body", buf.toString("UTF-8"));
        return response;
    }
}
