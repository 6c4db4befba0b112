package com.beltatra.presto.json;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class JsonParser {

    /**
     * The first letter is consumed by pos++ after dispatch, and the trailing '\0' ends the match
     * loop.
     */
    private static final char TRUE_CHARS[] = new char[] {'r','u','e','\0'};
    private static final char FALSE_CHARS[] = new char[] {'a','l','s','e','\0'};
    private static final char NULL_CHARS[] = new char[] {'u','l','l','\0'};

    /**
     * The fixed US locale keeps '.' as the decimal separator on any device. findNumberEnd stops at
     * ',', so grouping cannot swallow an element separator. A NumberFormat is not safe across
     * threads, so each parser works on its own copy.
     */
    private static final NumberFormat US_NUMBER_FORMAT = NumberFormat.getInstance(Locale.US);
    private char[] chars;
    private int pos;
    private Class<?> rootType;
    private boolean keepNulls;
    private NumberFormat numberFormat;

    /**
     * Creates a parser over the given JSON text. Parsing yields a PropertyBag
     * for JSON objects, an ObjectList for arrays, or a plain value.
     */
    <T> JsonParser(String json, boolean keepNulls, Class<?> rootType) {
        // This is a working copy: findNumberEnd rewrites 'e' to 'E' in place, and the caller's
        // String stays unchanged.
        this.chars = json.toCharArray();
        this.pos = 0;
        this.rootType = rootType;
        this.keepNulls = keepNulls;
        this.numberFormat = (NumberFormat) US_NUMBER_FORMAT.clone();
    }

    @SuppressWarnings("rawtypes")
    private ObjectList parseArray(Object obj) throws Exception {
        // When obj is given, the first element fills obj itself and each later one fills a new
        // instance from its no-arg constructor. Null elements are dropped, so [1,null,2] yields
        // two items.
        ObjectList<Object> alist = new ObjectList<Object>(100);
        pos++;
        skipWhitespace();

        // An empty "[]" skips the loop and yields an empty list.
        boolean checkEnd = chars[pos] != ']';
        boolean start = true;
        while (checkEnd) {
            skipWhitespace();
            if (obj != null && !start) {
                // each further element fills a fresh instance of the same type
                obj = obj.getClass().newInstance();
            }

            Object item = parseValue(obj);
            start = false;
            if (item != null) { //don't include null in the array
                alist.add(item);
            }

            skipWhitespace();
            switch (chars[pos]) {
            case '\0':
                throw new Exception("JSON: unexpected EOF");
            case ',':
                pos++;
                break;
            case ']':
                checkEnd = false;
                break;
            default:
                throw new Exception("JSON: expected ',' or ']' but found " + chars[pos]);
            }
        }
        // Leaves pos just past ']'.
        pos++;
        skipWhitespace();
        return alist;
    }

    /**
     * Sets the field of obj named k to v, converting booleans and numbers to the
     * field's type and PropertyBags to new instances of the field's type.
     */
    private void setField(Object obj, Object k, Object v) throws IllegalAccessException, InstantiationException {
        // Only fields declared on the runtime class are matched, not inherited ones. An unknown
        // key or a value of the wrong kind leaves the object untouched.
        Field fields[] = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String name = field.getName();
            Class<?> t = field.getType();
            if (name.equals(k)) {
                if (t == String.class) {
                    if (!(v instanceof String)) return;
                    field.set(obj, v);
                } else if (t == Boolean.class || t == boolean.class) {
                    if (!(v instanceof Boolean)) return;
                    field.set(obj, ((Boolean)v).booleanValue());
                } else if (t == Integer.class || t == int.class) {
                    if (!(v instanceof Number)) return;
                    // This narrows: 3.7 becomes 3, and a long beyond int range keeps only its low
                    // 32 bits.
                    field.set(obj, ((Number)v).intValue());
                } else if (t == Long.class || t == long.class) {
                    if (!(v instanceof Number)) return;
                    field.set(obj, ((Number)v).longValue());
                } else if (t == Float.class || t == float.class) {
                    if (!(v instanceof Number)) return;
                    field.set(obj, ((Number)v).floatValue());
                } else if (t == Double.class || t == double.class) {
                    if (!(v instanceof Number)) return;
                    field.set(obj, ((Number)v).doubleValue());
                } else if (t == List.class) {
                    if (!(v instanceof List)) return;
                    field.set(obj, v);
                } else if (t == PropertyBag.class) {
                    if (!(v instanceof PropertyBag)) return;
                    field.set(obj, v);
                } else {
                    //this is a custom object
                    if (v instanceof PropertyBag) {
                        // A nested object needs an accessible no-arg constructor; its keys are
                        // applied recursively in the same way.
                        Object cobj = t.newInstance();
                        PropertyBag pb = (PropertyBag)v;
                        for (Map.Entry<String, Object> e : pb.values.entrySet()) {
                            setField(cobj, e.getKey(), e.getValue());
                        }
                        field.set(obj, cobj);
                    } else {
                        return;
                    }
                }
                return;
            }
        }
    }


    /**
     * Returns the index of the first character that cannot belong to a number. '+' is not
     * accepted, so "1e+5" ends at the '+'.
     */
    private int findNumberEnd() {
        int end = pos;
        while (true) {
            // A number at the end of the text ends there.
            if (end == chars.length) return end;
            char c = chars[end++];
            switch (c) {
            case 'E':
            case 'e':
                // Normalize the exponent marker to upper case.
                chars[end-1] = 'E';
            // The exponent case falls through so that 'E' counts as part of the number.
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '-':
            case '.':
                break;
            default:
                return end - 1;
            }
        }
    }

    /**
     * Parses the JSON object and assigns each value in the key value pair to a
     * field of the given obj, or to a new PropertyBag when obj is null.
     */
    @SuppressWarnings("unchecked")
    private Object parseObject(Object obj) throws Exception {
        // Fills obj's fields when obj is given, and otherwise collects into a bag. Values are
        // parsed with null, so nested objects arrive as PropertyBags and setField converts them.
        pos++;
        PropertyBag bag = obj == null ? PropertyBag.create(100) : null;
        skipWhitespace();
        boolean checkEnd = chars[pos] != '}';
        while (checkEnd) {
            skipWhitespace();

            // Any value is accepted as a key; the bag stores its toString.
            Object k = parseValue(null);
            skipWhitespace();
            if (chars[pos] != ':') {
                throw new Exception("JSON: expected ':' but found \"" + chars[pos] + "\"");
            }

            pos++;
            skipWhitespace();
            Object v = parseValue(null);

            // For obj, a null leaves the field as it is, and a repeated key sets it again, so the
            // last one wins. In bag mode a null is kept only with keepNulls.
            if (obj != null) {
                if (v != null)
                    setField(obj, k, v);
            } else if (v != null || keepNulls) {
                bag.putObject(k.toString(), v);
            }

            skipWhitespace();
            switch (chars[pos]) {
            case '\0':
                throw new Exception("JSON: unexpected EOF");
            case ',':
                pos++;
                break;
            case '}':
                checkEnd = false;
                break;
            default:
                throw new Exception("JSON: expected \",\" or \"}\" but found \"" + chars[pos] + "\"");
            }
        }
        pos++;
        skipWhitespace();
        return obj != null ? obj : bag;
    }

    private Boolean parseBoolean() throws Exception {
        char[] word;
        Boolean bool;
        // Only 't' selects true. Any other first letter, which is 'f' from the dispatch, is
        // checked against "alse".
        if (chars[pos] == 't') {
            word = TRUE_CHARS;
            bool = Boolean.TRUE;
        } else {
            word = FALSE_CHARS;
            bool = Boolean.FALSE;
        }
        pos++;
        for (char c : word) {
            if (c == 0) {
                break;
            }
            if (chars[pos] != c) {
                throw new Exception("JSON: invalid char in a boolean: " + chars[pos]);
            }
            pos++;
        }
        return bool;
    }

    /**
     * Parses a JSON value: object, array, string, boolean, null or number.
     * This function is called recursively.
     */
    private Object parseValue(Object o) throws Exception {
        skipWhitespace();
        Object v = null;
        // Empty or all-whitespace text ends here and yields null.
        if (pos < chars.length) {
            char c = chars[pos];
            switch (c) {
            case '\0':
                throw new Exception("JSON: unexpected EOF");
            case '{':
                v = parseObject(o);
                break;
            case '[':
                v = parseArray(o);
                break;
            case '"':
                v = parseString();
                break;
            case 't':
            case 'f':
                v = parseBoolean();
                break;
            case 'n':
                // Returns at once so nothing after the switch runs for null.
                return parseNull();
            case '-':
            case '.':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                v = parseNumber();
                break;
            default:
                throw new Exception("JSON: unexpected char \"" + chars[pos] + "\"");
            }
        }
        return v;
    }

    private Object parseNull() throws Exception {
        pos++;
        for (char nullChar : NULL_CHARS) {
            if (nullChar == 0) {
                break;
            }
            if (chars[pos] != nullChar) {
                throw new Exception("JSON: expected '" + nullChar + "' (of 'null') but found " + chars[pos]);
            }
            pos++;
        }
        return null;
    }

    private Object parseNumber() throws ParseException {
        int i = findNumberEnd();
        int begin = pos;
        String numberText = new String(chars, begin, i-begin);
        pos = i;
        // NumberFormat.parse yields a Long for whole values that fit and a Double otherwise: "42"
        // gives 42L, and "4.2" gives 4.2.
        return this.numberFormat.parse(numberText);
    }

    /**
     * Pre-condition: pos == starting " character
     * Post-condition: pos is just past the ending " character
     */
    private Object parseString() throws Exception {
        StringBuffer sb = new StringBuffer();
        boolean doneParsing = false;
        boolean nextCharEscaped = false;
        pos++;

        LOOP:
        for (; !doneParsing;) {
            char c = chars[pos++];
            switch (c) {
            case 0:
                throw new Exception("JSON: unexpected EOF");
            // A backslash toggles the escape flag, so two backslashes in a row append one.
            case '\\':
                if (nextCharEscaped) {
                    sb.append(c);
                }
                nextCharEscaped = !nextCharEscaped;
                continue LOOP;
            case '"':
                if (nextCharEscaped) {
                    sb.append(c);
                    nextCharEscaped = false;
                    continue LOOP;
                }
                doneParsing = true;
                break LOOP;
            default:
                break;
            }

            // Known escapes map to their control characters, and a u escape to the character of its
            // four hex digits. Any other escaped character is appended as itself without the
            // backslash.
            if (nextCharEscaped) {
                nextCharEscaped = false;
                switch (c) {
                case 'n' : c = '\n'; break;
                case 'f' : c = '\f'; break;
                case 'r' : c = '\r'; break;
                case 'b' : c = '\b'; break;
                case '/' : c = '/'; break;
                case 't' : c = '\t'; break;
                case 'u' : c = (char) Integer.parseInt(new String(chars, pos, 4), 16); pos += 4; break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Skips whitespace and block comments; checkNext is set while inside a comment.
     */
    private void skipWhitespace() {
        boolean checkNext = false;

        while (true) {
            if ((pos < chars.length)) {
                char c = chars[pos];
                switch (c) {
                case '/':
                    if (chars[pos+1] == '*') {
                        pos += 2;
                        checkNext = true;
                        continue;
                    }
                    // Inside a comment it is skipped; otherwise a '/' that does not start a block
                    // comment stops skipping and is left for the caller.
                    if (checkNext) {
                        pos++;
                        continue;
                    }
                    return;
                case '*':
                    if (checkNext) {
                        pos++;
                        if (chars[pos] == '/') {
                            pos++;
                            checkNext = false;
                        }
                        continue;
                    }
                    return;
                case ' ':
                case '\t':
                case '\r':
                case '\n':
                    pos++;
                    break;
                default:
                    if (checkNext) {
                        pos++;
                        continue;
                    }
                    return;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Resets the position and parses the value at the start of the text,
     * filling a new instance of the root type when one is given.
     */
    public Object parse() throws Exception {
        // Resetting pos lets parse run more than once. rootType needs an accessible no-arg
        // constructor. Text after the first complete value is not examined.
        pos = 0;
        Object m = rootType != null ? rootType.newInstance() : null;
        return parseValue(m);
    }
}
