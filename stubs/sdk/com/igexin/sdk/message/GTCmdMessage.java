// Stand-in for the Getui push SDK (com.igexin.sdk): the result of a command. The stand-in runs no
// commands, so it never sends one.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
