/*
 * Parses arithmetic over OID-style and named variables with Calculator and evaluates it as a long.
 */
package components.common.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CalculatorTest {

	@Test
	void formulaOverOidVariables() {
		Calculator calc = new Calculator();
		calc.parse("1.3.6.1.2.1.43.10.2.1.4.1.? + 2 * (.1.3.6.1.4.1.5 - 1)", true);
		List<String> found = new ArrayList<>(calc.getFoundVariables().keySet());
		// The found variables come back in the order they appear in the formula.
		assertEquals(List.of("1.3.6.1.2.1.43.10.2.1.4.1.?", ".1.3.6.1.4.1.5"), found);

		calc.replaceVar(found.get(0), "1.3.6.1.2.1.43.10.2.1.4.1.1");
		calc.addVariable("1.3.6.1.2.1.43.10.2.1.4.1.1", 100);
		calc.addVariable(".1.3.6.1.4.1.5", 11);
		// After the wildcard OID is replaced and set: 100 + 2 * (11 - 1) = 120.
		assertEquals(120, calc.calculateLong());
	}

	@Test
	void namedVariablesPrecedenceAndUnsetValues() {
		Calculator calc = new Calculator();
		calc.addVariable("printerMono", 10);
		calc.addVariable("copierMono", 4);
		calc.parse("printerMono+copierMono*2-faxMono/2");
		// faxMono is never added and counts as 0: 10 + 4*2 - 0/2 = 18; the next formula gives
		// -(10+4)/7 = -2.
		assertEquals(18, calc.calculateLong());
		calc.parse("-(printerMono+copierMono)/7");
		assertEquals(-2, calc.calculateLong());
		calc.parse("(printerMono+1");
		// parse accepts the unbalanced parenthesis; only calculateLong throws.
		assertThrows(IllegalArgumentException.class, calc::calculateLong);
	}
}
