package com.beldaza.storage;

import java.util.Vector;

/**
 * A node holds no data of its own. It prefixes every key with its name and a backslash and
 * forwards the call to its parent, so nested nodes store "a\b\key" in the root storage.
 */
public class Node extends IBase
{
    private static final String BACKSLASH = "\\";
    /**
     * The child name list is a string array kept under "\" inside this node. Its length therefore
     * lives under "name\\" in the parent and its elements under "name\\ 0 ", "name\\ 1 " and so on.
     */
    private static final String CHILDREN_KEY = BACKSLASH;
    private final IBase parent;
    private final String name;
    private final String prefix;
    
    /**
     * Clone a node
     * @param node
     */
    protected Node(Node node)
    {
        this.parent = node.parent;
        this.name = node.name;
        this.prefix = name + BACKSLASH;
    }
    
    /**
     * Construct a new node and attach it to a parent. 
     * @param parent Parent. It cannot be null. It can be a storage or a node.
     * @param name Name of this node. It cannot be null.
     */
    public Node(IBase parent, String name)
    {
        this.parent = parent;
        // A backslash is the path separator in prefixes, so any backslash in a name is turned into
        // '/' before trimming. This keeps one name from adding an extra path level.
        name = name.replaceAll("\\\\", "/");
        this.name = name.trim();
        this.prefix = this.name + BACKSLASH;
    }
    
    public final IBase getParent()
    {
        return parent;
    }

