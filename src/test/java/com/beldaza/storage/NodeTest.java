/*
 * Tests Node, a tree of named values kept in a UserPrefs, and SimpleIPConfig saved into it:
 * values, string arrays and children are stored and read back, children are removed with their
 * values, and a config round-trips with defaults for fields never saved.
 */
package com.beldaza.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldaza.storage.android.UserPrefs;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NodeTest {

    private UserPrefs prefs;
    private Node root;

    @Before
    public void setUp() {
        prefs = new UserPrefs(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0));
        root = new Node(prefs, "root");
    }

    @Test
    public void nodeStoresValuesArraysAndChildren() {
        root.saveString("name", "board");
        root.saveInt("count", 3);
        root.saveStringArray("list", new String[] {"a", "b"});
        Node child = root.addChild("child");
        child.saveInt("v", 7);

        assertEquals("board", root.getString("name"));
        assertEquals(3, root.getInt("count"));
        // A missing int reads as -1, and a missing array or child as null.
        assertEquals(-1, root.getInt("missing"));
        assertArrayEquals(new String[] {"a", "b"}, root.getStringArray("list"));
        assertNull(root.getStringArray("none"));
        assertArrayEquals(new String[] {"child"}, root.getChildNames());
        assertEquals(7, root.getChild("child").getInt("v"));
        assertNull(root.getChild("other"));
        // A child's value sits in the backing preferences under its full path joined by
        // backslashes, root\child\v.
        assertEquals(7, prefs.getInt("root\\child\\v"));

        String[] keys = root.keys();
        Arrays.sort(keys);
        // keys() gives names relative to the node, children's values included as child\v; the test
        // sorts them rather than rely on their order.
        assertArrayEquals(new String[] {"child\\v", "count", "list", "name"}, keys);
    }

    @Test
    public void childrenAreRemovedAndValuesCleared() {
        root.addChild("a").saveInt("v", 1);
        root.addChild("b");
        assertEquals(2, root.getChildNames().length);
        // Adding an existing child returns it with its values and adds no second one.
        assertEquals(1, root.addChild("a").getInt("v"));
        assertEquals(2, root.getChildNames().length);

        assertTrue(root.removeChild(root.getChild("a")));
        assertFalse(root.isChildExist("a"));
        // Removing a child clears its values from the preferences too, so its path reads as -1.
        assertEquals(-1, prefs.getInt("root\\a\\v"));
        assertFalse(root.removeChild("a"));
        root.addChild("b").addChild("c");
        assertTrue(root.removeChild(root.getChild("b")));
        // Removing b also dropped its child c: a re-added b has no children, and getChildNames
        // gives null, not an empty array.
        assertNull(root.addChild("b").getChildNames());

        root.saveString("k", "v");
        root.clearAll();
        assertEquals(0, root.keys().length);
        prefs.clearAll();
        assertEquals(0, prefs.keys().length);
    }

    @Test
    public void keysOfANestedNameAndArraysOfSimilarKeysStayApart() {
        Node child = root.addChild("myroot");
        child.saveInt("v", 1);
        // The child's name ends with the root's own name, yet keys() gives only myroot\v, and
        // clearAll removes the child's value too.
        assertArrayEquals(new String[] {"myroot\\v"}, root.keys());
        root.clearAll();
        assertEquals(-1, child.getInt("v"));

        String[] ten = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        // k1 spells the same as k followed by 1, yet saving it leaves all eleven items of k
        // intact.
        root.saveStringArray("k", ten);
        root.saveStringArray("k1", new String[] {"other"});
        assertArrayEquals(ten, root.getStringArray("k"));
    }

    @Test
    public void simpleIPConfigIsSavedAndReadBack() {
        SimpleIPConfig config = new SimpleIPConfig("board");
        config.setIp(new byte[] {(byte) 192, 0, 2, 10});
        config.setPassword("secret");
        config.setLock(true);
        config.setGateway(false);
        config.setTimeout(500);
        config.setProtocol(5);
        assertTrue(config.save(root));

        SimpleIPConfig read = SimpleIPConfig.createFromNode(root, "board");
        assertEquals("192.0.2.10", read.getIpAsText());
        assertEquals("secret", read.getPasswordAsText());
        assertTrue(read.getLock());
        assertFalse(read.getGateway());
        assertEquals(500, read.getTimeout());
        assertEquals(5, read.getProtocol());
        // A name with no saved child gives null rather than a config.
        assertNull(SimpleIPConfig.createFromNode(root, "other"));
    }

    @Test
    public void missingTimeoutAndProtocolTakeTheirDefaults() {
        root.addChild("bare").saveString("ip", "192.0.2.11");
        SimpleIPConfig read = SimpleIPConfig.createFromNode(root, "bare");
        // A child holding only ip reads with timeout 3000, protocol 0x8447 and lock false, and its
        // ip text becomes four bytes.
        assertEquals(3000, read.getTimeout());
        assertEquals(0x8447, read.getProtocol());
        assertFalse(read.getLock());
        assertArrayEquals(new byte[] {(byte) 192, 0, 2, 11}, read.getIp());
    }
}
