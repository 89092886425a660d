/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarorel.maas.model;

public class ApiRequestResult {
}
