/*
 * Names three authentication modes, and UConfig persists the chosen constant's name() as text.
 */
package com.brivito.preference;

public enum AuthType {
    ANONYM, FACEBOOK, SIGN
}
