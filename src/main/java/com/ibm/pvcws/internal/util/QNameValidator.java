/*
 * Checks that a name and an optional prefix each form an NCName, using one regular expression that
 * is built on first use and kept in a static field. getProductionPattern joins lists of letter,
 * ideographic, digit, combining and extender characters into two character classes, one for the
 * first character and one for the rest. It compiles them by calling java.util.regex.Pattern
 * through reflection and stores the result in the field. validateQName builds the pattern if it is
 * absent, matches the non-empty prefix and then the name in full, and throws InvalidQNameException
 * for a failed match. Reflection failures are logged, not thrown, and when no pattern can be built
 * the check is skipped.
 */
package com.ibm.pvcws.internal.util;

import com.ibm.pvcws.internal.jaxrpc.exception.InvalidQNameException;
import com.ibm.pvcws.internal.trace.Logger;
import com.ibm.pvcws.internal.trace.Messages;

import java.lang.reflect.InvocationTargetException;

/**
 * This class will check that qNames and prefixes are valid
 * as laid down by the Namespaces in XML specification
 * as well as the XML specification.
 */

public class QNameValidator {

    /**
     * Holds the compiled java.util.regex.Pattern, typed as Object because it is only reached
     * through reflection. Null means it has not been built yet or the last build failed.
     * getProductionPattern assigns it only on a successful compile, and validateQName reads it
     * before every check, so a failed build is retried on the next call.
     */
    private static Object ncNamePattern = null;

    /**
     * Pieces used to build the bracketed ranges and the alternative separators in the character
     * lists below. The lists are joined inside one character class, where the ranges are a union
     * and need no separator: a "|" there would be a literal character.
     */
    private static final String OPEN_SQ_BR = "[";
    /**
     * Closes each nested "[x-y]" class. Because ncNameProduction wraps a whole list in one more
     * pair of brackets, each nested class adds its members to the outer class as a union. For
     * example, "[[A-Z][a-z]_]" accepts 'Q', 'q' and '_'.
     */
    private static final String CLOSE_SQ_BR = "]";
    /**
     * DASH is only ever appended between the two endpoints inside a nested pair of brackets, so it
     * always forms a range such as A-Z. The standalone hyphen that names may contain is added
     * separately, escaped, in nameChars.
     */
    private static final String DASH = "-";
    private static final String OR = "";

