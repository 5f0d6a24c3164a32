/*
 * Checks single rules of the bundled utility libraries by their results on small inputs: hex
 * printing of array ranges, error reporting for a threaded call, string matching and splitting,
 * date and decimal parsing, object path lookup, marshalling into maps and a filtered file move.
 * The tests share no state beyond the work root used by the last one.
 */
package com.welmevio.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmevio.mutil.HexStringX;
import com.welmevio.mutil.concurrent.ThreadedExecutor;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dramerio.mutil.DateUtil;
import net.dramerio.mutil.FileUtil;
import net.dramerio.mutil.ObjectHelper;
import net.dramerio.mutil.StringUtil;
import net.dramerio.mutil.xmap.XMLMarshallable;
import net.dramerio.mutil.xmap.XMLMarshallableUtil;
import net.dramerio.mutil.xmap.XMapUtil;

import org.junit.Test;

/**
 * The rules of the utility libraries that ship with the kernel.
 */
public class UtilityLibrariesTest {

    @Test
    public void hexRangesPrintOnlyTheRequestedElements() {
        // Start 1 and count 2 pick the values 2 and 3, each printed as two hex digits, giving
        // 0203; the 1 at index 0 is left out.
        assertEquals("0203", HexStringX.printHex(new int[] {1, 2, 3}, 1, 2));
        assertEquals("0203", HexStringX.printHex(new short[] {1, 2, 3}, 1, 2));
    }

    @Test
    public void aCallThatCannotBeMadeIsReportedAsAnError() {
        ThreadedExecutor executor = new ThreadedExecutor();
        try {
            // "text".concat(null) cannot complete; the executor reports this through getError on
            // its result rather than throwing to the caller.
            assertTrue(executor.execute("text", "concat", new Object[] {null}, 5000).getError());
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void stringRules() throws Exception {
        // ab ends in b and matches; ac does not match, even though it ends in c.
        assertFalse(StringUtil.match("*b|c", "ac"));
        assertTrue(StringUtil.match("*b|c", "ab"));
        // getSecondPart returns the piece between the first and second ::, and deleteFirstPart
        // returns everything after the first ::.
        assertEquals("b", StringUtil.getSecondPart("a::b::c", "::"));
        assertEquals("b", StringUtil.deleteFirstPart("a::b", "::"));
        // The milliseconds after the dot survive parsing: 345.
        assertEquals(345, DateUtil.parseDate("2026/12/17 10:11:12.345").getTime() % 1000);
        // 0.1 comes back with scale 1 as BigDecimal("0.1"), not the long binary expansion that new
        // BigDecimal(0.1) gives; assertEquals also compares the scale.
        assertEquals(new BigDecimal("0.1"), ObjectHelper.figureOutBigDecimal(0.1d, null, false));
    }

    @Test
    public void objectPathsFollowTheirIndexAndSubstitution() {
        Map<String, Object> first = new HashMap<String, Object>();
        first.put("n", "1");
        Map<String, Object> second = new HashMap<String, Object>();
        second.put("n", "2");
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("items", Arrays.asList(first, second));
        root.put("a.b", "dotted");
        Set<Object> results = new HashSet<Object>();
        // Index 1 picks the second map, so only its n, "2", is collected.
        ObjectHelper.invokeCallMultiple(root, "items[1].n", results);
        assertEquals(new HashSet<Object>(Arrays.asList("2")), results);
        // With '_' as the last argument, the path a_b reaches the key "a.b".
        assertEquals("dotted", ObjectHelper.invokeCall(root, "a_b", false, false, '_'));
        // A null path returns the root object itself.
        assertSame(root, ObjectHelper.invokeCall(root, null));
    }

    @Test
    public void anArrayOfMarshallablesIsStoredAsMaps() {
        Map<String, Object> m = new HashMap<String, Object>();
        XMLMarshallableUtil.setArrayOfMarshallables(m, "items", "item", new XMLMarshallable[] {
                XMLMarshallableUtil.toXMLMarshallable(new Exception("one")),
                XMLMarshallableUtil.toXMLMarshallable(new Exception("two"))});
        List<Map> items = XMapUtil.getMultipleChild(m, "items", "item");
        // The order of the array is kept, and each exception's message is stored under msg.
        assertEquals("two", items.get(1).get("msg"));
    }

    @Test
    public void aFilteredMoveLeavesTheOtherFiles() throws Exception {
        File dir = TestModules.folder("filtered-move");
        File src = new File(dir, "src");
        TestModules.write(src, "a.txt", "a");
        TestModules.write(src, "b.log", "b");
        // The filter accepts only .txt names, so a.txt moves to dest and b.log stays in src.
        FileUtil.move(src, new File(dir, "dest"), false, (d, name) -> name.endsWith(".txt"));
        assertTrue(new File(dir, "dest/a.txt").isFile());
        assertTrue(new File(src, "b.log").isFile());
    }
}
