// Stand-in for the RongCloud IM library (no registry serves it): the body of a message; the app's own
// message types extend it.
package io.rong.imlib.model;

public abstract class MessageContent {
}
