// Stand-in for the Wireless Messaging API (JSR 120), which MicroEmulator does not have. The
// phone supplies the implementation through Connector.open("sms://..."); this phone has no SMS
// gateway, so that open fails.
package javax.wireless.messaging;

public interface Message {
}
