/* Stand-in for the Firebase client, see Firebase.java: its subclass names the type to read. */
package com.firebase.client;

public abstract class GenericTypeIndicator<T> {
}
