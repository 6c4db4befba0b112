/*
 * Turns an object graph into JSON text by appending to one StringBuffer. writeValue picks a writer
 * by runtime type, and the collection and array writers call writeValue again for each element.
 * Any other object goes to writeObject, which reads fields by reflection and is shaped by the
 * JsonFilter, JsonIgnore and JsonName annotations. The buffer is never cleared, so a second
 * serialize call on the same instance returns the earlier text followed by the new; Json.toJson
 * therefore builds a fresh writer for each call.
 */
package com.beltatra.presto.json;

import com.beltatra.presto.json.Json.JsonFilter;
import com.beltatra.presto.json.Json.JsonIgnore;
import com.beltatra.presto.json.Json.JsonName;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;

class JsonWriter {
    /**
     * Starts with room for 10240 characters and grows as needed; it holds all output of this
     * writer.
     */
    private final StringBuffer buffer = new StringBuffer(10240);
    /**
     * Only affects reflected object fields: when true, a null field is written as "key":null. Null
     * entries in maps, lists and arrays are written as null either way.
     */
    private final boolean includeNulls;
    /**
     * When true, each '/' in a string is written as \/; otherwise it is written unchanged.
     */
    private final boolean escapeSlashes;

    public JsonWriter(boolean includeNulls, boolean escapeSlashes) {
        this.includeNulls = includeNulls;
        this.escapeSlashes = escapeSlashes;
    }

    /**
     * Deletes the last character without checking it, so callers call it only right after
     * appending a separator comma, which keeps the buffer non-empty.
     */
    private void removeLastComma() {
        int len = buffer.length();
        buffer.deleteCharAt(len - 1);
    }

    private void writeString(String value) {
        this.appendQuoted(value, this.buffer);
    }

    /**
     * Wraps the value in quotes and escapes newline, tab, carriage return, form feed, backspace,
     * backslash and quote. Every other character is copied as is, including other control
     * characters and non-ASCII text. For example, a"b becomes "a\"b".
     */
    private void appendQuoted(String value, StringBuffer sb) {
        sb.append('"');
        int l = value.length();
        for (int i = 0; i < l; i++) {
            char c = value.charAt(i);
            String s = null;
            switch (c) {
            case '\n': s = "\\n"; break;
            case '\t': s = "\\t"; break;
            case '\r': s = "\\r"; break;
            case '\f': s = "\\f"; break;
            case '\b': s = "\\b"; break;
            case '\\': s = "\\\\"; break;
            case '"':  s = "\\\""; break;
            // Here the slash is appended directly and s stays null, so the append below is
            // skipped.
            case '/':
                           if (escapeSlashes) {
                               s = "\\/";
                           } else {
                               sb.append('/');
                           }
                           break;
            default: sb.append(c);
            }
            if (s != null) {
                sb.append(s);
            }
        }
        sb.append('"');
    }

