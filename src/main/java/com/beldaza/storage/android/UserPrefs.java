/*
 * Backs IBase with Android SharedPreferences, which makes it a root storage that Node chains
 * forward their prefixed keys to. Each write opens an editor, applies one change and commits it at
 * once, and reads fall back to fixed missing values.
 */
package com.beldaza.storage.android;

import android.content.SharedPreferences;

import com.beldaza.storage.IBase;

import java.util.Map;
import java.util.Set;

public class UserPrefs extends IBase
{
    private SharedPreferences preferences;
    
    /**
     * @param preferences valid SharedPreferences instance.
     */
    public UserPrefs(SharedPreferences preferences)
    {
        this.preferences = preferences;
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#saveString(java.lang.String, java.lang.String)
     */
    public void saveString(String key, String value)
    {
        SharedPreferences.Editor edit = preferences.edit();    
        edit.putString(key, value);
        // commit writes synchronously; its success result is not checked.
        edit.commit();
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#saveInt(java.lang.String, int)
     */
    public void saveInt(String key, int value)
    {
        SharedPreferences.Editor edit = preferences.edit();    
        edit.putInt(key, value);
        edit.commit();
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#getString(java.lang.String)
     */
    public String getString(String key)
    {
        return preferences.getString(key, null);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#getInt(java.lang.String)
     */
    public int getInt(String key)
    {
        // -1 marks a missing key, and getStringArray treats a negative length as no array, so a
        // missing array yields null; a stored -1 looks the same as no entry.
        return preferences.getInt(key, -1);
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#clear(java.lang.String)
     */
    public void clear(String key)
    {
        SharedPreferences.Editor edit = preferences.edit();    
        edit.remove(key);
        edit.commit();
    }

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#clearAll()
     */
    public void clearAll()
    {
        SharedPreferences.Editor edit = preferences.edit();    
        // Removes every entry in this preferences file, not just keys under one node.
        edit.clear();
        edit.commit();
    }    

    /* (non-Javadoc)
     * @see com.beldaza.storage.IBase#keys()
     */
    public String[] keys()
    {
        String[] results = null;
        
        // The listed keys include raw node-prefixed and array element keys; Node.keys filters
        // them.
        Map<String, ?> allKeys = preferences.getAll();
        Set<String> keySet = allKeys.keySet();
        results = new String[keySet.size()];
        keySet.toArray(results);
        
        return results;
    }

}
