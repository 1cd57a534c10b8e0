/*
 * Splits command-line tokens in one pass in the constructor into positional arguments and "-name
 * [value]" options, which the getters then read. Option names drop the leading '-' and map to
 * their value or null. For example {"in.txt","-n","5","-v"} gives the argument "in.txt" and the
 * options n=5 and v=null.
 */
package com.beldaza.tools;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandLineParser 
{
    private ArrayList<String> arguments;
    private HashMap<String,String> options;
    
    public CommandLineParser(String[] args)
    {
        arguments = new ArrayList<String>();
        options = new HashMap<String,String>();
        
        if (args != null)
        {
            for (int i = 0; i < args.length; ++i)
            {
                switch (args[i].charAt(0))
                {
                    case '-':
                        // A lone "-" is dropped, counted neither as an option nor as an argument.
                        if (args[i].length() > 1)
                        {
                            String key = args[i].substring(1);
                            String value = null;
                            
                            if (i+1 < args.length)
                            {
                                // The next token is taken as the value only if it is not empty
                                // and does not start with '-'. So in "-n 5" the "5" is the value,
                                // and in "-x -3" the "-3" becomes its own option.
                                if ((args[i+1].length() > 0) && (args[i+1].charAt(0) != '-'))
                                {
                                    // Advancing i consumes the value, so the loop does not add it
                                    // again as a positional argument.
                                    ++i;
                                    value = args[i];
                                }
                            }
                            
                            // A repeated option keeps only its last value.
                            options.put(key, value);
                        }                        
                        break;
                    default:
                        arguments.add(args[i]);
                        break;
                }
            }
        }
    }
    
    public String getArgument(int i) throws IndexOutOfBoundsException
    {
        return arguments.get(i);
    }
    
    public int getArgumentCount()
    {
        return arguments.size();
    }
    
    public String[] getArguments()
    {
        // Returns a new array, so changing it does not change the parser.
        String[] results = new String[arguments.size()];
        results = arguments.toArray(results);
        return results;
    }
    
    public boolean hasOption(String optionName)
    {
        return options.containsKey(optionName);
    }
    
    public String[] getOptionNames()
    {
        // HashMap order is unspecified, so option names may come back in any order.
        ArrayList<String> optionsTemp = new ArrayList<String>(options.keySet());
        String[] results = new String[optionsTemp.size()];
        results = optionsTemp.toArray(results);
        return results;
    }
    
    public String getOptionValue(String optionName)
    {
        return options.get(optionName);
    }
    
}