    public final String getName()
    {
        return name;
    }        
    
    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#saveString(java.lang.String, java.lang.String)
     */
    public void saveString(String key, String value)
    {
        parent.saveString(prefix + key, value);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#saveInt(java.lang.String, int)
     */
    public void saveInt(String key, int value)
    {
        parent.saveInt(prefix + key, value);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#getString(java.lang.String)
     */
    public String getString(String key)
    {
        return parent.getString(prefix + key);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#getInt(java.lang.String)
     */
    public int getInt(String key)
    {        
        return parent.getInt(prefix + key);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#clear(java.lang.String)
     */
    public void clear(String key)
    {
        parent.clear(prefix + key);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#clearAll()
     */
    public void clearAll()
    {
        // This removes what keys() lists and the child name list. Array element entries stay in
        // storage, unread once their length is gone.
        String[] keys = keys();
        for (int i = 0; i < keys.length; ++i)
        {
            String key = keys[i];
            clear(key);
        }
        clear(CHILDREN_KEY);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#keys()
     */
    public String[] keys()
    {
        Vector<String> keyList = new Vector<String>();
        String[] keys = parent.keys();
        for (int i = 0; i < keys.length; ++i)
        {
            String key = keys[i];
            // Keys of child nodes also start with this prefix, for example "child\x", so they are
            // returned as well and clearAll removes them too.
            if (key.startsWith(prefix))
            {
                key = key.substring(prefix.length());
                // Array elements (trailing SEPARATOR) and the child list key are left out of the
                // listing.
                if (!key.endsWith(SEPARATOR) && !key.equals(CHILDREN_KEY))
                {
                    keyList.add(key);
                }
            }
        }
        
        String[] result = new String[keyList.size()];
        keyList.toArray(result);
        return result;
    }
    
    
    /**
     * Return the parent node or null if it is not a node instance but a storage instance.
     * @return 
     */
    public Node getParentNode()
    {
        Node result = null;
        
        if (parent instanceof Node)
        {
            result = (Node)parent;
        }
        
        return result;
    }
    
    /**
     * Retrieve the children names list
     * @return An array containing all the name of the children
     */
    public String[] getChildNames()
    {
        return getStringArray(CHILDREN_KEY);
    }
    
    /**
     * Check if there is a child with the given name
     * @param childName Name of the child
     * @return true if such a child exist.
     */
    public boolean isChildExist(String childName)
    {
        boolean result = false;
        
        String[] childNames = getChildNames();
        if (childNames != null)
        {
            for (int i = 0; i < childNames.length; ++i)
            {
                if (childNames[i].equals(childName))
                {
                    result = true;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Get a child based on its name
     * @param childName Name of the child
     * @return Node the child instance
     */
    public Node getChild(String childName)
    {
        Node result = null;
        
        // Only names registered in the child list count. Values stored under an unregistered
        // name's prefix are not found here.
        if (isChildExist(childName))
        {
            try
            {
                result = new Node(this, childName);
            }
            catch (Exception ex)
            {
                // Should not occur
            }
        }
        
        return result;
    }
    
    /**
     * Add a child node to this node.
     * @param child The child node to be used
     * @return true if successful
     */
    public boolean addChild(Node child)
    {
        boolean result = false;
        // Only the name is recorded. The child's own parent is not checked, and its values stay
        // wherever that parent stores them.
        if ((child != null) && insertChildName(child.getName()))
        {
            result = true;
        }
        
        return result;
    }

    /**
     * Add a child node to this node.
     * @param childName The child name
     * @return The Node corresponding to the newly added Node.
     */
    public Node addChild(String childName)
    {
        Node result = null;
        if (insertChildName(childName))
        {
            try
            {
                result = new Node(this, childName);
            }
            catch (Exception ex)
            {
                // Should not occur
            }
        }
        else
        {
            // The name is already registered, so this returns a node for the existing child.
            // Calling addChild twice with one name is harmless.
            result = getChild(childName);
        }
        return result;
    }
    
    /**
     * Remove a child from this node.
     * @param child The child to be removed.
     * @return true if successful
     */
    public boolean removeChild(Node child)
    {
        // The values are cleared through the child's own parent before the name is dropped from
        // this node's list.
        child.clearAll();
        return removeChild(child.getName());
    }
    
    /**
     * Remove a child from this node.
     * @param childName The child to be removed.
     * @return true if successful
     */
    public boolean removeChild(String childName)
    {
        boolean result = false;
        
        if (removeChildName(childName))
        {
            result = true;
        }
        
        return result;
    }

    
    /**
     * Rewrites the child list with one extra slot at the end, for example ["a","b"] plus "c" gives
     * ["a","b","c"]. On a duplicate it returns false and nothing is saved.
     */
    private boolean insertChildName(String childName)
    {
        boolean result = true;
        int i;
        int newSize = 0;
        String[] names = getChildNames();
        if (names != null)
        {
            newSize = names.length;
        }
        newSize++;
        
        String[] newList = new String[newSize];
        // newSize > 1 only when names was non-null, so the loop cannot dereference null.
        if (newSize > 1)
        {
            for (i = 0; i < names.length; ++i)
            {
                newList[i] = names[i];
                if (names[i].equals(childName))
                {
                    result = false;
                    break;
                }
            }
        }
        if (result)
        {
            newList[newSize - 1] = childName;
            super.saveStringArray(CHILDREN_KEY, newList);
        }
        
        return result;
    }
    
    /**
     * Removes every entry equal to childName, for example ["a","b","a"] minus "a" gives ["b"]. It
     * returns false, with no write, when the name is absent, the list is missing or childName is
     * null.
     */
    private boolean removeChildName(String childName)
    {
        boolean result = false;
        int i;
        int deletedEntries = 0;
        String[] names = getChildNames();
        if (names != null && childName != null)
        {
            for (i = 0; i < names.length; ++i)
            {
                if (names[i].equals(childName))
                {
                    result = true;
                    names[i] = null;
                    deletedEntries++;
                }
            }
            if (result)
            {
                int j;
                
                String[] newList = new String[names.length-deletedEntries];
                j = 0;
                for (i = 0; i < names.length; ++i)
                {
                    if (names[i] != null)
                    {
                        newList[j++] = names[i];
                    }
                }
                
                super.saveStringArray(CHILDREN_KEY, newList);            
            }
        }
        return result;
    }    
}
