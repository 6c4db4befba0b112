package com.beltatra.presto.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A very small and elegant JSON library.
 */
public class Json {
    /**
     * JsonWriter skips any field carrying this annotation.
     */
    @Target({ElementType.TYPE, ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME) public @interface JsonIgnore {}

    /**
     * Filters the fields written for an annotated type:
     * excluded names are skipped, included names are written even when null,
     * and privates controls whether private fields are written.
     */
    @Target({ElementType.TYPE, ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME) public @interface JsonFilter {
        // JsonWriter splits only the first entry on commas, so a list goes in one string such as
        // "a,b". The default [""] matches no field.
        String[] include() default {""};
        String[] exclude() default {""};
        boolean  privates() default true;
    }

    /**
     * Renames the written key only; the parser matches JSON keys against declared field names.
     */
    @Target({ElementType.TYPE, ElementType.FIELD}) @Retention(RetentionPolicy.RUNTIME) public @interface JsonName {
        String name();
    }


    /**
     * Serializes an object tree and returns the value as JSON.
     * Filter out null fields.
     */
    public static String toJson(Object obj) {
        // Null fields are left out, and '/' is written unescaped.
        JsonWriter writer = new JsonWriter(false, false);
        return writer.serialize(obj);
    }

    /**
     * Deserializes the JSON string into a PropertyBag, an ObjectList or a plain value.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T> T fromJson(String payload) throws Exception {
        // Null values are dropped and objects come back as PropertyBags. A wrong T fails with
        // ClassCastException at the caller.
        JsonParser parser = new JsonParser(payload, false, null);
        return (T)parser.parse();
    }
}