    /**
     * Get a pattern for NCName matching
     * NCNAME from XML Namespaces spec is a restricted name non-terminal
     * from XML Spec
     * Disallowed chars: :
     * {
     *   [4]   NameChar      ::= Letter | Digit | '.' | '-' | '_' | ':' | CombiningChar | Extender
     *
     *   [5]   Name          ::= (Letter | '_' | ':') (NameChar)*
     *
     *   Namespaces4XML
     *   [1]   NCName        ::= (Letter | '_') (NCNameChar)*
     *   [2]   NCNameChar    ::= Letter | Digit | '.' | '-' | '_' | CombiningChar | Extender
     *
     *  }
     * We simply list the Char ranges as options.
     *
     * @return the compiled pattern, or null if it could not be created
     */
    private static Object getProductionPattern() {

        // BaseChar
        StringBuilder letterRegex = new StringBuilder();
        // Each range is wrapped as "[x-y]", single characters are appended bare, and alternatives
        // are separated by OR. For example, the first two entries yield "[A-Z][a-z]". The last
        // entry has no trailing separator; one is added when the lists are joined below.
        // Characters are appended literally, so any ASCII character with a special meaning inside
        // a character class would need escaping, as is done for the hyphen in nameChars.
        letterRegex.append(OPEN_SQ_BR).append('A').append(DASH).append('Z').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('a').append(DASH).append('z').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u00C0').append(DASH).append('\u00D6').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u00D8').append(DASH).append('\u00F6').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u00F8').append(DASH).append('\u00FF').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0100').append(DASH).append('\u0131').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0134').append(DASH).append('\u013E').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0141').append(DASH).append('\u0148').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u014A').append(DASH).append('\u017E').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0180').append(DASH).append('\u01C3').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u01CD').append(DASH).append('\u01F0').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u01F4').append(DASH).append('\u01F5').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u01FA').append(DASH).append('\u0217').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0250').append(DASH).append('\u02A8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u02BB').append(DASH).append('\u02C1').append(CLOSE_SQ_BR).append(OR)
                .append('\u0386').append(OR)
                .append(OPEN_SQ_BR).append('\u0388').append(DASH).append('\u038A').append(CLOSE_SQ_BR).append(OR)
                .append('\u038C').append(OR)
                .append(OPEN_SQ_BR).append('\u038E').append(DASH).append('\u03A1').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u03A3').append(DASH).append('\u03CE').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u03D0').append(DASH).append('\u03D6').append(CLOSE_SQ_BR).append(OR)
                .append('\u03DA').append(OR)
                .append('\u03DC').append(OR)
                .append('\u03DE').append(OR)
                .append('\u03E0').append(OR)
                .append(OPEN_SQ_BR).append('\u03E2').append(DASH).append('\u03F3').append(CLOSE_SQ_BR)
                .append(OPEN_SQ_BR).append('\u0401').append(DASH).append('\u040C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u040E').append(DASH).append('\u044F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0451').append(DASH).append('\u045C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u045E').append(DASH).append('\u0481').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0490').append(DASH).append('\u04C4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u04C7').append(DASH).append('\u04C8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u04CB').append(DASH).append('\u04CC').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u04D0').append(DASH).append('\u04EB').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u04EE').append(DASH).append('\u04F5').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u04F8').append(DASH).append('\u04F9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0531').append(DASH).append('\u0556').append(CLOSE_SQ_BR).append(OR)
                .append('\u0559').append(OR)
                .append(OPEN_SQ_BR).append('\u0561').append(DASH).append('\u0586').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u05D0').append(DASH).append('\u05EA').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u05F0').append(DASH).append('\u05F2').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0621').append(DASH).append('\u063A').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0641').append(DASH).append('\u064A').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0671').append(DASH).append('\u06B7').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06BA').append(DASH).append('\u06BE').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06C0').append(DASH).append('\u06CE').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06D0').append(DASH).append('\u06D3').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06C0').append(DASH).append('\u06CE').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06D0').append(DASH).append('\u06D3').append(CLOSE_SQ_BR).append(OR)
                .append('\u06D5').append(OR)
                .append(OPEN_SQ_BR).append('\u06E5').append(DASH).append('\u06E6').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0905').append(DASH).append('\u0939').append(CLOSE_SQ_BR).append(OR)
                .append('\u093D').append(OR)
                .append(OPEN_SQ_BR).append('\u0958').append(DASH).append('\u0961').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0985').append(DASH).append('\u098C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u098F').append(DASH).append('\u0990').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0993').append(DASH).append('\u09A8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u09AA').append(DASH).append('\u09B0').append(CLOSE_SQ_BR).append(OR)
                .append('\u09B2').append(OR)
                .append(OPEN_SQ_BR).append('\u09B6').append(DASH).append('\u09B9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u09DC').append(DASH).append('\u09DD').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u09DF').append(DASH).append('\u09E1').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u09F0').append(DASH).append('\u09F1').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A05').append(DASH).append('\u0A0A').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A0F').append(DASH).append('\u0A10').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A13').append(DASH).append('\u0A28').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A2A').append(DASH).append('\u0A30').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A32').append(DASH).append('\u0A33').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A35').append(DASH).append('\u0A36').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A38').append(DASH).append('\u0A39').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A59').append(DASH).append('\u0A5C').append(CLOSE_SQ_BR).append(OR)
                .append('\u0A5E').append(OR)
                .append(OPEN_SQ_BR).append('\u0A72').append(DASH).append('\u0A74').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A85').append(DASH).append('\u0A8B').append(CLOSE_SQ_BR).append(OR)
                .append('\u0A8D').append(OR)
                .append(OPEN_SQ_BR).append('\u0A8F').append(DASH).append('\u0A91').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A93').append(DASH).append('\u0AA8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0AAA').append(DASH).append('\u0AB0').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0AB2').append(DASH).append('\u0AB3').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0AB5').append(DASH).append('\u0AB9').append(CLOSE_SQ_BR).append(OR)
                .append('\u0ABD').append(OR)
                .append('\u0AE0').append(OR)
                .append(OPEN_SQ_BR).append('\u0B05').append(DASH).append('\u0B0C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B0F').append(DASH).append('\u0B10').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B13').append(DASH).append('\u0B28').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B2A').append(DASH).append('\u0B30').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B32').append(DASH).append('\u0B33').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B36').append(DASH).append('\u0B39').append(CLOSE_SQ_BR).append(OR)
                .append('\u0B3D').append(OR)
                .append(OPEN_SQ_BR).append('\u0B5C').append(DASH).append('\u0B5D').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B5F').append(DASH).append('\u0B61').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B85').append(DASH).append('\u0B8A').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B8E').append(DASH).append('\u0B90').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B92').append(DASH).append('\u0B95').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B99').append(DASH).append('\u0B9A').append(CLOSE_SQ_BR).append(OR)
                .append('\u0B9C').append(OR)
                .append(OPEN_SQ_BR).append('\u0B9E').append(DASH).append('\u0B9F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BA3').append(DASH).append('\u0BA4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BA8').append(DASH).append('\u0BAA').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BAE').append(DASH).append('\u0BB5').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BB7').append(DASH).append('\u0BB9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C05').append(DASH).append('\u0C0C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C0E').append(DASH).append('\u0C10').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C12').append(DASH).append('\u0C28').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C2A').append(DASH).append('\u0C33').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C35').append(DASH).append('\u0C39').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C60').append(DASH).append('\u0C61').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C85').append(DASH).append('\u0C8C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C8E').append(DASH).append('\u0C90').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C92').append(DASH).append('\u0CA8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0CAA').append(DASH).append('\u0CB3').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0CB5').append(DASH).append('\u0CB9').append(CLOSE_SQ_BR).append(OR)
                .append('\u0CDE').append(OR)
                .append(OPEN_SQ_BR).append('\u0CE0').append(DASH).append('\u0CE1').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D05').append(DASH).append('\u0D0C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D0E').append(DASH).append('\u0D10').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D12').append(DASH).append('\u0D28').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D2A').append(DASH).append('\u0D39').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D60').append(DASH).append('\u0D61').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0E01').append(DASH).append('\u0E2E').append(CLOSE_SQ_BR).append(OR)
                .append('\u0E30').append(OR)
                .append(OPEN_SQ_BR).append('\u0E32').append(DASH).append('\u0E33').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0E40').append(DASH).append('\u0E45').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0E81').append(DASH).append('\u0E82').append(CLOSE_SQ_BR).append(OR)
                .append('\u0E84').append(OR)
                .append(OPEN_SQ_BR).append('\u0E87').append(DASH).append('\u0E88').append(CLOSE_SQ_BR).append(OR)
                .append('\u0E8A').append(OR)
                .append('\u0E8D').append(OR)
                .append(OPEN_SQ_BR).append('\u0E94').append(DASH).append('\u0E97').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0E99').append(DASH).append('\u0E9F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0EA1').append(DASH).append('\u0EA3').append(CLOSE_SQ_BR).append(OR)
                .append('\u0EA5').append(OR)
                .append('\u0EA7').append(OR)
                .append(OPEN_SQ_BR).append('\u0EAA').append(DASH).append('\u0EAB').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0EAD').append(DASH).append('\u0EAE').append(CLOSE_SQ_BR).append(OR)
                .append('\u0EB0').append(OR)
                .append(OPEN_SQ_BR).append('\u0EB2').append(DASH).append('\u0EB3').append(CLOSE_SQ_BR).append(OR)
                .append('\u0EBD').append(OR)
                .append(OPEN_SQ_BR).append('\u0EC0').append(DASH).append('\u0EC4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0F40').append(DASH).append('\u0F47').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0F49').append(DASH).append('\u0F69').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u10A0').append(DASH).append('\u10C5').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u10D0').append(DASH).append('\u10F6').append(CLOSE_SQ_BR).append(OR)
                .append('\u1100').append(OR)
                .append(OPEN_SQ_BR).append('\u1102').append(DASH).append('\u1103').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1105').append(DASH).append('\u1107').append(CLOSE_SQ_BR).append(OR)
                .append('\u1109').append(OR)
                .append(OPEN_SQ_BR).append('\u110B').append(DASH).append('\u110C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u110E').append(DASH).append('\u1112').append(CLOSE_SQ_BR).append(OR)
                .append('\u113C').append(OR)
                .append('\u113E').append(OR)
                .append('\u1140').append(OR)
                .append('\u114C').append(OR)
                .append('\u114E').append(OR)
                .append('\u1150').append(OR)
                .append(OPEN_SQ_BR).append('\u1154').append(DASH).append('\u1155').append(CLOSE_SQ_BR).append(OR)
                .append('\u1159').append(OR)
                .append(OPEN_SQ_BR).append('\u115F').append(DASH).append('\u1161').append(CLOSE_SQ_BR).append(OR)
                .append('\u1163').append(OR)
                .append('\u1165').append(OR)
                .append('\u1167').append(OR)
                .append('\u1169').append(OR)
                .append(OPEN_SQ_BR).append('\u116D').append(DASH).append('\u116E').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1172').append(DASH).append('\u1173').append(CLOSE_SQ_BR).append(OR)
                .append('\u1175').append(OR)
                .append('\u119E').append(OR)
                .append('\u11A8').append(OR)
                .append('\u11AB').append(OR)
                .append(OPEN_SQ_BR).append('\u11AE').append(DASH).append('\u11AF').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u11B7').append(DASH).append('\u11B8').append(CLOSE_SQ_BR).append(OR)
                .append('\u11BA').append(OR)
                .append(OPEN_SQ_BR).append('\u11BC').append(DASH).append('\u11C2').append(CLOSE_SQ_BR).append(OR)
                .append('\u11EB').append(OR)
                .append('\u11F0').append(OR)
                .append('\u11F9').append(OR)
                .append(OPEN_SQ_BR).append('\u1E00').append(DASH).append('\u1E9B').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1EA0').append(DASH).append('\u1EF9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1F00').append(DASH).append('\u1F15').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1F18').append(DASH).append('\u1F1D').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1F20').append(DASH).append('\u1F45').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1F48').append(DASH).append('\u1F4D').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1F50').append(DASH).append('\u1F57').append(CLOSE_SQ_BR).append(OR)
                .append('\u1F59').append(OR)
                .append('\u1F5B').append(OR)
                .append('\u1F5D').append(OR)
                .append(OPEN_SQ_BR).append('\u1F5F').append(DASH).append('\u1F7D').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1F80').append(DASH).append('\u1FB4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1FB6').append(DASH).append('\u1FBC').append(CLOSE_SQ_BR).append(OR)
                .append('\u1FBE').append(OR)
                .append(OPEN_SQ_BR).append('\u1FC2').append(DASH).append('\u1FC4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1FC6').append(DASH).append('\u1FCC').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1FD0').append(DASH).append('\u1FD3').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1FD6').append(DASH).append('\u1FDB').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1FE0').append(DASH).append('\u1FEC').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1FF2').append(DASH).append('\u1FF4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u1FF6').append(DASH).append('\u1FFC').append(CLOSE_SQ_BR).append(OR)
                .append('\u2126').append(OR)
                .append(OPEN_SQ_BR).append('\u212A').append(DASH).append('\u212B').append(CLOSE_SQ_BR).append(OR)
                .append('\u212E').append(OR)
                .append(OPEN_SQ_BR).append('\u2180').append(DASH).append('\u2182').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u3041').append(DASH).append('\u3094').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u30A1').append(DASH).append('\u30FA').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u3105').append(DASH).append('\u312C').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\uAC00').append(DASH).append('\uD7A3').append(CLOSE_SQ_BR);

        // Ideographic
        StringBuilder ideographicRegex = new StringBuilder();
        // Three entries, two ranges and one single character, that are appended after the base
        // letters to make up the letters list. Because letters feeds both firstChars and
        // nameChars, these characters may start a name as well as continue it.
        ideographicRegex.append(OPEN_SQ_BR).append('\u4E00').append(DASH).append('\u9FA5').append(CLOSE_SQ_BR).append(OR)
                .append('\u3007').append(OR)
                .append(OPEN_SQ_BR).append('\u3021').append(DASH).append('\u3029').append(CLOSE_SQ_BR);

        /*
         * Combining character ranges
         */
        StringBuilder combiningCharRegex = new StringBuilder();
        combiningCharRegex.append(OPEN_SQ_BR).append('\u0300').append(DASH).append('\u0345').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0360').append(DASH).append('\u0361').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0483').append(DASH).append('\u0486').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0591').append(DASH).append('\u05A1').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u05A3').append(DASH).append('\u05B9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u05BB').append(DASH).append('\u05BD').append(CLOSE_SQ_BR).append(OR)
                .append('\u05BF').append(OR)
                .append(OPEN_SQ_BR).append('\u05C1').append(DASH).append('\u05C2').append(CLOSE_SQ_BR).append(OR)
                .append('\u05C4').append(OR)
                .append(OPEN_SQ_BR).append('\u064B').append(DASH).append('\u0652').append(CLOSE_SQ_BR).append(OR)
                .append('\u0670').append(OR)
                .append(OPEN_SQ_BR).append('\u06D6').append(DASH).append('\u06DC').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06DD').append(DASH).append('\u06DF').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06E0').append(DASH).append('\u06E4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06E7').append(DASH).append('\u06E8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06EA').append(DASH).append('\u06ED').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0901').append(DASH).append('\u0903').append(CLOSE_SQ_BR).append(OR)
                .append('\u093C').append(OR)
                .append(OPEN_SQ_BR).append('\u093E').append(DASH).append('\u094C').append(CLOSE_SQ_BR).append(OR)
                .append('\u094D').append(OR)
                .append(OPEN_SQ_BR).append('\u0951').append(DASH).append('\u0954').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0962').append(DASH).append('\u0963').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0981').append(DASH).append('\u0983').append(CLOSE_SQ_BR).append(OR)
                .append('\u09BC').append(OR)
                .append('\u09BE').append(OR)
                .append('\u09BF').append(OR)
                .append(OPEN_SQ_BR).append('\u09C0').append(DASH).append('\u09C4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u09C7').append(DASH).append('\u09C8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u09CB').append(DASH).append('\u09CD').append(CLOSE_SQ_BR).append(OR)
                .append('\u09D7').append(OR)
                .append(OPEN_SQ_BR).append('\u09E2').append(DASH).append('\u09E3').append(CLOSE_SQ_BR).append(OR)
                .append('\u0A02').append(OR)
                .append('\u0A3C').append(OR)
                .append('\u0A3E').append(OR)
                .append('\u0A3F').append(OR)
                .append(OPEN_SQ_BR).append('\u0A40').append(DASH).append('\u0A42').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A47').append(DASH).append('\u0A48').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A4B').append(DASH).append('\u0A4D').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A70').append(DASH).append('\u0A71').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A81').append(DASH).append('\u0A83').append(CLOSE_SQ_BR).append(OR)
                .append('\u0ABC').append(OR)
                .append(OPEN_SQ_BR).append('\u0ABE').append(DASH).append('\u0AC5').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0AC7').append(DASH).append('\u0AC9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0ACB').append(DASH).append('\u0ACD').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B01').append(DASH).append('\u0B03').append(CLOSE_SQ_BR).append(OR)
                .append('\u0B3C').append(OR)
                .append(OPEN_SQ_BR).append('\u0B3E').append(DASH).append('\u0B43').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B47').append(DASH).append('\u0B48').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B4B').append(DASH).append('\u0B4D').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B56').append(DASH).append('\u0B57').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B82').append(DASH).append('\u0B83').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BBE').append(DASH).append('\u0BC2').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BC6').append(DASH).append('\u0BC8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BCA').append(DASH).append('\u0BCD').append(CLOSE_SQ_BR).append(OR)
                .append('\u0BD7').append(OR)
                .append(OPEN_SQ_BR).append('\u0C01').append(DASH).append('\u0C03').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C3E').append(DASH).append('\u0C44').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C46').append(DASH).append('\u0C48').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C4A').append(DASH).append('\u0C4D').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C55').append(DASH).append('\u0C56').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C82').append(DASH).append('\u0C83').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0CBE').append(DASH).append('\u0CC4').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0CC6').append(DASH).append('\u0CC8').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0CCA').append(DASH).append('\u0CCD').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0CD5').append(DASH).append('\u0CD6').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D02').append(DASH).append('\u0D03').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D3E').append(DASH).append('\u0D43').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D46').append(DASH).append('\u0D48').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D4A').append(DASH).append('\u0D4D').append(CLOSE_SQ_BR).append(OR)
                .append('\u0D57').append(OR)
                .append('\u0E31').append(OR)
                .append(OPEN_SQ_BR).append('\u0E34').append(DASH).append('\u0E3A').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0E47').append(DASH).append('\u0E4E').append(CLOSE_SQ_BR).append(OR)
                .append('\u0EB1').append(OR)
                .append(OPEN_SQ_BR).append('\u0EB4').append(DASH).append('\u0EB9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0EBB').append(DASH).append('\u0EBC').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0EC8').append(DASH).append('\u0ECD').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0F18').append(DASH).append('\u0F19').append(CLOSE_SQ_BR).append(OR)
                .append('\u0F35').append(OR)
                .append('\u0F37').append(OR)
                .append('\u0F39').append(OR)
                .append('\u0F3E').append(OR)
                .append('\u0F3F').append(OR)
                .append(OPEN_SQ_BR).append('\u0F71').append(DASH).append('\u0F84').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0F86').append(DASH).append('\u0F8B').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0F90').append(DASH).append('\u0F95').append(CLOSE_SQ_BR).append(OR)
                .append('\u0F97').append(OR)
                .append(OPEN_SQ_BR).append('\u0F99').append(DASH).append('\u0FAD').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0FB1').append(DASH).append('\u0FB7').append(CLOSE_SQ_BR).append(OR)
                .append('\u0FB9').append(OR)
                .append(OPEN_SQ_BR).append('\u20D0').append(DASH).append('\u20DC').append(CLOSE_SQ_BR).append(OR)
                .append('\u20E1').append(OR)
                .append(OPEN_SQ_BR).append('\u302A').append(DASH).append('\u302F').append(CLOSE_SQ_BR).append(OR)
                .append('\u3099').append(OR)
                .append('\u309A');

        // Digit
        StringBuilder digitRegex = new StringBuilder();
        // Fifteen digit ranges, starting with the ASCII 0-9. Like the combining characters, digits
        // are added only to nameChars, so "a1" is an NCName and "1a" is not, because '1' is not in
        // the first-character class.
        digitRegex.append(OPEN_SQ_BR).append('0').append(DASH).append('9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0660').append(DASH).append('\u0669').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u06F0').append(DASH).append('\u06F9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0966').append(DASH).append('\u096F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u09E6').append(DASH).append('\u09EF').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0A66').append(DASH).append('\u0A6F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0AE6').append(DASH).append('\u0AEF').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0B66').append(DASH).append('\u0B6F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0BE7').append(DASH).append('\u0BEF').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0C66').append(DASH).append('\u0C6F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0CE6').append(DASH).append('\u0CEF').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0D66').append(DASH).append('\u0D6F').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0E50').append(DASH).append('\u0E59').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0ED0').append(DASH).append('\u0ED9').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u0F20').append(DASH).append('\u0F29').append(CLOSE_SQ_BR);

        /*
         * Extender
         */
        StringBuilder extenderRegex = new StringBuilder();
        // Eight single characters and three ranges. They go into nameChars only, so an extender
        // may appear after the first character but cannot begin a name.
        extenderRegex.append('\u00B7').append(OR)
                .append('\u02D0').append(OR)
                .append('\u02D1').append(OR)
                .append('\u0387').append(OR)
                .append('\u0640').append(OR)
                .append('\u0E46').append(OR)
                .append('\u0EC6').append(OR)
                .append('\u3005').append(OR)
                .append(OPEN_SQ_BR).append('\u3031').append(DASH).append('\u3035').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u309D').append(DASH).append('\u309E').append(CLOSE_SQ_BR).append(OR)
                .append(OPEN_SQ_BR).append('\u30FC').append(DASH).append('\u30FE').append(CLOSE_SQ_BR);

        // Letter ::= BaseChar | Ideographic
        String letters = letterRegex + OR + ideographicRegex;

        // first character of an NCName: Letter | '_'
        String firstChars = letters + OR + "_";

        // the hyphen is escaped so that it stays a literal inside the enclosing character class
        String nameChars = letters + OR + digitRegex + OR + "." + OR + "\\-" + OR + "_" + OR
                + combiningCharRegex + OR + extenderRegex;

        // Builds "[firstChars]++[nameChars]*". The "++" is a possessive one-or-more: it takes the
        // longest run of first characters and never gives any back. Every first character is also
        // a name character, so the accepted strings are exactly one first character followed by
        // any number of name characters. For "_a.1", the possessive part takes "_a" and the star
        // takes ".1". For "x:y", the ':' lies in neither class, so the match fails.
        String ncNameProduction =
            "[" + firstChars + "]" + "++" + "[" + nameChars + "]" + "*";

        // The parameter types must exactly match Pattern.compile(String), or getMethod throws
        // NoSuchMethodException.
        Class[] argTypes = {String.class};
        // The one-element array is handed to invoke as its argument list, so the whole pattern
        // string reaches compile as its single argument.
        Object[] argValues = {ncNameProduction};

        // Every step from loading the class to compiling is reflective. Each failure is handled by
        // one of the catches below, which leave ncNamePattern unchanged.
        try {
            // The class is looked up by name at run time. If it cannot be loaded, the lookup
            // throws ClassNotFoundException, which is logged below, and the method returns null.
            Class pcls = Class.forName("java.util.regex.Pattern");
            // Looks up the public static compile method that takes a single String.
            java.lang.reflect.Method m = pcls.getMethod("compile", argTypes);
            // compile is static, so invoke ignores its first argument, and passing pcls there has
            // no effect. The result is stored straight into the static field, which caches it even
            // if a caller discards the return value.
            ncNamePattern = m.invoke(pcls, argValues);
      } catch (SecurityException e) {
          // Each handler logs the same message key at level 2 and returns whatever ncNamePattern
          // held before the call, which on a first build is null.
          Logger.log(2, Messages.getString("9388"));
      } catch (IllegalArgumentException e) {
          // Raised by invoke when the argument array does not fit compile's parameter list.
          Logger.log(2, Messages.getString("9388"));
      }
      catch (ClassNotFoundException e) {
          // Thrown by Class.forName when the regex class cannot be loaded.
          Logger.log(2, Messages.getString("9388"));
      }
      catch (NoSuchMethodException e) {
          // Thrown by getMethod when no public compile(String) exists.
          Logger.log(2, Messages.getString("9388"));
      }
      catch (IllegalAccessException e) {
          // Thrown by invoke when compile is not accessible.
          Logger.log(2, Messages.getString("9388"));
      }
      catch (InvocationTargetException e) {
          // An exception thrown inside compile itself, such as a PatternSyntaxException from a
          // malformed character list, arrives wrapped in InvocationTargetException. It is logged
          // here, so an edit that breaks the regex shows up only as a log entry and a null
          // pattern.
          Logger.log(2, Messages.getString("9388"));
      }
        // Returns the field, not a local, so the result is null after any failed step and the
        // compiled pattern otherwise.
        return ncNamePattern;
    }

    /**
     * Validates that the name and the prefix are NCNames
     * {Namespaces in XML Specification: REC-xml-names-19990114}
     * [1]   NCName ::= (Letter | '_') (NCNameChar)
     * [2]   NCNameChar ::= Letter | Digit | '.' | '-' | '_' |
     *                                    CombiningChar | Extender
     * The XML specification defines all the character classes referred to here.
     */
    public static void validateQName (String qName, String prefix) throws InvalidQNameException {

         // Both flags start true. The prefix flag keeps that value when no prefix is given, and
         // either flag keeps it when the reflective call that would set it throws. Only a flag
         // that is actually set to false leads to an exception.
         boolean prefixOk = true;
         boolean qNameOk = true;

         // These copies are what gets matched, and they are also passed into the exception
         // messages below.
         String qNameLocal = qName;
         String prefixLocal = prefix;

       //Create the pattern
       if (ncNamePattern == null) {
             // The pattern is built lazily on the first call and reused on later calls.
             // getProductionPattern already stores the pattern in the field, and this assignment
             // writes the same value again.
             ncNamePattern = getProductionPattern();
       }

       // Still null means the build failed. The method then returns before any input is looked at,
       // so even a null or empty qName returns normally on this path.
       if (ncNamePattern == null) {
           Logger.log(2,
               Messages.getString("9388")); // no pattern available, so the check is skipped
           return;
       }

       // The matching calls are reflective, so their checked exceptions are handled by the catches
       // after this block.
       try {
          //If qNameLocal is null or empty throw InvalidQNameException
           if (qNameLocal == null || qNameLocal.trim().length() == 0) {
               // A null qName, "" or a whitespace-only value such as "  " is rejected with message
               // key 9379 before any matching. The trim applies only to this test: a value with
               // spaces around it, such as " ab ", is matched as it stands and fails.
               throw new InvalidQNameException(Messages.getString("9379",qNameLocal));
          }

         // A null or empty prefix is not checked and prefixOk stays true. A whitespace-only prefix
         // is still matched and fails, because the space is in neither character class.
         if (prefixLocal != null && prefixLocal.length () > 0) {
             // Pattern.matcher is declared with a CharSequence parameter. getMethod needs that
             // exact declared type, so String.class here would cause NoSuchMethodException.
             Class[] argTypes = {CharSequence.class};
             Object[] argValuesP = {prefixLocal};

             // Calls matcher on the cached pattern's runtime class to get a Matcher over the
             // prefix.
             Object matcher = ncNamePattern.getClass().getMethod("matcher", argTypes).invoke(ncNamePattern, argValuesP);
             Class MatcherClass = matcher.getClass();
             // matches requires the whole input to match, unlike find. A prefix such as "ns1 x"
             // therefore fails even though its leading "ns1" is a valid NCName. Passing null as
             // both the parameter types and the arguments selects and calls the no-argument
             // method.
             Object toOverwrite = MatcherClass.getMethod("matches", null).invoke(matcher, null);
             // Unboxes the Boolean returned by invoke into the prefix result.
             prefixOk = ((Boolean) toOverwrite).booleanValue();
         }

         // This uses separate arrays from the prefix block, so the qName check does not depend on
         // whether that block ran.
         Class[] argTypes = {CharSequence.class};
         Object[] argValuesQN = {qNameLocal};

         // The qName is matched as a whole NCName, not split at a colon. If the prefix step
         // throws, control jumps to the catches, this match never runs, and qNameOk keeps its
         // initial true value.
         Object matcher = ncNamePattern.getClass().getMethod("matcher", argTypes).invoke(ncNamePattern, argValuesQN);
         Class MatcherClass = matcher.getClass();
         Object toOverwrite = MatcherClass.getMethod("matches", null).invoke(matcher, null);
         // For "tns:Order" the result is false because ':' lies in neither character class. A name
         // carrying its prefix is therefore rejected, and the prefix has to be passed through the
         // second argument instead.
         qNameOk = ((Boolean) toOverwrite).booleanValue();

       }   catch (SecurityException e) {
           // Like the handlers that follow, this logs key 9388 at level 2 and lets the method
           // continue to the flag checks. Any flag whose assignment was not reached still reads
           // true.
           Logger.log(2, Messages.getString("9388"));
       } catch (IllegalArgumentException e) {
           // Raised by invoke when the arguments do not fit the matcher or matches call.
           Logger.log(2, Messages.getString("9388"));
       }
       catch (NoSuchMethodException e) {
           // Thrown by getMethod when matcher(CharSequence) or matches() is not found on the
           // runtime class.
           Logger.log(2, Messages.getString("9388"));
       }
       catch (IllegalAccessException e) {
           // Thrown by invoke when the looked-up method is not accessible.
           Logger.log(2, Messages.getString("9388"));
       }
       catch (InvocationTargetException e) {
           // Wraps any exception thrown from inside matcher or matches.
           Logger.log(2, Messages.getString("9388"));
       }

      // The qName is checked before the prefix, so when both are invalid only the qName message is
      // thrown. For example, qName "1x" with prefix "a b" reports key 9379 with "1x".
      if (!qNameOk) {
          // Message key 9379 is the same key used for a null or blank qName, here given the
          // rejected qName.
          throw new InvalidQNameException (Messages.getString("9379",qNameLocal));
      }
      // This is reached only when the qName passed or its check did not run, and it reports key
      // 9380 with the rejected prefix.
      if (!prefixOk) {
          throw new InvalidQNameException (Messages.getString("9380",prefixLocal));
      }
    }

}
