/*
 * Checks MongoUtil's typed reads from a Document. A value is returned only when it is stored as
 * the class asked for, otherwise the default; enums are parsed by constant name.
 */
package com.d0x7.utils.mongodb;

import static org.junit.Assert.*;

import org.bson.Document;
import org.junit.Test;

public class MongoUtilTest {

    enum Kind { FRUIT, VEGETABLE }

    /**
     * count holds an Integer, none is present with a null value, and shape names no Kind constant.
     */
    private final Document document = new Document("name", "apple").append("count", 5)
        .append("kind", "FRUIT").append("shape", "ROUND").append("none", null);

    @Test
    public void readsOnlyTheStoredClass() {
        assertEquals("apple", MongoUtil.asString(document, "name"));
        assertEquals(Integer.valueOf(5), MongoUtil.asInteger(document, "count", 0));
        // The int 5 is not read as a Long, so the default 7 comes back.
        assertEquals(Long.valueOf(7), MongoUtil.asLong(document, "count", 7L));
        assertEquals("pear", MongoUtil.asString(document, "missing", "pear"));
        // A key that is present but null gives the default, just as a missing key does.
        assertEquals("pear", MongoUtil.asString(document, "none", "pear"));
    }

    @Test
    public void enumFormsFallBackOrThrow() {
        assertEquals(Kind.FRUIT, MongoUtil.asEnum(document, "kind", Kind.class));
        // Without a default, a missing field throws NullPointerException.
        assertThrows(NullPointerException.class, () -> MongoUtil.asEnum(document, "missing", Kind.class));
        // A String default is parsed as a name too: count is not a string, so VEGETABLE is used,
        // while ROUND names no constant and throws.
        assertEquals(Kind.VEGETABLE, MongoUtil.asEnum(document, "count", Kind.class, "VEGETABLE"));
        assertThrows(IllegalArgumentException.class, () -> MongoUtil.asEnum(document, "missing", Kind.class, "ROUND"));
        assertEquals(Kind.VEGETABLE, MongoUtil.asEnum(document, "missing", Kind.class, Kind.VEGETABLE));
        // A stored name that is no constant throws even when a default is given.
        assertThrows(IllegalArgumentException.class, () -> MongoUtil.asEnum(document, "shape", Kind.class, Kind.VEGETABLE));
    }
}
