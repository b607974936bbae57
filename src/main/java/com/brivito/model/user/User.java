/*
 * Declares an empty user type with no fields or methods.
 */
package com.brivito.model.user;

public class User {

}
