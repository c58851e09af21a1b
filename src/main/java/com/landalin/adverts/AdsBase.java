/*
 * Abstract class with no members or behaviour of its own.
 */
package com.landalin.adverts;

public abstract class AdsBase {
}
