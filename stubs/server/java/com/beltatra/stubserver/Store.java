// Part of the stub server (stubs/server), the replacement of the app's backend: its state, in memory.
// Records are plain maps, written to the app as they stand; the catalogue data file seeds them.
package com.beltatra.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store
{
    public final StubServer server;
    private final String catalogueText;
    private final List<Map<?, ?>> tables = new ArrayList<>();
    /** The data file, read anew by reset(). */
    public Map<String, Object> catalogue;
    /** Settings the answers read: membershipEnabled, limitReward, promotion, offers, ... (the admin route sets them). */
    public Map<String, Object> config;
    public final Map<Integer, Map<String, Object>> devices = table();
    public final Map<String, Map<String, Object>> users = table();
    /** Orders by order id, in the order they were placed. */
    public final Map<String, Map<String, Object>> orders = table();
    /** Stored images by photo id (uploads, edits); ids not held here are served as placeholders. */
    public final Map<Integer, byte[]> photos = table();
    /** Invoices by id, as priced for a user (CheckoutRoutes); an order's invoice keeps its orderId. */
    public final Map<Integer, Map<String, Object>> invoices = table();
    /** Payments by nonce: amount, userId and what was bought (PaymentRoutes.charge). */
    public final Map<String, Map<String, Object>> payments = table();
    /** App ratings (rateapp) and refund requests (refund), by id, as the app sent them. */
    public final Map<Integer, Map<String, Object>> appRatings = table();
    public final Map<Integer, Map<String, Object>> refunds = table();
    private int nextId = 1000;

    Store(StubServer server, String catalogueText)
    {
        this.server = server;
        this.catalogueText = catalogueText;
        reset();
    }

    /** A table of records that reset() empties. */
    public <K, V> Map<K, V> table()
    {
        Map<K, V> table = new LinkedHashMap<>();
        tables.add(table);
        return table;
    }

    /** Back to the state of a fresh start: the data file's catalogue and settings, no devices, users or orders. */
    @SuppressWarnings("unchecked")
    public void reset()
    {
        catalogue = Json.parseObject(catalogueText);
        config = (Map<String, Object>) catalogue.get("config");
        for (Map<?, ?> table : tables)
            table.clear();
    }

    public synchronized int newId()
    {
        return ++nextId;
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String catalogueKey)
    {
        return (List<Map<String, Object>>) catalogue.get(catalogueKey);
    }

    /** Every design of every lookbook. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> designs()
    {
        List<Map<String, Object>> designs = new ArrayList<>();
        for (Map<String, Object> lookbook : list("lookbooks"))
            designs.addAll((List<Map<String, Object>>) lookbook.get("lookbookDesigns"));
        return designs;
    }

    public Map<String, Object> user(String userId)
    {
        Map<String, Object> user = users.get(userId);
        if (user == null)
            throw new IllegalArgumentException("no user " + userId);
        return user;
    }

    public static Map<String, Object> map(Object... keysAndValues)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    public static double number(Object value)
    {
        return value == null ? 0 : value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }
}
