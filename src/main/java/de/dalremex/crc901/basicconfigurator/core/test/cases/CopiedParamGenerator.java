/*
 * Declares an empty class with no fields or methods.
 */
package de.dalremex.crc901.basicconfigurator.core.test.cases;

public class CopiedParamGenerator {
}
