// Part of the stub server (stubs/server), the replacement of the app's backend: one request as a route sees
// it, and the answer it gives.
package com.beltatra.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Exchange
{
    public final String method;
    /** Path segments after the route's own, e.g. "42" for api/homeinfo/42. */
    public final List<String> args;
    public final String query;
    public final byte[] body;
    private final HttpExchange http;

    public int status = 200;
    public String contentType = "application/json; charset=utf-8";
    public byte[] answer = new byte[0];
    public final Map<String, String> answerHeaders = new LinkedHashMap<>();

    Exchange(HttpExchange http, List<String> args) throws IOException
    {
        this.http = http;
        this.method = http.getRequestMethod();
        this.args = args;
        this.query = http.getRequestURI().getRawQuery();
        this.body = http.getRequestBody().readAllBytes();
    }

    public String arg(int index)
    {
        return index < args.size() ? args.get(index) : null;
    }

    public String header(String name)
    {
        return http.getRequestHeaders().getFirst(name);
    }

    /** The device id that the app sends Base64-encoded in KP-Trace, or 0. */
    public int deviceId()
    {
        String trace = header("KP-Trace");
        return trace == null ? 0 : Integer.parseInt(new String(Base64.getDecoder().decode(trace), StandardCharsets.UTF_8));
    }

    public String text()
    {
        return new String(body, StandardCharsets.UTF_8);
    }

    public Map<String, Object> json()
    {
        return Json.parseObject(text());
    }

    public void json(Object value)
    {
        contentType = "application/json; charset=utf-8";
        answer = Json.write(value).getBytes(StandardCharsets.UTF_8);
    }

    public void image(byte[] bytes, String type)
    {
        contentType = type;
        answer = bytes;
    }

    public void fail(int status)
    {
        this.status = status;
        answer = new byte[0];
    }

    /** The parts of a multipart/form-data body, by field name: text parts as String, files as byte[]. */
    public Map<String, Object> parts()
    {
        String type = header("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new LinkedHashMap<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0)
        {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0)
                break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next;
            while (end > headEnd + 4 && (body[end - 1] == '\n' || body[end - 1] == '\r'))
                end--;
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, headEnd + 4, end - headEnd - 4);
            if (head.contains("filename="))
                parts.put(name, data.toByteArray());
            else
                parts.put(name, data.toString(StandardCharsets.UTF_8));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from)
    {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++)
        {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