    /**
     * Every element is followed by a comma, and the last comma is removed only when there was an
     * element. For example, [1, 2] gives [1,2], and an empty list gives [].
     */
    private void writeList(List<?> alist) {
        buffer.append('[');
        for (Object value : alist) {
            writeValue(value);
            buffer.append(',');
        }
        if (alist.size() > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    /**
     * Values are written with writeValue, so a null value becomes null whatever includeNulls is
     * set to. For example, a=1 and b=null give {"a":1,"b":null}.
     */
    private void writeMap(Map<?, ?> map) {
        buffer.append('{');
        // Keys are written with String.valueOf (a null key as "null"), and order follows the map's
        // own iteration.
        for (Map.Entry<?, ?> entry : Collections.unmodifiableSet(map.entrySet())) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            this.appendQuoted(String.valueOf(key), this.buffer);
            buffer.append(':');
            writeValue(value);
            buffer.append(',');
        }
        if (map.size() > 0) {
            removeLastComma();
        }
        buffer.append('}');
    }

    /**
     * Elements follow the queue's iterator order, which for some queues differs from the order in
     * which poll would return them.
     */
    private void writeQueue(Queue<?> queue) {
        buffer.append('[');
        for (Object value : queue) {
            writeValue(value);
            buffer.append(',');
        }
        if (queue.size() > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    /**
     * Bytes are written as signed decimal numbers, so the byte value 255 cast to byte appears as
     * -1.
     */
    private void writeBytes(byte[] bytes) {
        buffer.append('[');
        for (int i=0; i<bytes.length; i++) {
            byte b = bytes[i];
            buffer.append(b);
            buffer.append(',');
        }
        if (bytes.length > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    /**
     * Each float is appended as Float.toString prints it, so 1f gives 1.0, large values use
     * exponent form such as 1.0E10, and NaN and Infinity appear as those words.
     */
    private void writeFloats(float[] fs) {
        buffer.append('[');
        for (int i=0; i<fs.length; i++) {
            float b = fs[i];
            buffer.append(b);
            buffer.append(',');
        }
        if (fs.length > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    private void writeInts(int[] ints) {
        buffer.append('[');
        for (int i=0; i<ints.length; i++) {
            int b = ints[i];
            buffer.append(b);
            buffer.append(',');
        }
        if (ints.length > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    private void writeLongs(long[] longs) {
        buffer.append('[');
        for (int i=0; i<longs.length; i++) {
            long b = longs[i];
            buffer.append(b);
            buffer.append(',');
        }
        if (longs.length > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    /**
     * Each element goes back through writeValue, so nested arrays, maps and objects are handled by
     * their own writers.
     */
    private void writeArray(Object [] objs) {
        buffer.append('[');
        for (int i=0; i<objs.length; i++) {
            Object obj = objs[i];
            writeValue(obj);
            buffer.append(',');
        }
        if (objs.length > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    private void writeStrings(String[] values) {
        buffer.append('[');
        for (int i=0; i<values.length; i++) {
            String value = values[i];
            writeValue(value);
            buffer.append(',');
        }
        if (values.length > 0) {
            removeLastComma();
        }
        buffer.append(']');
    }

    /**
     * Each row is closed with "]," and the comma after the final row is removed once, after the
     * loop. For example, rows {1,2} and {} give [[1,2],[]].
     */
    private void writeIntMatrix(int[][] matrix) {
        buffer.append('[');
        if (matrix.length > 0) {
            for (int i=0; i<matrix.length; i++) {
                int r[] = matrix[i];
                buffer.append('[');
                for (int j=0; j<r.length; j++) {
                    buffer.append(r[j]);
                    buffer.append(',');
                }
                if (r.length > 0) {
                    removeLastComma();
                }
                // The trailing comma is appended even after the last row and is removed after the
                // loop.
                buffer.append("],");
            }
            removeLastComma();
        }
        buffer.append(']');
    }

    private void writeLongMatrix(long[][] matrix) {
        buffer.append('[');
        if (matrix.length > 0) {
            for (int i=0; i<matrix.length; i++) {
                long r[] = matrix[i];
                buffer.append('[');
                for (int j=0; j<r.length; j++) {
                    buffer.append(r[j]);
                    buffer.append(',');
                }
                if (r.length > 0) {
                    removeLastComma();
                }
                buffer.append("],");
            }
            removeLastComma();
        }
        buffer.append(']');
    }

    /**
     * Matching is exact and case-sensitive. Names come from splitting on ',' with no trimming, so
     * "a, b" yields " b", which does not match a field named b.
     */
    private boolean contains(String key, String[] names) {
        for (int i=0; i<names.length; i++) {
            if (names[i].equals(key)) {
                return true;
            }
        }
        return false;
    }

    private void writeNull() {
        buffer.append("null");
    }

    /**
     * The order of the checks matters. PropertyBag and ObjectList are tested before Map and List,
     * so they are written as their values and items rather than through reflection. A List that is
     * also a Queue takes the list branch. A Character is quoted like a string, and a Date becomes
     * its epoch milliseconds as a bare number.
     */
    private void writeValue(Object value) {
        if (value == null) {
            writeNull();
            return;
        }
        if (value instanceof PropertyBag) {
            writeMap(((PropertyBag)value).values);
        } else if (value instanceof ObjectList<?>) {
            writeList(((ObjectList<?>)value).items);
        } else if (value instanceof Map) {
            writeMap((Map<?,?>) value);
        } else if (value instanceof List) {
            writeList((List<?>)value);
        } else if (value instanceof String) {
            writeString((String)value);
        } else if (value instanceof Number) {
            buffer.append(value.toString());
        } else if (value instanceof Character) {
            writeString(value.toString());
        } else if (value instanceof Boolean) {
            buffer.append(value.toString());
        } else if (value instanceof Date) {
            buffer.append(((Date)value).getTime());
        } else if (value instanceof byte[]) {
            writeBytes((byte[])value);
        } else if (value instanceof int[]) {
            writeInts((int[])value);
        } else if (value instanceof long[]) {
            writeLongs((long[])value);
        } else if (value instanceof int[][]) {
            writeIntMatrix((int[][])value);
        } else if (value instanceof long[][]) {
            writeLongMatrix((long[][])value);
        } else if (value instanceof float[]) {
            this.writeFloats((float[])value);
        } else if (value instanceof String[]) {
            this.writeStrings((String[])value);
        } else if (value instanceof Queue) {
            this.writeQueue((Queue<?>)value);
        } else if (value instanceof Object[]) {
            this.writeArray((Object[])value);
        } else if (value instanceof JsonPopulator) {
            // Each populator gets a new empty bag, and whatever it puts there is written as a JSON
            // object.
            PropertyBag bag = new PropertyBag();
            ((JsonPopulator)value).populate(bag);
            this.writeMap(bag.values);
        } else {
            // A failure ends the serialization, so no half-written object is returned.
            try {
                this.writeObject(value);
            } catch (Exception e) {
                // writeValue is called again inside writeObject, so a failure in a nested object
                // is wrapped once more at each enclosing object. The cause chain then names every
                // class on the path to the failing value.
                throw new IllegalStateException("JSON: cannot write " + value.getClass().getName(), e);
            }
        }
    }

    /**
     * Walks from the runtime class up through each superclass until getSuperclass returns null, so
     * subclass fields come before inherited ones. A JsonFilter is read separately at each class
     * level, so it governs only the fields that class itself declares.
     */
    private void writeObject(Object value) throws IllegalAccessException {
        boolean started = false;
        Class<?> type = value.getClass();
        while (true) {
            if (type == null) {
                break;
            }
            Field fields[] = type.getDeclaredFields();
            if (fields.length > 0) {
                JsonFilter filter = null;
                // With no filter, excludes and includes stay null and private fields are written.
                boolean filterIt = type.isAnnotationPresent(JsonFilter.class);
                boolean privates = true;
                String[] excludes = null;
                String[] includes = null;
                if (filterIt) {
                    filter = type.getAnnotation(JsonFilter.class);
                    includes = filter.include();
                    excludes = filter.exclude();
                    privates = filter.privates();
                    // Only the first array element is used, split on commas. The default value, an
                    // array holding one empty string, splits into [""], which matches no field
                    // name and so filters nothing.
                    if (includes.length > 0) {
                        includes = includes[0].split(",");
                    }
                    if (excludes.length > 0) {
                        excludes = excludes[0].split(",");
                    }
                }
                for (Field field : fields) {
                    if (field.isEnumConstant()) {
                        continue;
                    }
                    field.setAccessible(true);
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers)) {
                        continue;
                    }
                    if (Modifier.isPrivate(modifiers) && !privates) {
                        continue;
                    }
                    if (Modifier.isTransient(modifiers)) {
                        continue;
                    }
                    String name = field.getName();
                    // this$0 is the hidden field an inner class uses to reference its enclosing
                    // instance. Writing it would serialize the outer object as well.
                    if (name.equals("this$0")) {
                        continue;
                    }
                    if (excludes != null && contains(name, excludes)) {
                        continue;
                    }
                    if (field.isAnnotationPresent(JsonIgnore.class)) {
                        continue;
                    }
                    Object fval = field.get(value);
                    // A field is written when it has a value, when includeNulls is set, or when
                    // its name is in the include list. For example, a null field count with
                    // include "count" gives "count":null.
                    if (fval != null || includeNulls || (includes != null && contains(name, includes))) {
                        if (field.isAnnotationPresent(JsonName.class)) {
                            JsonName fname = field.getAnnotation(JsonName.class);
                            name = fname.name();
                        }
                        if (!started) {
                            buffer.append('{');
                            started = true;
                        }
                        buffer.append('"');
                        // The name, possibly replaced by JsonName, is appended without escaping,
                        // unlike string values.
                        buffer.append(name);
                        buffer.append('"');
                        buffer.append(':');
                        writeValue(fval);
                        buffer.append(',');
                    }
                }
            }
            // For Object this returns null, which ends the loop above.
            type = type.getSuperclass();
        }
        // The brace opens with the first written field, so the last comma and the closing brace
        // are added only together; an object with no field written is {}.
        if (started) {
            this.removeLastComma();
            buffer.append('}');
        } else {
            buffer.append("{}");
        }
    }

    /**
     * Returns the buffer's whole content, which includes anything written by earlier calls on this
     * writer.
     */
    public String serialize(Object obj) {
        writeValue(obj);
        return buffer.toString();
    }
}
