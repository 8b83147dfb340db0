/*
 * Declares DNSService as a public class with no fields or methods of its own.
 */
package components.common.net;

public class DNSService {
}
