/*
 * Maps numeric color codes and free-text supply descriptions to color constants, each carrying a
 * web color string for display. get(int) looks up by code and get(String) by case-insensitive
 * name. getFromText normalizes a description, tries three regular expressions in turn and hands
 * the captured word to get(String). translateColorString is a separate helper that rewrites listed
 * substrings into color words the patterns know.
 */
package components.agent.device.enums;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import components.agent.locale.ThreadLocalizer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TonerColors {
	unknownColor(-2, "unknown"),
    unset(-1, "unknown"),
	unknown(0, "unknown"),
    black(1, "black"),
	cyan(2, "cyan"),
	magenta(3, "magenta"),
	yellow(4, "yellow"),
	white(5, "white"),
	red(6, "red"),
	green(7, "green"),
	blue(8, "blue"),
	photoBlack(9, "black"),
	matteBlack(10, "black"),
	/**
	 * The light tints use hex codes, while photoBlack, matteBlack and mattBlack share the plain
	 * "black" that black uses.
	 */
	lightCyan(11, "#E0FFFF"),
	lightMagenta(12, "#FFE0FF"),
	lightYellow(13, "#FFFFE0"),
	lightGray(14, "lightgray"),
	mattBlack(15, "black"),
	gray(16, "gray"),
	other(99, "other");
	
	private int value;
	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
	
	public String getDisplayValue() {
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}
	
	private String webColor;
	public String getWebColor() {
		return webColor;
	}
	
    TonerColors(int value, String webColor) {
        this.value = value;
        this.webColor = webColor;
    }

    public static TonerColors get(int value)
	{
    	for (TonerColors candidate : TonerColors.values()) {
            if (candidate.value == value) {
                return candidate;
            }
        }
        return unknownColor;
    }

    /**
     * Matching ignores case, so the lowercase word captured by getFromText still finds photoBlack.
     * A null or unknown name gives unknownColor.
     */
    public static TonerColors get(String value)
	{
    	for (TonerColors candidate : TonerColors.values()) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        return unknownColor;
    }

    @JsonIgnore
    static private Pattern colorsPattern1 = 
    		Pattern.compile(
    			".*(photoblack|matteblack|lightcyan|lightmagenta|lightyellow|lightgray|mattblack).*"
    			);
    	
    @JsonIgnore
    static private Pattern colorsPattern2 = 
    		Pattern.compile(
    			".*\\s+(yellow|black|cyan|magenta|white|green|blue|gray|red).*"
    			);

    @JsonIgnore
    static private Pattern colorsPattern3 = 
    		Pattern.compile(
    			"^(yellow|black|cyan|magenta|white|green|blue|gray|red).*"
    			);

    /**
     * A null text throws at the first replaceAll. Compound names are tried first on a copy with
     * spaces, brackets and hyphens removed; for example, "Photo-Black (XL)" becomes "photoblackxl"
     * and yields photoBlack.
     */
    public static TonerColors getFromText(String text)
	{
		String color1 = text.replaceAll(" ", "");
		color1 = color1.replaceAll("\\(", "");
		color1 = color1.replaceAll("\\)", "");
		color1 = color1.replaceAll("-", "");
		color1 = color1.toLowerCase();
		
		// This copy keeps spaces and turns "(" into a space, so a bracketed color still follows
		// whitespace; for example, "Toner (Cyan)" becomes "toner  cyan".
		String color2 = text.replaceAll("-", "");
		color2 = color2.replaceAll("\\(", " ");
		color2 = color2.replaceAll("\\)", "");
		color2 = color2.toLowerCase();

		
		Matcher m = colorsPattern1.matcher(color1);
		if (m.matches()) {
        	return TonerColors.get(m.group(1));
        }
        // Problem: z.B. Black und YellowBlack
		m = colorsPattern2.matcher(color2);
        if (m.matches()) {
        	return TonerColors.get(m.group(1));
        }
        // Catches a color word at the very start, such as "black toner", which has no whitespace
        // before its color.
        m = colorsPattern3.matcher(color2);
        if (m.matches()) {
        	return TonerColors.get(m.group(1));
        }

        return unknownColor;
	}
	
	/**
	 * The replacements run in order on the lowercased input, so "Hellgrau" becomes "lightgray".
	 * They also apply inside longer words, and a null color throws.
	 */
	public static String translateColorString(String color)
	{
		color = color.toLowerCase();
		color = color.replace("schwarz", "black");
		color = color.replace("gelb", "yellow");
		color = color.replace("rot", "red");
		color = color.replace("blau", "blue");
		color = color.replace("grau", "gray");
		color = color.replace("hell", "light");
		return color;
	}
}
