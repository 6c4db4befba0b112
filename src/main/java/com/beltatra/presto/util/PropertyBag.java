/*
 * Holds string-keyed values in a public HashMap and reads them back with lenient conversions. Each
 * typed getter returns its default when the key is missing or maps to null, converts any Number
 * directly, and otherwise parses the value's string form, so the string "42" reads as int 42. The
 * object, string and bag put methods skip null values and leave any existing entry in place, while
 * the primitive puts always store a boxed value. FileUtil turns whole bags into JSON text and
 * back.
 */
package com.beltatra.presto.util;

import java.util.HashMap;

/**
 * A collection of values: numbers, strings, booleans, etc..
 */
public class PropertyBag
{
    public HashMap<String, Object> values;

    public PropertyBag()
    {
        values = new HashMap<String, Object>();
    }

    public PropertyBag(int initialSize)
    {
        values = new HashMap<String, Object>(initialSize);
    }

    /**
     * Copies the top-level map only; nested bags and lists stay shared with the source.
     */
    public PropertyBag(PropertyBag copy)
    {
        if (copy != null)
        {
            values = new HashMap<String, Object>(copy.values.size());
            values.putAll(copy.values);
        }
        else
            values = new HashMap<String, Object>();
    }

    public static PropertyBag create(int size)
    {
        return new PropertyBag(size);
    }

    private String toStringValue(Object object)
    {
        if (object == null)
            return null;
        // Strings are returned as they are; other objects use toString, so a Double 1.0 becomes
        // "1.0".
        return (object instanceof String) ? (String) object : object.toString();
    }

    public double getDoubleOr(String key, double defaultValue)
    {
        Object val = values.get(key);
        if (val == null)
            return defaultValue;
        if (val instanceof Number)
            return ((Number) val).doubleValue();
        // Text that is not numeric, such as "abc", throws NumberFormatException rather than
        // returning the default.
        return Double.parseDouble(toStringValue(val));
    }

    public float getFloatOr(String key, float defaultValue)
    {
        Object val = values.get(key);
        if (val == null)
            return defaultValue;
        if (val instanceof Number)
            return ((Number) val).floatValue();
        return Float.parseFloat(toStringValue(val));
    }

    public int getIntOr(String key, int defaultValue)
    {
        Object val = values.get(key);
        if (val == null)
            return defaultValue;
        // Fractions truncate toward zero: a stored 2.9 reads as 2.
        if (val instanceof Number)
            return ((Number) val).intValue();
        // Parsing is strict here: the string "2.9" throws, unlike a stored Double 2.9.
        return Integer.parseInt(toStringValue(val));
    }

    public long getLongOr(String key, long defaultValue)
    {
        Object val = values.get(key);
        if (val == null)
            return defaultValue;
        if (val instanceof Number)
            return ((Number) val).longValue();
        return Long.parseLong(toStringValue(val));
    }

    public Object getObject(String key)
    {
        return values.get(key);
    }

    public String getStringOr(String key, String defaultValue)
    {
        String val = toStringValue(values.get(key));
        // A stored number also comes back as text, so Integer 7 gives "7".
        return (val == null) ? defaultValue : val;
    }

    public void putAll(PropertyBag other)
    {
        if (other != null)
        {
            values.putAll(other.values);
        }
    }

    public void putBag(String key, PropertyBag bag)
    {
        if (bag != null)
        {
            values.put(key, bag);
        }
    }

    public void putObject(String key, Object obj)
    {
        // Putting null leaves any earlier value under key, so clearing an entry needs remove.
        if (obj != null)
        {
            values.put(key, obj);
        }
    }

    public boolean isEmpty()
    {
        return values.isEmpty();
    }

    public boolean getBooleanOr(String key, boolean defaultValue)
    {
        Object val = values.get(key);
        if (val == null)
            return defaultValue;
        if (val instanceof Boolean)
            return (Boolean) val;
        // Numbers count as true when nonzero after int truncation, so 0.5 reads as false.
        if (val instanceof Number)
            return ((Number) val).intValue() != 0;
        // Only "true", in any letter case, parses as true; any other text gives false.
        return Boolean.parseBoolean(toStringValue(val));
    }

    @SuppressWarnings("unchecked")
    public <T> ObjectList<T> getList(String key)
    {
        // Only the list type is checked by the cast, and a value of another type throws
        // ClassCastException; element types are not verified.
        return (ObjectList<T>) values.get(key);
    }

    public void putDouble(String key, double value)
    {
        values.put(key, new Double(value));
    }

    public void putFloat(String key, float value)
    {
        values.put(key, new Float(value));
    }

    public void putInt(String key, int value)
    {
        values.put(key, new Integer(value));
    }

    public void putLong(String key, long value)
    {
        values.put(key, new Long(value));
    }

    public void putString(String key, String value)
    {
        if (value != null)
        {
            values.put(key, value);
        }
    }

    public void putBoolean(String key, boolean value)
    {
        values.put(key, new Boolean(value));
    }

    public boolean getBoolean(String key)
    {
        return getBooleanOr(key, false);
    }

    public double getDouble(String key)
    {
        return getDoubleOr(key, 0.0);
    }

    public float getFloat(String key)
    {
        return getFloatOr(key, 0);
    }

    public int getInt(String key)
    {
        return getIntOr(key, 0);
    }

    public long getLong(String key)
    {
        return getLongOr(key, 0);
    }

    public PropertyBag getBag(String key)
    {
        // A missing key gives null; a value that is not a bag throws ClassCastException.
        return (PropertyBag) values.get(key);
    }

    public String getString(String key)
    {
        return toStringValue(values.get(key));
    }

    public Object remove(String key)
    {
        return values.remove(key);
    }
}
