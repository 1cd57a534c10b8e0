package _1;

import com.beldaza.tools.Hexadecimal;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
    Utilities for MAC manipulations
*/
public class MacUtil {

    /**
     * The hex bytes are turned into a string on every call and used as the algorithm name for both
     * the key and the Mac, so the two always match.
     */
    private static final byte[] ALGORITHM = Hexadecimal.toBytes("486d616353484131");

    /**
        Add a MAC to the given data
        @param param the data
        @param password a password
        @return the data with a MAC added to it
    */
    public static byte[] withMac( byte[] param, byte[] password ) {
        byte[] result = null;
        // The result is the input followed by its MAC. It is null when no MAC can be computed,
        // never the bare input.
        byte[] mac = computeMac( param, password );
        if (mac != null && mac.length > 0) {
            result = new byte[param.length+mac.length];
            System.arraycopy(param, 0, result, 0, param.length);
            System.arraycopy(mac, 0, result, param.length, mac.length);
        }
        return result;
    }

    /**
        Verify that a given data has the correct MAC at the end
        @param param the data
        @param password a password
        @return true if the data ends with a MAC computed from the rest of the data
    */
    public static boolean endsWithMac( byte[] param, byte[] password ) {
        boolean result = false;
        // This first MAC only gives the MAC length. The input must be strictly longer than that,
        // so anything of MAC length or shorter is false.
        byte[] mac = computeMac( param, password );
        if (mac != null && param.length > mac.length) {
            boolean diff = false;
            int offset = param.length - mac.length;
            byte[] content = new byte[offset];
            System.arraycopy(param, 0, content, 0, offset);
            mac = computeMac( content, password );
            if (mac == null) {
                return false;
            }
            for (int i = 0; i < mac.length; i++) {
                if (mac[i] != param[offset+i]) {
                    diff = true;
                    break;
                }
            }
            result = !diff;
        }
        return result;
    }

    /**
        Compute the MAC for the given data
        @param param the data
        @param password a password
        @return a MAC of the data
    */
    public static byte[] computeMac( byte[] param, byte[] password ) {
        byte[] result = null;
        try {
            // Any failure is swallowed and returns null, including a null or empty password that
            // SecretKeySpec rejects.
            SecretKeySpec key = new SecretKeySpec(password, new String(ALGORITHM));
            Mac mac = Mac.getInstance(new String(ALGORITHM));
            mac.init(key);
            result = mac.doFinal(param);
        } catch (Exception ex) {
        }
        return result;
    }

}
