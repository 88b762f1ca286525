/*
 * Maps the parser's numeric error codes to English messages. An error number is used directly as
 * an index into one fixed array of texts, and getMessageText falls back to a generic text for any
 * number outside that array. Nothing here is localized and nothing is loaded at run time.
 */
package com.ibm.xml.b2b.j2me;

/**
 * English texts of the fatal errors that J2MESAXParser reports, indexed by its error numbers.
 */
class J2MESAXMessages {
    /**
     * The position of a text is its error number: entry 0 answers error 0, entry 1 answers error
     * 1, and so on. A new text therefore belongs only at the end. Inserting, removing or
     * reordering an entry would shift the message of every later number, and the parser would then
     * print a wrong text without any failure.
     */
    private static final String[] TEXTS = {
        "the XML and xmlns namespace names must not be bound to another prefix",
        "an invalid XML character was found",
        "the sequence \"]]>\" must not appear in content",
        "the document ended unexpectedly",
        "the \"=\" character is required",
        "a quoted value is required",
        "the prefix \"xmlns\" must not be declared",
        "markup in the document is not recognized",
        "the standalone declaration must be \"yes\" or \"no\"",
        "the end tag does not match the start tag",
        "an attribute appears more than once in the same start tag",
        "an element does not start and end in the same entity",
        "the \"<\" character must not appear in an attribute value",
        "the sequence \"--\" must not appear in a comment",
        "a processing instruction target is required",
        "white space is required",
        "processing instruction targets matching \"xml\" are reserved",
        "the XML version is not supported",
        "an invalid digit was found in a character reference",
        "a reference must end with \";\"",
        "a character reference refers to an invalid XML character",
        "a name is required in an entity reference",
        "the encoding declaration is required in a text declaration",
        "the encoding is not supported",
        "the entity is not declared",
        "a colon is not allowed in this name",
        "a qualified name must not contain two colons",
        "the namespace prefix is not declared",
        "the prefix \"xml\" must be bound to the XML namespace name",
        "a namespace name must not be empty when a prefix is declared",
        "an illegal character was found in a public identifier",
        "the root element type is required in the document type declaration",
        "a parameter entity reference must not appear within markup in the internal subset",
        "a parameter entity's replacement text contains incomplete markup",
        "the xml:space attribute must be declared as (default|preserve)",
        "an element type is required in an element declaration",
        "a content specification is required in an element declaration",
        "\"(\" or an element type is required in a content model",
        "\")\" is required in a content model",
        "an element type is required in mixed content",
        "\")*\" is required at the end of mixed content",
        "an element type is required in an attribute-list declaration",
        "an attribute name is required in an attribute definition",
        "an attribute type is required in an attribute definition",
        "a default declaration is required in an attribute definition",
        "\"(\" is required in a notation type",
        "a notation name is required in a notation type",
        "a name token is required in an enumeration",
        "a name is required in a parameter entity reference",
        "a parameter entity reference must end with \";\"",
        "an entity name is required in an entity declaration",
        "a notation name is required in an unparsed entity declaration",
        "an external identifier is required",
        "a system identifier must not contain a URI fragment",
        "a notation name is required in a notation declaration",
        "an attribute value must not refer to an external entity",
        "the parameter entity is not declared",
        "a reference to an unparsed entity is not allowed",
        "an entity must not refer to itself",
        "the document expands more entity references than allowed",
    };

    /**
     * Returns the text for errNum, and never returns null.
     */
    static String getMessageText(int errNum) {
        // A negative or too-large number, such as -1, gives "XML error -1" rather than an
        // ArrayIndexOutOfBoundsException. An unknown code from the parser still produces a
        // readable message.
        if (errNum < 0 || errNum >= TEXTS.length)
            return "XML error " + errNum;
        // Only reached when errNum is a valid index from 0 to TEXTS.length - 1.
        return TEXTS[errNum];
    }
}
