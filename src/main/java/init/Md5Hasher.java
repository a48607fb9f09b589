/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string when the
 * MD5 algorithm cannot be obtained.
 */
package init;

import java.security.MessageDigest;

public final class Md5Hasher {

    public static String md5Hex( String src )
    {
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance( "MD5" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return "";
        }
        char[] charArray = src.toCharArray();
        byte[] byteArray = new byte[ charArray.length ];
        for ( int i = 0; i < charArray.length; i++ )
        {
            // Each char keeps only its low 8 bits, so the hash takes one byte per char rather than
            // a charset encoding.
            byteArray[ i ] = (byte) charArray[ i ];
        }
        byte[] md5Bytes = md5.digest( byteArray );
        StringBuffer hexValue = new StringBuffer();
        for ( int i = 0; i < md5Bytes.length; i++ )
        {
            int val = md5Bytes[ i ] & 0xff;
            // Values below 16 are padded so that each byte gives two digits: 0x0a becomes "0a".
            if ( val < 16 )
            {
                hexValue.append( "0" );
            }
            hexValue.append( Integer.toHexString( val ) );
        }
        return hexValue.toString();
    }
}
