/*
 * Splits a line of text into ordered segments. Parenthesised groups whose formatting-stripped text
 * names one of a fixed set of keywords become highlighted segments. Everything else becomes plain
 * segments. Joining the segment texts gives back the input, except that highlighted groups lose
 * their formatting codes.
 */
package ralvavo.macecore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AbilityTextSplitter {
    /**
     * Matches one parenthesised run of 1 to 160 characters with no nested parentheses and no line
     * breaks, so longer or multi-line groups stay in plain text.
     */
    private static final Pattern parenthesesPattern = Pattern.compile("\\([^()\r\n]{1,160}\\)");
    private static final Pattern formattingCodePattern = Pattern.compile("(?i)§[0-9a-fk-or]");

    public static List<Segment> splitAbilityText(String text) {
        List<Segment> segments = new ArrayList<>();
        Matcher matcher = parenthesesPattern.matcher(text);
        int index = 0;

        while (matcher.find()) {
            String match = matcher.group();
            // Formatting codes are removed before the keyword test, so a code placed inside a word
            // cannot hide the keyword.
            String stripped = formattingCodePattern.matcher(match).replaceAll("");
            // Upper-casing with the root locale makes the test case-insensitive whatever the
            // default locale is; for example "(§aPearl catch)" strips to "(Pearl catch)" and
            // matches PEARL.
            boolean highlighted = stripped.toUpperCase(Locale.ROOT).matches(
                    ".*(SWAP|PEARL|SHIELD|BREACH|DENSITY|ELYTRA|TRIDENT|SPEAR|SLAM|DRAIN|BOUNCE|AUTO TRIGGER|DEFAULT).*");
            // A non-matching group leaves index unchanged, so its text ends up inside the next
            // plain segment.
            if (!highlighted) continue;

            if (matcher.start() > index) {
                segments.add(new Segment(text.substring(index, matcher.start()), false));
            }
            segments.add(new Segment(stripped, true));
            index = matcher.end();
        }

        // Emits the text after the last highlighted group; an empty input returns an empty list.
        if (index < text.length()) {
            segments.add(new Segment(text.substring(index), false));
        }
        return segments;
    }

    public record Segment(String text, boolean highlighted) {
        public String text() {
            return text;
        }

        public boolean highlighted() {
            return highlighted;
        }

    }
}
