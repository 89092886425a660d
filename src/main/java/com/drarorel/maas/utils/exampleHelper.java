/*
 * Empty class with no members.
 */
package com.drarorel.maas.utils;

public class exampleHelper {
}
