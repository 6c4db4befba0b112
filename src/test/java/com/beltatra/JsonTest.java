/*
 * Exercises the app's Json writer and parser directly. An object with no field to write comes out
 * as {}, and a null array element comes out as null. An object whose fields include a File makes
 * toJson throw IllegalStateException instead of returning part of the text. Unicode escapes in the
 * JSON text are decoded. Four threads parsing at the same time each get back only the numbers they
 * parsed themselves.
 */
package com.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.beltatra.presto.json.Json;
import com.beltatra.presto.util.PropertyBag;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The app's own JSON writer and parser, which no screen shows by themselves. */
public class JsonTest
{
    /**
     * With both fields unset, Draft is written as {}. With name and a File set, the test expects
     * toJson to throw.
     */
    static class Draft
    {
        String name;
        File photo;
    }

    @Test
    public void anObjectWithNoFieldToWriteAndANullStringAreWrittenAsJson()
    {
        PropertyBag bag = new PropertyBag();
        bag.putObject("draft", new Draft());
        assertEquals("{\"draft\":{}}", Json.toJson(bag));
        assertEquals("[\"a\",null]", Json.toJson(new String[] {"a", null}));
    }

    @Test
    public void anObjectWhoseFieldsCannotBeReadIsNotWrittenHalfway()
    {
        Draft draft = new Draft();
        draft.name = "Sale";
        draft.photo = new File("photo.jpg");
        assertThrows(IllegalStateException.class, () -> Json.toJson(draft));
    }

    @Test
    public void unicodeEscapesAreDecoded() throws Exception
    {
        // The doubled backslash keeps the escape in the JSON text itself, so the parser must
        // decode it, not the Java compiler.
        PropertyBag bag = Json.fromJson("{\"name\":\"Caf\\u00e9 \\u00bd\"}");
        assertEquals("Caf\u00e9 \u00bd", bag.getString("name"));
    }

    @Test
    public void parsersOnSeveralThreadsEachReadTheirOwnNumbers() throws Exception
    {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Integer>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++)
        {
            // Each thread gets its own range of numbers; for example, thread 2 parses 200000.25 to
            // 202999.25. A value leaking from one parser into another therefore shows up as a
            // mismatch.
            final int base = t * 100000;
            Callable<Integer> run = () -> {
                int wrong = 0;
                // The exact != comparison works because a fraction of .25 is exact in binary, so i
                // + 0.25 has exactly one double value.
                for (int i = base; i < base + 3000; i++)
                    if (((PropertyBag) Json.fromJson("{\"n\":" + i + ".25}")).getDouble("n") != i + 0.25)
                        wrong++;
                return wrong;
            };
            runs.add(pool.submit(run));
        }
        for (Future<Integer> run : runs)
            assertEquals(0, (int) run.get());
        pool.shutdown();
    }
}
