// Part of the stub server (stubs/server), the replacement of the app's backend: a small JSON reader and
// writer. Objects read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. The writer keeps
// to what the app's parser reads: raw UTF-8 (no unicode escapes) and plain decimals (no exponents).
package com.beltatra.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json
{
    private final String text;
    private int pos;

    private Json(String text)
    {
        this.text = text;
    }

    public static Object parse(String text)
    {
        Json json = new Json(text);
        json.skipSpace();
        return json.value();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text)
    {
        return (Map<String, Object>) parse(text);
    }

    private Object value()
    {
        char c = text.charAt(pos);
        if (c == '{')
        {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            skipSpace();
            while (text.charAt(pos) != '}')
            {
                String key = string();
                skipSpace();
                // The character after a key is skipped without a check that it is a colon.
                pos++; // ':'
                skipSpace();
                map.put(key, value());
                skipSpace();
                if (text.charAt(pos) == ',')
                {
                    pos++;
                    skipSpace();
                }
            }
            pos++;
            return map;
        }
        if (c == '[')
        {
            List<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            while (text.charAt(pos) != ']')
            {
                list.add(value());
                skipSpace();
                if (text.charAt(pos) == ',')
                {
                    pos++;
                    skipSpace();
                }
            }
            pos++;
            return list;
        }
        if (c == '"')
            return string();
        int start = pos;
        while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0)
            pos++;
        String word = text.substring(start, pos);
        switch (word)
        {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
        }
        if (word.matches("-?\\d+"))
            return Long.valueOf(word);
        // Any other bare word goes to Double.valueOf, which also takes forms JSON has no place
        // for, such as NaN or Infinity, and throws NumberFormatException on a word that is no
        // number.
        return Double.valueOf(word);
    }

    private String string()
    {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true)
        {
            char c = text.charAt(pos++);
            if (c == '"')
                return sb.toString();
            if (c == '\\')
            {
                c = text.charAt(pos++);
                switch (c)
                {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: sb.append(c);
                }
            }
            else
                sb.append(c);
        }
    }

    private void skipSpace()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    public static String write(Object value)
    {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value)
    {
        if (value == null)
            sb.append("null");
        else if (value instanceof Map)
        {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            {
                // Map entries whose value is null are left out, so a key set to null is written as
                // absent, unlike standard JSON, which would write "key":null.
                if (e.getValue() == null)
                    continue;
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        }
        else if (value instanceof List)
        {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value)
            {
                if (!first)
                    sb.append(',');
                first = false;
                write(sb, item);
            }
            sb.append(']');
        }
        else if (value instanceof String)
        {
            sb.append('"');
            for (char c : ((String) value).toCharArray())
            {
                switch (c)
                {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default: if (c >= ' ') sb.append(c);
                }
            }
            sb.append('"');
        }
        else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
            sb.append(new BigDecimal(value.toString()).toPlainString());
        else
            sb.append(value);
    }
}
