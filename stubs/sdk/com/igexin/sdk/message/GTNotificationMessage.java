// Stand-in for the Getui push SDK (com.igexin.sdk): a notification shown by the SDK itself. The
// stand-in only delivers transmitted messages, so it never sends one.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
