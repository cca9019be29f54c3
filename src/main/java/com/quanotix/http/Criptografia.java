/*
 * Declares a class in the http package with no members.
 */
package com.quanotix.http;

public class Criptografia {

}
