/*
 * The three ways a login can be made.
 */
package com.torvitec.login.open;

public enum LoginType {
    FACEBOOK,
    GOOGLE,
    PHONE
}
