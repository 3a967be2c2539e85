package com.tencent.connect.auth;

/**
 * Stand-in for the QQ sign-in token. The stand-in never signs in, so a token holds nothing.
 */
public class QQToken {
}
