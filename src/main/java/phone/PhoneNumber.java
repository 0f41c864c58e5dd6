package phone;

/** The kind of a client's phone number (ClientInfo.type). */
public class PhoneNumber {
}
