package app.session;

/** Part of a Session record. */
public class Contact {
}
