package init;

/**
 * Tells whether a local address is worth reporting: a dotted IPv4 literal.
 */
public final class IpAddressChecker {

    public static boolean isUsableAddress(String ip) {
        return ip != null && ip.matches("(\\d{1,3}\\.){3}\\d{1,3}");
    }
}
