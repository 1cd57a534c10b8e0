package com.beldaza.storage;

/**
 * Data storage / access interface.
 * This interface assume the following :
 * - supported types are String, int
 * - supported array type : String
 */
public abstract class IBase 
{
    /** Separator used to dynamically build storage keys list (when working with arrays) */
    protected static final String SEPARATOR = " ";
    
    /**
     * Save a single String value
     * @param key Key (unique name/id) associated with this value
     * @param value String value
     */
    public abstract void saveString(String key, String value);
    
    /**
     * Save a single int value
     * @param key Key (unique name/id) associated with this value
     * @param value int value
     */    
    public abstract void saveInt(String key, int value);
    
    /**
     * Retrieve a String value
     * @param key Key (unique name/id) to identify the value
     * @return The String value.
     */
    public abstract String getString(String key);
    
    /**
     * Retrieve an int value
     * @param key Key (unique name/id) to identify the value
     * @return The int value.
     */
    public abstract int getInt(String key);
    
    /**
     * Remove a value from the storage
     * @param key Key (unique name/id) associated with the value to be removed
     */
    public abstract void clear(String key);

    /**
     * Remove all values from the storage
     */
    public abstract void clearAll();
    
    /**
     * Retrieve all the keys used in the storage
     * @return An array containing all the existing keys in the storage
     */
    public abstract String[] keys();
    
    /**
     * Save a list of string values into the storage under the given key.
     * @param key unique ID used to retrieve the list
     * @param values list of values to be stored
     */
    public void saveStringArray(String key, String[] values)
    {
        // A null array writes nothing, not even the length, so a later read sees whatever was
        // stored before under this key.
        if (values != null)
        {
            // The length goes under the bare key and each element under key + SEPARATOR + index +
            // SEPARATOR. For example, key "k" with {"a","b"} writes "k"=2, "k 0 "="a" and "k 1 "="b".
            // Node.keys() hides element keys by their trailing separator.
            saveInt(key, values.length);
            for (int i = 0; i < values.length; ++i)
            {
                saveString(key + SEPARATOR + i + SEPARATOR, values[i]);
            }
        }        
    }
    
    /**
     * Retrieve a list of strings saved into the storage.
     * @param key unique ID used to retrieve the list
     * @return The list of values saved or null if it does not exist.
     */
    public String[] getStringArray(String key)
    {
        String[] result = null;
        
        int length = getInt(key);
        // A negative length means the key is absent (UserPrefs reads a missing int as -1), so the
        // result is null. A stored length of 0 gives an empty array, not null.
        if (length >= 0)
        {
            result = new String[length];
            for (int i = 0; i < result.length; ++i)
            {
                result[i] = getString(key + SEPARATOR + i + SEPARATOR);
            }
        }
        
        return result;
    }
}
