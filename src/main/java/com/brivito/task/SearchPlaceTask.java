/*
 * Declares an empty class with no fields or methods.
 */
package com.brivito.task;

public class SearchPlaceTask {

}
