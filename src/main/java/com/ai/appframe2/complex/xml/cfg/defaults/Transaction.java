/*
 * A class with no fields or methods, so instances carry no configuration data.
 */
package com.ai.appframe2.complex.xml.cfg.defaults;

public class Transaction {
}
