package components.common.calculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates arithmetic formulas (+ - * / and parentheses) over numbers and variables. A variable
 * name is any run of letters, digits, '_', '.' and '?' that is not a number, so SNMP OIDs can be
 * variables. Variables without a value count as 0.
 */
public class Calculator {

	/**
	 * tokens and pos are parse state, so one instance handles one formula at a time.
	 */
	private List<String> tokens = new ArrayList<String>();
	private Map<String, Long> variables = new HashMap<String, Long>();
	/**
	 * Insertion order keeps names in formula order. A name used twice appears once, and its value
	 * stays null.
	 */
	private Map<String, Long> foundVariables = new LinkedHashMap<String, Long>();
	private int pos;

	public void addVariable(String name, long value) {
		variables.put(name, value);
	}

	public void parse(String formula) {
		parse(formula, false);
	}

	/**
	 * @param findVariables collect the variable names of the formula (getFoundVariables)
	 */
	public void parse(String formula, boolean findVariables) {
		// Each parse starts afresh, but values added with addVariable are kept.
		tokens = new ArrayList<String>();
		foundVariables = new LinkedHashMap<String, Long>();
		int i = 0;
		while (i < formula.length()) {
			char c = formula.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if ("+-*/()".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else {
				int start = i;
				while (i < formula.length() && isNameChar(formula.charAt(i)))
					i++;
				// No name character was taken, so c is not an accepted character, e.g. '%' or '^'.
				if (i == start)
					throw new IllegalArgumentException("Invalid character '" + c + "' in formula: " + formula);
				String token = formula.substring(start, i);
				tokens.add(token);
				// "12" and "1.5" are numbers. "1a" and "1e5" do not match isNumber, so they count
				// as variables.
				if (findVariables && !isNumber(token))
					foundVariables.put(token, null);
			}
		}
	}

	public Map<String, Long> getFoundVariables() {
		return foundVariables;
	}

	/**
	 * Puts newName in place of the variable name in the parsed formula.
	 */
	public void replaceVar(String name, String newName) {
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.get(i).equals(name))
				tokens.set(i, newName);
		}
	}

	/**
	 * The value of the parsed formula, rounded to a whole number.
	 */
	public long calculateLong() {
		pos = 0;
		double result = expression();
		// Leftover tokens such as in "2 3" or "(1))" are rejected.
		if (pos < tokens.size())
			throw new IllegalArgumentException("Unexpected '" + tokens.get(pos) + "' in formula");
		// Rounds half up, so 2.5 gives 3 and -2.5 gives -2. Infinity from a division by zero gives
		// Long.MAX_VALUE, and NaN gives 0.
		return Math.round(result);
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '?';
	}

	private static boolean isNumber(String token) {
		// Accepts "12", "12." , "12.5" and ".5", with no sign or exponent.
		return token.matches("\\d+(\\.\\d*)?|\\.\\d+");
	}

	/**
	 * + and - bind weaker than * and / (term), and both evaluate left to right: 2+3*4 = 14, 8-2-1
	 * = 5.
	 */
	private double expression() {
		double value = term();
		while (pos < tokens.size() && (tokens.get(pos).equals("+") || tokens.get(pos).equals("-"))) {
			if (tokens.get(pos++).equals("+"))
				value += term();
			else
				value -= term();
		}
		return value;
	}

	private double term() {
		double value = factor();
		while (pos < tokens.size() && (tokens.get(pos).equals("*") || tokens.get(pos).equals("/"))) {
			if (tokens.get(pos++).equals("*"))
				value *= factor();
			else
				value /= factor();
		}
		return value;
	}

	private double factor() {
		if (pos >= tokens.size())
			throw new IllegalArgumentException("Unexpected end of formula");
		String token = tokens.get(pos++);
		// Unary signs, so "-(2+3)" and "--4" parse.
		if (token.equals("-"))
			return -factor();
		if (token.equals("+"))
			return factor();
		if (token.equals("(")) {
			double value = expression();
			if (pos >= tokens.size() || !tokens.get(pos++).equals(")"))
				throw new IllegalArgumentException("Missing ')' in formula");
			return value;
		}
		if (isNumber(token))
			return Double.parseDouble(token);
		Long value = variables.get(token);
		// A name without a value counts as 0.
		return value == null ? 0 : value;
	}
}
