/*
 * Checks that a Property with the type "float" is rejected by an IllegalArgumentException whose
 * message names both the property and the type.
 */
package org.ralravel.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The definition of a property */
class PropertyTest {

	@Test
	void unknownTypeIsRejected() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new Property("x.size", "xs", "float", "1", "size of x", ""));
		assertEquals("Bad type in 'x.size': float", e.getMessage());
	}
}
