package com.ibm.xml.b2b.j2me;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * J2MESAXParser is a minimal, non-validating SAX2 parser for J2ME.
 * It checks that the supplied document is well-formed and reports
 * it through the SAX callbacks of the given handler.
 *
 */
public abstract class J2MESAXParser extends SAXParser implements Attributes, Locator {
    private final static boolean TRACING_ENABLED = false;
    private final static boolean TRACE_DECLS = false;

    /**
     * Called with an InputSource that has no character stream, just before its byte stream is
     * read, both for the document in parse and for each external entity in pushExternalEntity.
     */
    protected abstract void checkInputSource(InputSource source) throws IOException;

    /**
     * Restores the namespace stack to its start: mapping 0, the built-in xml binding set up by the
     * constructor, stays, and scope 1 begins and ends at mapping 1, so firstMapping and
     * lastMapping both equal 1 and no other prefix is in scope.
     */
    private void resetNamespaces() {
        fMappingScopes[1] = lastMapping = firstMapping = 1;
        fCurrentScope = 1;
        fMappingScopes[0] = 0;
    }
    /**
     * Returns a copy at twice the length with the old contents at the front; the growable buffers
     * and stacks grow through these overloads. An array of length 0 would stay empty, and the
     * initial sizes are all non-zero.
     */
    private final char[] doubleSize(char[] src) {
        int l = src.length;
        char[] a = new char[l<<1];
        System.arraycopy(src, 0, a, 0, l);
        return a;
    }
    private final int[] doubleSize(int[] src) {
        int l = src.length;
        int[] a = new int[l<<1];
        System.arraycopy(src, 0, a, 0, l);
        return a;
    }
    private final boolean[] doubleSize(boolean[] src) {
        int l = src.length;
        boolean[] a = new boolean[l<<1];
        System.arraycopy(src, 0, a, 0, l);
        return a;
    }
    private final Reader[] doubleSize(Reader[] src) {
        int l = src.length;
        Reader[] a = new Reader[l<<1];
        System.arraycopy(src, 0, a, 0, l);
        return a;
    }
    private final InputStream[] doubleSize(InputStream[] src) {
        int l = src.length;
        InputStream[] a = new InputStream[l<<1];
        System.arraycopy(src, 0, a, 0, l);
        return a;
    }
    private final String[] doubleSize(String[] src) {
        int l = src.length;
        String[] a = new String[l<<1];
        System.arraycopy(src, 0, a, 0, l);
        return a;
    }
    private final String[][] doubleSize(String[][] src) {
        int l = src.length;
        String[][] a = new String[l<<1][];
        System.arraycopy(src, 0, a, 0, l);
        return a;
    }
    private final String[] createQName() {
        return new String[QNAME_ALLOC_SIZE];
    }
    private final static boolean READ_EXTERNAL_GENERAL_ENTITIES = true;
    /**
     * Error codes given to reportFatalError, which turns them into message text through
     * J2MESAXMessages.getMessageText.
     */
    private static final int
             NamespaceReserved = 0,
             InvalidChar = 1,
             CDEndInContent = 2,
             UnexpectedEOF = 3,
             EqRequired = 4,
             QuoteRequired = 5,
             NamespacePrefixReserved = 6,
             MarkupNotRecognized = 7,
             SDDeclInvalid = 8,
             ETagRequired = 9,
             AttributeNotUnique = 10,
             ElementEntityMismatch = 11,
             LessthanInAttValue = 12,
             DashDashInComment = 13,
             PITargetRequired = 14,
             SpaceRequired = 15,
             ReservedPITarget = 16,
             VersionNotSupported = 17,
             InvalidDigitInCharRef = 18,
             SemicolonRequiredInReference = 19,
             InvalidCharRef = 20,
             NameRequiredInReference = 21,
             EncodingDeclRequired = 22,
             EncodingNotSupported = 23,
             EntityNotDeclared = 24,
             ColonInName = 25,
             TwoColonsInQName = 26,
             PrefixDeclared = 27,
             PrefixLegal = 28,
             NamespaceNameEmpty = 29,
             PubidCharIllegal = 30,
             RootElementTypeRequired = 31,
             PEReferenceWithinMarkup = 32,
             PEReferenceContainsIncompleteMarkup = 33,
             XMLSpaceDeclarationIllegal = 34,
             ElementTypeRequiredInElementDecl = 35,
             ContentspecRequiredInElementDecl = 36,
             OpenParenOrElementTypeRequiredInChildren = 37,
             CloseParenRequiredInChildren = 38,
             ElementTypeRequiredInMixedContent = 39,
             CloseParenRequiredInMixedContent = 40,
             ElementTypeRequiredInAttlistDecl = 41,
             AttributeNameRequiredInAttDef = 42,
             AttTypeRequiredInAttDef = 43,
             DefaultDeclRequiredInAttDef = 44,
             OpenParenRequiredInNotationType = 45,
             NameRequiredInNotationType = 46,
             NmtokenRequiredInEnumeration = 47,
             NameRequiredInPEReference = 48,
             SemicolonRequiredInPEReference = 49,
             EntityNameRequiredInEntityDecl = 50,
             NotationNameRequiredInUnparsedEntityDecl = 51,
             ExternalIDRequired = 52,
             URIFragmentInSystemID = 53,
             NotationNameRequiredInNotationDecl = 54,
             ReferenceToExternalEntity = 55,
             PENotDeclared = 56,
             ReferenceToUnparsedEntity = 57,
             RecursiveReference = 58,
             EntityExpansionLimitExceeded = 59;
    /**
     * Upper bound on pushEntity calls for one document; the counter fEntityExpansions goes back to
     * 0 in reset.
     */
    private final static int ENTITY_EXPANSION_LIMIT = 64000;
    private int fEntityExpansions;
    /**
     * Reports a fatal error and never returns normally: the handler's fatalError gets a
     * SAXParseException that carries this parser as locator, and the same exception is then
     * thrown. The boolean return type only lets callers write return reportFatalError(...). When
     * the lookahead is at end of input and no entity is open, any code is replaced by
     * UnexpectedEOF, so an invalidChar raised on -1 reads as an unexpected end. The message text
     * is also left in content.
     */
    private boolean reportFatalError(int errNum) throws SAXException {
        if (fThisChar==-1 && fEntityDepth==0)
            errNum = UnexpectedEOF;
        content = CONSTANT_FATAL_ERROR_PREFIX
                + J2MESAXMessages.getMessageText(errNum);
        SAXParseException x = new SAXParseException(content, this);
        fHandler.fatalError(x);
        throw x;
    }
    /**
     * Shorthands for reportFatalError with a fixed code; like it, they always throw.
     */
    private final boolean markupNotRecognized() throws SAXException {
        return reportFatalError(MarkupNotRecognized);
    }
    private final boolean invalidChar() throws SAXException {
        return reportFatalError(InvalidChar);
    }
    private final boolean entityNotDeclared() throws SAXException {
        return reportFatalError(EntityNotDeclared);
    }
    /**
     * Opens the namespace scope of a new element before its attributes are scanned. The new scope
     * starts where the enclosing declarations end: firstMapping is set to lastMapping and recorded
     * in fMappingScopes. Example: after a root element that declares one prefix, fMappingScopes is
     * {0, 1, 2} and lastMapping is 2; a child opens scope 3 with firstMapping 2, and
     * fMappingScopes[3] stays 2 until the child declares a prefix itself.
     */
    private final void processElementType() {
        if (namespaces) {
            ++fCurrentScope;
            firstMapping = lastMapping;
            // fMappingScopes[fCurrentScope] would be one past the end here, so the array is
            // doubled before the store.
            if (fCurrentScope == fMappingScopes.length)
                fMappingScopes = doubleSize(fMappingScopes);
            fMappingScopes[fCurrentScope] = lastMapping;
        }
        attrCount = 0;
    }
    /**
     * Closes the current element's scope and restores the parent's range from the recorded bounds.
     * In the example above, ending the child sets lastMapping to fMappingScopes[2] = 2 and
     * firstMapping to fMappingScopes[1] = 1, so the root's single declaration is current again.
     * Callers send endPrefixMappings first, because that still needs the closing element's range.
     */
    private final void endNamespacesScope() {
        --fCurrentScope;
        lastMapping = fMappingScopes[fCurrentScope];    
        firstMapping = fMappingScopes[fCurrentScope-1];
    }
    /**
     * Records the xmlns attribute just scanned as a prefix binding, taking the prefix from
     * fNamespaceDeclPrefix (empty for the default namespace) and the URI from content. A non-empty
     * prefix may not be bound to an empty URI. The xml prefix may be bound only to its fixed
     * namespace, the xmlns prefix may never be bound, and no other prefix may take the xml or
     * xmlns namespace.
     */
    private final boolean createPrefixMapping() throws SAXException {
        final String prefix = fNamespaceDeclPrefix;
        final String uri = content;
        if (prefix.length()>0 && uri.length()==0)
            return reportFatalError(NamespaceNameEmpty);
        if (prefix.equals(fDefaultPrefix)) {
            if (!uri.equals(fDefaultNamespace))
                return reportFatalError(PrefixLegal);
        } else {
            if (prefix.equals(nsDeclPrefix))
                return reportFatalError(NamespacePrefixReserved);
            else if (uri.equals(fDefaultNamespace)
                     || uri.equals(CONSTANT_NSDECL_NAMESPACE))
                return reportFatalError(NamespaceReserved);
        }
        // Each entry is a three-slot array {raw attribute name, URI, prefix}; arrays past
        // lastMapping left over from earlier elements are reused.
        if (lastMapping==nsDecls.length)
            nsDecls = doubleSize(nsDecls);
        String[] values = nsDecls[lastMapping];
        if (values==null) {
            values = createQName();
            nsDecls[lastMapping] = values;
        }
        // The raw name comes from the attrs slot that processAttributeName filled; attrCount is
        // not advanced, so the next attribute reuses that slot.
        values[0] = attrs[attrCount][QNAME_RAWNAME]; // rawname
        values[1] = uri;
        values[2] = prefix;
        // Extends the current scope by one, keeping fMappingScopes[fCurrentScope] equal to
        // lastMapping for endNamespacesScope.
        fMappingScopes[fCurrentScope] = ++lastMapping;
        return true;
    }
    /**
     * Stores content as the value of the attribute in slot attrCount and counts it. A namespace
     * declaration goes to nsDecls instead and leaves attrCount unchanged.
     */
    private final boolean saveAttValue() throws SAXException {
        if (fNamespaceDeclPrefix!=null)
            return createPrefixMapping();
        final String[] attr = attrs[attrCount++];
        attr[ATTR_VALUE] = content; // value
        return true;
    }
    /**
     * Prepares slot attrCount of attrs from the name in attributeName without counting it;
     * saveAttValue counts it once its value is known. With namespaces on, fNamespaceDeclPrefix
     * becomes "" for xmlns and the local part for xmlns:p, and it stays null for any other
     * attribute. The prefix slot holds the prefix until resolveNamespaceURIs puts the URI there.
     */
    private final void processAttributeName(boolean referenced) {
        fNamespaceDeclPrefix = null;
        if (namespaces) {
            String prefix = attributeName[QNAME_NAMESPACE_URI];
            String local = attributeName[QNAME_LOCAL_PART];
            if (prefix==null) {
                if (local.equals(nsDeclPrefix))
                    fNamespaceDeclPrefix = "";   // default namespace
            } else if (prefix.equals(nsDeclPrefix))
                fNamespaceDeclPrefix = local;
        }
        if (attrCount==attrs.length)
            attrs = doubleSize(attrs);
        String[] a = attrs[attrCount];
        if (a==null)
            attrs[attrCount] = a = new String[ATTR_ALLOC_SIZE];
        a[QNAME_RAWNAME] = attributeName[QNAME_RAWNAME]; // raw name
        if (namespaces) {
            a[QNAME_NAMESPACE_URI] = attributeName[QNAME_NAMESPACE_URI]; // prefix
            a[QNAME_LOCAL_PART] = attributeName[QNAME_LOCAL_PART]; // localpart
        }
        // getType reports an empty type as CDATA; addDefaultAttributes overwrites it for
        // attributes declared with another type.
        a[ATTR_TYPE] = CONSTANT_EMPTY_STRING;    // type may be set later
        a[ATTR_VALUE] = null;    // value may be referenced or processed later
    }
    /**
     * Saves the element whose start tag was just read, with the entity depth at which it began, so
     * scanEndTag can match its end tag. Both stacks grow together to keep their indices aligned.
     */
    private final void pushElement() {
        if (elementDepth==fElementTypeStack.length) {
            fElementTypeStack = doubleSize(fElementTypeStack);
            fElementDepthStack = doubleSize(fElementDepthStack);
        }
        String[] a = fElementTypeStack[elementDepth];
        if (a==null)
            fElementTypeStack[elementDepth] = a = createQName();
        a[QNAME_RAWNAME] = elementType[QNAME_RAWNAME];      // raw name
        if (namespaces) {
            a[QNAME_NAMESPACE_URI] = elementType[QNAME_NAMESPACE_URI];  // namespace uri
            a[QNAME_LOCAL_PART] = elementType[QNAME_LOCAL_PART];  // local part
        }
        fElementDepthStack[elementDepth] = fEntityDepth;
        elementDepth++;
    }
    /**
     * Drops the innermost open element and returns its raw name. It returns null when the current
     * entity depth differs from the one saved at the start tag, meaning the end tag lies in
     * another entity, and scanEndTag reports that as unrecognized markup. elementDepth is
     * decremented either way, so the popped entry stays readable at index elementDepth.
     */
    private final String popElement() {
        --elementDepth;
        return fElementDepthStack[elementDepth]!=fEntityDepth ? null
            : fElementTypeStack[elementDepth][QNAME_RAWNAME];
    }
    /**
     * Looks a prefix up from the newest binding down to nsDecls[0], so an inner declaration hides
     * an outer one and the built-in xml binding is found last. An unbound empty prefix means no
     * namespace and yields "". Any other unbound prefix is a fatal error, so the null return is
     * not reached.
     */
    private final String getURIMapping(String prefix) throws SAXException {
        for (int i=lastMapping-1; i>=0; i--) {      // working down the stack
            String s[] = nsDecls[i];
            if (prefix.equals(s[2]))
                return nsDecls[i][1];
        }
        if (prefix.length()==0)
            return CONSTANT_EMPTY_STRING;
        reportFatalError(PrefixDeclared);
        return null;
    }
    /**
     * Replaces the prefix held in slot QNAME_NAMESPACE_URI with its URI, first for each attribute
     * and then for the element. Unprefixed attributes keep null, meaning no namespace, and
     * xmlns-prefixed ones are left alone. An unprefixed element takes the default namespace
     * through the empty prefix. Declarations on this same element are already in nsDecls, because
     * saveAttValue stored them while the attributes were scanned.
     */
    private final void resolveNamespaceURIs() throws SAXException {
        for (int i=0; i<attrCount; i++) {
            String[] attr = attrs[i];
            String prefix = attr[QNAME_NAMESPACE_URI];    // prefix
            if (prefix==null)
                continue;
            else if (prefix.length()==0
                     || prefix.equals(nsDeclPrefix))
                continue;
            attr[QNAME_NAMESPACE_URI] = getURIMapping(prefix);
        }

        String prefix = elementType[QNAME_NAMESPACE_URI];
        if (prefix==null)
            prefix = CONSTANT_EMPTY_STRING;
        String uri = getURIMapping(prefix);
        elementType[QNAME_NAMESPACE_URI] = uri;
    }
    // checks that two atts don't have the same uri/localpart
    // or rawname if not namespace-aware
    private final boolean checkForDuplicateAttrs() throws SAXException {
        // Compares every pair, so the cost grows with the square of the count. With namespaces on,
        // the URIs are already resolved, so p:a and q:a clash when p and q are bound to one URI;
        // two unprefixed attributes with one local name compare null to null and clash as well.
        for (int i=0; i<attrCount-1; i++) {
            String[] attr = attrs[i];
            if (namespaces) {
                String local = attr[QNAME_LOCAL_PART];
                for (int j=i+1; j<attrCount; j++)
                    if (local.equals(attrs[j][QNAME_LOCAL_PART])) {
                        String uri = attr[QNAME_NAMESPACE_URI];
                        if ((uri==null ? attrs[j][QNAME_NAMESPACE_URI]==null : uri.equals(attrs[j][QNAME_NAMESPACE_URI])))
                            return reportFatalError(AttributeNotUnique);
                    }
            } else {
                // check rawname
                String l = attr[QNAME_RAWNAME];
                for (int j=i+1; j<attrCount; j++)
                    if (l.equals(attrs[j][QNAME_RAWNAME]))
                        return reportFatalError(AttributeNotUnique);
            }
        }
        return true;
    }
    /**
     * Order matters: defaults are added first so that defaulted attributes and defaulted xmlns
     * declarations take part in URI resolution, and the duplicate check runs last, on resolved
     * names.
     */
    private boolean processAttributes() throws IOException, SAXException {
        if (fHaveAttdefs)
            if (!addDefaultAttributes())
                return false;
        if (namespaces)
            resolveNamespaceURIs();
        if (!checkForDuplicateAttrs())
            return false;
        return true;
    }
    /**
     * Accepts tab, LF, CR, everything from 0x20 up to the surrogate block, 0xE000 to 0xFFFD, and
     * the supplementary range up to 0x10FFFF. Surrogates, 0xFFFE, 0xFFFF and the end-of-input
     * value -1 are rejected, so scan loops treat end of input as an invalid character unless they
     * test for -1 first.
     */
    private final boolean isValidChar(int ch) {
        if (ch<0xd800)
            return ch<0x20 && ch!=0xA && ch!=0x9 && ch!=0xD
                   ? false : true;
        return (ch>=0xe000 && ch<=0xfffd)
                 || (ch>=0x10000 && ch<=0x10ffff) ? true :false;
    }
    /**
     * Consumes the lookahead only when it is a valid character; on false the input does not move.
     */
    private final boolean skippedValidChar() throws IOException {
        if (!isValidChar(fThisChar))
            return false;
        getChar();
        return true;
    }
    private final boolean isWhitespace(int ch) {
        return ch==0x20 || ch==0xa || ch==0x9 || ch==0xd;
    }
    /**
     * Skips a run of whitespace and reports whether at least one character was skipped; callers
     * use the result to enforce required spaces.
     */
    private final boolean skippedWhitespace() throws IOException {
        if (!isWhitespace(fThisChar))
            return false;
        for (;;)
            if (!isWhitespace(getChar()))
                break;
        return true;
    }
    private final boolean skippedChar(int ch) throws IOException {
        if (fThisChar!=ch)
            return false;
        getChar();
        return true;
    }
    /**
     * Matches ref against the input one character at a time. After a mismatch past the first
     * character the matched part stays consumed and the lookahead is the mismatching character, so
     * false does not mean the input is untouched. Example: skippedString("PUBLIC") on "PUX"
     * returns false with fThisChar at 'X'.
     */
    private final boolean skippedString(String ref) throws IOException {
        if (fThisChar!=ref.charAt(0))
            return false;
        int len = ref.length();
        for (int i=1; i<len; i++)
            if (getChar()!=ref.charAt(i))
                return false;
        getChar();
        return true;
    }
    /**
     * Returns the value of the lookahead as a digit in the given radix and consumes it, or returns
     * -1 without consuming. Only radix 10 and 16 are handled, and hex letters may be in either
     * case.
     */
    private final int scanDigit(int radix) throws IOException {
        int value;
        int ch = fThisChar;
        if (ch>='0' && ch<='9')
            value = ch - '0';
        else if (radix==16) {
            if (ch>='a' && ch<='f')
                value = ch - 'a' + 10;
            else if (ch>='A' && ch<='F')
                value = ch - 'A' + 10;
            else
                return -1;
        }else
            return -1;
        getChar();
        return value;
    }
    /**
     * Writes a code point into b at offset o as one UTF-16 unit, or as a surrogate pair above
     * 0xFFFF, and returns the next offset. Example: 0x1F600 minus 0x10000 is 0xF600, which gives
     * 0xD800 + 0x3D = 0xD83D and 0xDC00 + 0x200 = 0xDE00.
     */
    private final int addToBuffer(char[] b, int o, int ch) {
        if (ch<0x10000)
            b[o++] = (char)ch;
        else {
            ch -= 0x10000;
            b[o++] = (char)(0xd800 + (ch>>10));
            b[o++] = (char)(0xdc00 + (ch&0x3ff));
        }
        return o;
    }
    /**
     * Accumulates character data, attribute and entity values, PI data and literals.
     * contentToString and sendCharacters both take its text and empty it, so one value must be
     * taken before the next is started.
     */
    private char[] charBuffer = new char[INITIAL_BUFFER_ALLOC_SIZE];
    private int charBufferOffset;
    /**
     * Grows while one free slot remains, because a supplementary character needs two; with 256
     * slots, offset 255 first doubles the buffer to 512.
     */
    private final void addToContent(int ch) {
        if (charBufferOffset+1>=charBuffer.length)
            charBuffer = doubleSize(charBuffer);
        charBufferOffset = addToBuffer(charBuffer, charBufferOffset, ch);
    }
    private final String contentToString() {
        String value = new String(charBuffer, 0, charBufferOffset);
        charBufferOffset = 0;
        return value;
    }
    /**
     * A separate buffer for names, so a reference name can be scanned while an attribute or entity
     * value is still collecting in charBuffer.
     */
    private char[] nameBuffer = new char[INITIAL_BUFFER_ALLOC_SIZE];
    private int nameBufferOffset;
    private final void addToName(int ch) {
        if (nameBufferOffset+1>=nameBuffer.length)
            nameBuffer = doubleSize(nameBuffer);
        nameBufferOffset = addToBuffer(nameBuffer, nameBufferOffset, ch);
    }
    private final String nameToString() {
        String value = new String(nameBuffer, 0, nameBufferOffset);
        nameBufferOffset = 0;
        return value;
    }
    /**
     * Reads a name starting at the lookahead and returns it, or null when the first character does
     * not fit. With continuing true any name character may start, as in a name token. Otherwise a
     * name-start character is needed, and with namespaces on a colon anywhere is a fatal error.
     * Used for PI targets, entity, notation and parameter entity names, and enumeration values.
     */
    private final String scanName(boolean continuing) throws IOException, SAXException {
        int ch = fThisChar;
        if (continuing) {
            if (!isNameChar(ch))
                return null;
        } else {
            if (!isNameStart(ch))
                return null;
            else if (namespaces && ch==':') {
                reportFatalError(ColonInName);
                return null;
            }
        }
        addToName(ch);
        for (;;) {
            ch = getChar();
            if (isNameChar(ch)) {
                if (!continuing && namespaces && ch==':') {
                    reportFatalError(ColonInName);
                    return null;
                } else
                    addToName(ch);
            } else 
                break;
        }
        return nameToString();
    }
    /**
     * Reads a qualified name into qname as {raw name, prefix or null, local part} and returns
     * false when the lookahead cannot start a name. The colon position is the buffer offset when
     * the colon arrives, which equals its index in the finished string. Example: "a:b" gives colon
     * 1 and length 3, so prefix "a" and local part "b"; "a:" fails because colon + 1 reaches the
     * length, and "a:b:c" fails at the second colon. Without namespaces colon stays 0 and the
     * whole name is the local part.
     */
    private final boolean scanQName(String[] qname) throws IOException, SAXException {
        int colon = 0;
        int ch = fThisChar;
        if (!isNameStart(ch))
            return false;
        else if (namespaces && ch==':')
            return reportFatalError(ColonInName);
        addToName(ch);
        for (;;) {
            ch = getChar();
            if (isNameChar(ch)) {
                if (namespaces && ch==':') {
                    if (colon!=0)
                        return reportFatalError(TwoColonsInQName);
                    colon = nameBufferOffset;
                }
                addToName(ch);
            } else
                break;
        }
        int len = nameBufferOffset;
        String s = nameToString();
        qname[QNAME_RAWNAME] = s;
        if (colon==0) {     // no colon
            qname[QNAME_NAMESPACE_URI] = null;
            qname[QNAME_LOCAL_PART] = s;
        } else {                                    
            if (colon+1>=len)
                return reportFatalError(ColonInName);
            qname[QNAME_NAMESPACE_URI] = s.substring(0, colon);
            qname[QNAME_LOCAL_PART] = s.substring(colon+1);
        }
        return true;
    }
    // called after "&#"; returns the referenced character or -1
    private final int scanCharacterReference() throws IOException, SAXException {
        // Digits accumulate until ';'. Example: "x41;" selects radix 16 and yields 0x41. The loop
        // stops once the value passes 0x10FFFF, which keeps the int from overflowing and makes the
        // isValidChar test below fail: "&#9999999;" stops after seven digits with InvalidCharRef.
        // The ';' closes the markup level opened in scanEntityReference, hence the decrement.
        int radix = 10;
        if (skippedChar('x'))
            radix = 16;
        int value = scanDigit(radix);
        // With no first digit, as in "&#;", the reference is refused at once.
        if (value==-1) {
            reportFatalError(InvalidDigitInCharRef);
            return -1;
        }
        do {
            if (skippedChar(';')) {
                --fMarkupDepth;
                break;
            }
            int digit = scanDigit(radix);
            if (digit==-1) {
                reportFatalError(SemicolonRequiredInReference);
                return -1;
            }
            value = value*radix + digit;
        } while (value<=0x10ffff);
        if (isValidChar(value))
            return value;
        reportFatalError(InvalidCharRef);
        return -1;
    }
    /**
     * Maps the five predefined entity names to their characters; any other name gives -1.
     */
    private final int checkPredefinedEntities(String name) {
        if (name.equals("lt"))
            return '<';
        if (name.equals("amp"))
            return '&';
        if (name.equals("gt"))
            return '>';
        if (name.equals("apos"))
            return '\'';
        if (name.equals("quot"))
            return '"';
        return -1;
    }
    // called after '&'
    private final boolean scanEntityReference(int context) throws IOException, SAXException {
        // Opens a markup level that the closing ';' ends, whether that ';' is met here or in
        // scanCharacterReference; popEntity compares this depth to detect a reference left open
        // across the end of an entity.
        ++fMarkupDepth;
        if (skippedChar('#')) {
            int ch = scanCharacterReference();
            if (ch!=-1) {
                addToContent(ch);
                return true;
            }
            return false;
        }
        String name = scanName(false);
        if (name==null)
            return reportFatalError(NameRequiredInReference);
        // The ';' is checked but left as the lookahead; the getChar calls below consume it, or it
        // is passed over once a pushed entity ends.
        if (fThisChar!=';')
            return reportFatalError(SemicolonRequiredInReference);
        --fMarkupDepth;
        if (context==ENTITYREF_IN_ENTITYVALUE) {
            // general entity references are kept as they are in entity values
            addToContent('&');
            for (int i=0; i<name.length(); i++)
                addToContent(name.charAt(i));
            addToContent(';');
            getChar();
            return true;
        }
        // Predefined names are tried before the DTD tables, so a DTD declaration of lt or amp does
        // not take effect here.
        int ch = checkPredefinedEntities(name);
        if (ch!=-1) {
            addToContent(ch);
            getChar();
            return true;
        }
        // Comparing depth with fEntityDepth afterwards tells whether an entity was pushed.
        int depth = fEntityDepth;
        if (context==ENTITYREF_IN_ATTVALUE) {
            if (!entityNotDeclaredInAttValue(name))
                return false;
        } else if (!entityNotDeclaredInContent(name))
            return false;
        // an external entity has already read its first character
        if (fThisChar!=-1 && (depth==fEntityDepth || fCurrentEntityText!=null))
            getChar();
        return true;
    }
    /**
     * Reads a quoted attribute value into content. With required set, '=' with optional spaces
     * must come first; an ATTLIST default passes false because the literal follows directly.
     * hasArguments enables '&' references; the XML and text declarations pass false, so an
     * ampersand there is kept as a plain character. Each whitespace character becomes a space, and
     * '<' is refused even inside entity text.
     */
    private final boolean scanAttValue(boolean required
                                       , boolean hasArguments)
                                throws IOException, SAXException {
        if (required) {
            skippedWhitespace();
            if (!skippedChar('='))
                return reportFatalError(EqRequired);
            skippedWhitespace();
        }
        int quote = fThisChar;
        if (quote!='\'' && quote!='"') 
            return reportFatalError(QuoteRequired);
        int entityDepth = fEntityDepth;
        getChar();
        for (;;) {
            // Only a quote met at the starting entity depth closes the value, and a quote in
            // replacement text is data. Example: with entity q holding a double quote, a="x&q;y"
            // yields x"y.
            while (entityDepth!=fEntityDepth || !skippedChar(quote)) {
                if (hasArguments && skippedChar('&')) {
                    if (!scanEntityReference(ENTITYREF_IN_ATTVALUE))
                        return false;
                } else if (isWhitespace(fThisChar)) {
                    addToContent(' ');
                    getChar();
                } else if (fThisChar=='<')
                    return reportFatalError(LessthanInAttValue);
                else if (isValidChar(fThisChar)) {
                    addToContent(fThisChar);
                    getChar();
                } else if (fThisChar!=-1 || entityDepth>=fEntityDepth) {
                    return invalidChar();
                } else {
                    popEntity();
                    getChar();
                }
            }
            break;
        }
        content = contentToString();
        return true;
    }
    /**
     * Reports the current element's declarations, nsDecls[firstMapping] up to lastMapping, in
     * document order; endPrefixMappings reports the same range in reverse. Both must run while
     * that element's scope is current.
     */
    private void startPrefixMappings() throws SAXException {
        int l = lastMapping - firstMapping;
        for (int i=0; i<l; i++) {
            String prefix = nsDecls[firstMapping+i][2];
            String uri = nsDecls[firstMapping+i][1];
            fHandler.startPrefixMapping(prefix, uri);
        }
    }
    private void endPrefixMappings() throws SAXException {
        int l = lastMapping - firstMapping - 1;
        for (int i=l; i>=0; i--) {
            String prefix = nsDecls[firstMapping+i][2];
            fHandler.endPrefixMapping(prefix);
        }
    }
    /**
     * Scans a start or empty-element tag with the lookahead on the first character of its name,
     * then reports it. Each attribute must follow whitespace. The loop ends at '/' or '>' after
     * whitespace, or at a character that is not whitespace, which must then be '/' or '>'.
     * Example: <a b="1"c="2"> fails at c with unrecognized markup.
     */
    private final boolean scanElement() throws IOException, SAXException {
        boolean empty = false;
        attrCount = 0;
        if (!scanQName(elementType))
            return markupNotRecognized();
        processElementType();
        while (skippedWhitespace() && fThisChar!='/' && fThisChar!='>') {
            if (!scanQName(attributeName))
                return markupNotRecognized();
            processAttributeName(true);
            if (!scanAttValue(true, true))
                return false;
            if (!saveAttValue())
                return false;
        }
        if (skippedChar('/'))
            empty = true;
        if (!skippedChar('>'))
            return markupNotRecognized();
        --fMarkupDepth;
        
        if (!processAttributes())
            return false;
        startPrefixMappings();
        // Marks the cached attribute count stale, so getLength recomputes it for this element
        // during the startElement callback.
        fAttrCount = -1;
        String uri = elementType[QNAME_NAMESPACE_URI];
        fHandler.startElement(uri==null ? CONSTANT_EMPTY_STRING : uri
                               , elementType[QNAME_LOCAL_PART], elementType[QNAME_RAWNAME], this);
        fScannerState = STATE_CONTENT;

        // An empty element ends at once and never enters the element stack; if it is the root, the
        // document moves to trailing misc.
        if (empty) {
            fHandler.endElement(uri==null ? CONSTANT_EMPTY_STRING : uri
                                 , elementType[QNAME_LOCAL_PART], elementType[QNAME_RAWNAME]);        
            endPrefixMappings();
            if (namespaces)
                endNamespacesScope();
            if (elementDepth==0)
                fScannerState = STATE_TRAILING_MISC;
        } else
            pushElement();
        return true;    
    }
    /**
     * Set once a DOCTYPE is read, so a second one in the prolog is refused; parse clears it for
     * each document.
     */
    private boolean fSeenDoctype;
    /**
     * Matches the target xml in any letter case, which is reserved for the XML declaration.
     */
    private final boolean isReservedTarget() {
        if (target.length()==3
            && CONSTANT_XML.equals(target.toLowerCase()))
            return true;
        return false;
    }
    private final boolean scanPI() throws IOException, SAXException {
        target = scanName(false);
        if (target==null)
            return reportFatalError(PITargetRequired);
        if (isReservedTarget())
            return reportFatalError(ReservedPITarget);
        return scanPIData();
    }
    /**
     * Collects PI data up to "?>" and reports it. Without whitespace after the target only an
     * immediate "?>" is allowed, which gives empty data. A '?' not followed by '>' is kept:
     * "a?b?>" yields "a?b" and "??>" yields "?". End of input fails as an invalid character.
     */
    private final boolean scanPIData() throws IOException, SAXException {
        if (!skippedWhitespace()) {
            if (skippedChar('?') && skippedChar('>')) {
                --fMarkupDepth;
                content = contentToString();
                fHandler.processingInstruction(target, content);
                return true;
            } else   
                return reportFatalError(SpaceRequired);
        }
        for (;;) {
            while (!skippedChar('?')) {
                if (isValidChar(fThisChar)) {
                    addToContent(fThisChar);
                    getChar();
                } else
                    return invalidChar();
            }
            if (skippedChar('>')) {
                --fMarkupDepth;
                content = contentToString();
                fHandler.processingInstruction(target, content);
                return true;
            }
            addToContent('?');
        }
    }
    /**
     * Skips a comment after "<!-"; its text is checked for valid characters but never reported. A
     * single '-' inside is fine, but "--" must be followed by '>'.
     */
    private final boolean skipComment() throws IOException, SAXException {
        if (!skippedChar('-'))
            return markupNotRecognized();                
        for (;;) {
            while (!skippedChar('-')) {
                if (!skippedValidChar())
                    return invalidChar();
            }
            if (skippedChar('-')) {
                if (skippedChar('>')) {
                    --fMarkupDepth;                    
                    return true;
                } else  
                    return reportFatalError(DashDashInComment);
            }
        }
    }
    // called after "<" followed by something other than "?"
    private final boolean scanPrologEpilog2(boolean inProlog) throws IOException, SAXException {
        // Only the prolog accepts a DOCTYPE, once, or the root element. In trailing misc only a
        // comment may follow "<!", and an element start is unrecognized.
        if (skippedChar('!')) {
            if (skippedChar('-')) {
                if (!skipComment())
                    return false;
            } else {
                if (!inProlog || fSeenDoctype || !skippedString(CONSTANT_DOCTYPE))
                    return markupNotRecognized();
                if (!scanDoctype())
                    return false;
                fSeenDoctype = true;
            }
            return true;
        }
        if (inProlog && isNameStart(fThisChar))
            return scanElement();
        return markupNotRecognized();
    }
    /**
     * Consumes whitespace, PIs, comments, a DOCTYPE and finally the root element for as long as
     * the state is unchanged. scanElement changes it to content, or to trailing misc for an empty
     * root.
     */
    private final boolean scanPrologEpilog(int state) throws IOException, SAXException {
        while (fScannerState==state) {
            if (skippedChar('<')) {
                ++fMarkupDepth;
                if (skippedChar('?')) {
                    if (!scanPI())
                        return false;
                } else if (!scanPrologEpilog2(state==STATE_PROLOG))
                    return false;
            } else if (!skippedWhitespace()) {
                // End of input after the root is the normal finish: the state becomes FINISHED and
                // false ends the loop in parse. End of input in the prolog falls to invalidChar
                // and is reported as an unexpected end.
                if (state==STATE_TRAILING_MISC && fThisChar==-1) {
                    fScannerState = STATE_FINISHED;
                    return false;
                }
                if (isValidChar(fThisChar))
                    return markupNotRecognized();
                return invalidChar();
            }
        }
        return true;
    }
    /**
     * Reads a pseudo-attribute name="value" of an XML or text declaration into content, without
     * entity references.
     */
    private final boolean scanNameValue(String name) throws IOException, SAXException {
        if (!skippedString(name))
            return markupNotRecognized();
        return scanAttValue(true, false);
    }
    /**
     * Called with the lookahead on a leading '<' when the input started with one. If "<?" does not
     * follow, the markup goes to scanPrologEpilog2, and a PI whose target is not xml in some
     * letter case is an ordinary PI. Otherwise version="1.0" must come first, followed by optional
     * encoding and standalone in that order, each after whitespace.
     */
    private final boolean scanXMLDecl() throws IOException, SAXException {
        fCheckEncodingDecl = false;
        ++fMarkupDepth;
        if (getChar()!='?')
            return scanPrologEpilog2(true);
        getChar();
        target = scanName(false);
        if (target==null)
            return reportFatalError(PITargetRequired);
        if (!isReservedTarget())
            return scanPIData();
        if (!CONSTANT_XML.equals(target))
            return reportFatalError(ReservedPITarget);
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        if (!scanNameValue(CONSTANT_VERSION))
            return false;
        if (!content.equals(CONSTANT_1_0))
            return reportFatalError(VersionNotSupported);
        if (skippedWhitespace()) {
            boolean more = true;
            if (fThisChar=='e') {
                if (!scanNameValue(CONSTANT_ENCODING))
                    return false;
                // supportedEncoding may switch the decoder here, so all later bytes are read in
                // the declared encoding.
                if (!supportedEncoding(content))
                    return reportFatalError(EncodingNotSupported);
                more = skippedWhitespace();
            }
            if (more && fThisChar=='s') {
                if (!scanNameValue(CONSTANT_STANDALONE))
                    return false;
                if (!content.equals(CONSTANT_YES) && !content.equals(CONSTANT_NO))
                    return reportFatalError(SDDeclInvalid);
                skippedWhitespace();
            }
        }
        if (!skippedString(CONSTANT_PI_END))
            return markupNotRecognized();
        --fMarkupDepth;
        return true;
    }
    /**
     * Reads the text declaration at the head of an external parsed entity, where version is
     * optional and encoding required. If the entity starts with '<' but not "<?", that markup is
     * parsed as content through scanStartOfMarkup.
     */
    private final boolean scanTextDecl() throws IOException, SAXException {
        fCheckEncodingDecl = false;
        ++fMarkupDepth;
        if (getChar()!='?')
            return scanStartOfMarkup();
        getChar();
        target = scanName(false);
        if (target==null)
            return reportFatalError(PITargetRequired);
        if (!isReservedTarget())
            return scanPIData();
        if (!CONSTANT_XML.equals(target))
            return reportFatalError(ReservedPITarget);
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        if (fThisChar=='v') {
            if (!scanNameValue(CONSTANT_VERSION))
                return false;
            if (!content.equals(CONSTANT_1_0))
                return reportFatalError(VersionNotSupported);
            if (!skippedWhitespace())
                return reportFatalError(SpaceRequired);
        }
        if (!scanNameValue(CONSTANT_ENCODING))
            return false;
        if (!supportedEncoding(content))
            return reportFatalError(EncodingNotSupported);
        skippedWhitespace();
        if (!skippedString(CONSTANT_PI_END))
            return markupNotRecognized();
        --fMarkupDepth;
        return true;
    }
    /**
     * Called after "</". The popped raw name is matched literally, then optional whitespace and
     * '>'. Example: with <a> open, </ab> matches "a", then finds 'b' where '>' is needed and
     * reports unrecognized markup.
     */
    private final boolean scanEndTag() throws IOException, SAXException {
        String rawname = popElement();
        if (rawname==null)
            return markupNotRecognized();
        if (!skippedString(rawname))
            return reportFatalError(ETagRequired);
        skippedWhitespace();
        if (!skippedChar('>'))
            return markupNotRecognized();
        --fMarkupDepth;
        // popElement has already decremented elementDepth, so this index still holds the element
        // being closed.
        String uri = fElementTypeStack[elementDepth][QNAME_NAMESPACE_URI];
        fHandler.endElement(uri==null ? CONSTANT_EMPTY_STRING : uri
                             , fElementTypeStack[elementDepth][QNAME_LOCAL_PART], rawname);
        endPrefixMappings();
        if (namespaces)
            endNamespacesScope();
        if (elementDepth==0)
            fScannerState = STATE_TRAILING_MISC;
        return true;
    }
    /**
     * Passes the buffered character data to the handler in one characters call and empties
     * charBuffer; nothing is sent when the buffer is empty.
     */
    private final void sendCharacters() throws SAXException {
        if (charBufferOffset!=0) {
            fHandler.characters(charBuffer, 0, charBufferOffset);
            charBufferOffset = 0;
        }
    }
    /**
     * Called after "<!" when no '-' follows, so the rest must be "[CDATA[". Brackets are held back
     * until it is clear they do not end the section, and the whole section goes out in one
     * characters call. Example: a]]]> yields "a]", while a]]b keeps "a]]b" and scanning goes on.
     * End of input fails as an invalid character.
     */
    private final boolean scanCDSect() throws IOException, SAXException {
        if (!skippedString(CONSTANT_CDSTART))
            return markupNotRecognized();
        for (;;) {
            if (skippedChar(']')) {
                if (skippedChar(']')) {
                    do {
                        if (skippedChar('>')) {
                            --fMarkupDepth;
                            sendCharacters();
                            return true;
                        }
                        addToContent(']');
                    } while (skippedChar(']'));
                    addToContent(']');
                } else
                    addToContent(']');
            } else if (!isValidChar(fThisChar))
                return invalidChar();
            else {
                addToContent(fThisChar);
                getChar();
            }
        }
    }
    /**
     * Dispatches markup in content after '<': end tag, element, PI, comment or CDATA section. "<!"
     * followed by anything other than '-' is taken as a CDATA section, so a DOCTYPE here fails.
     */
    private final boolean scanStartOfMarkup() throws IOException, SAXException {
        if (skippedChar('/'))
            return scanEndTag();
        if (isNameStart(fThisChar))
            return scanElement();
        if (skippedChar('?'))
            return scanPI();
        if (skippedChar('!')) {
            if (skippedChar('-'))
                return skipComment();
            return scanCDSect();
        }
        return markupNotRecognized();
    }
    /**
     * Reads element content until the root closes, which sets the state to trailing misc. Text
     * gathers in charBuffer and is flushed to the handler before each '<' and each '&'.
     */
    private final boolean scanContent() throws IOException, SAXException {
        charBufferOffset = 0;
        while (fScannerState==STATE_CONTENT) {
            if (skippedChar('<')) {
                sendCharacters();
                ++fMarkupDepth;
                if (!scanStartOfMarkup())
                    return false;
            } else if (skippedChar('&')) {
                sendCharacters();
                if (!scanEntityReference(ENTITYREF_IN_CONTENT))
                    return false;
            } else if (skippedChar(']')) {
                addToContent(']');
                while (skippedChar(']')) {
                    addToContent(']');
                    if (skippedChar('>'))
                        return reportFatalError(CDEndInContent);
                }
            } else if (isValidChar(fThisChar)) {
                addToContent(fThisChar);
                getChar();
            } else if (fThisChar!=-1 || fEntityDepth<=0)
                return invalidChar();
            else {
                if (!popEntity())
                    return markupNotRecognized();
                getChar();
            }
        }
        return true;
    }
    /**
     * Shared placeholder value for hashtables used as sets.
     */
    private static final Object EMPTY_OBJECT = new Object();
    /**
     * Called after "<!DOCTYPE". Reads the root name, an optional PUBLIC or SYSTEM external id, and
     * an optional internal subset in brackets. The external subset is not read; when a system id
     * is given, the handler gets skippedEntity("[dtd]").
     */
    private boolean scanDoctype() throws IOException, SAXException {
        boolean hasInternalSubset;
        externalId[EXTERNALID_PUBLICID] = null;
        externalId[EXTERNALID_SYSTEMID] = null;
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        if (!scanQName(fRootElementType)) // name
            return reportFatalError(RootElementTypeRequired);
        if (skippedWhitespace() && fThisChar!='[' && fThisChar!='>') {
            if (fThisChar=='P') {
                if (skippedString("PUBLIC")) {
                    if (!skippedWhitespace())
                        return reportFatalError(SpaceRequired);
                    else if (fThisChar!='\'' && fThisChar!='"') // quote
                        return reportFatalError(QuoteRequired);
                    if (!scanPublicID())
                        return false;
                }
            } else if (!skippedString("SYSTEM"))
                return reportFatalError(ExternalIDRequired);
            if (!skippedWhitespace())
                return reportFatalError(SpaceRequired);
            else if (fThisChar!='\'' && fThisChar!='"') // quote
                return reportFatalError(QuoteRequired);
            if (!scanSystemID())
                return false;
            skippedWhitespace();
        }
        fExternalDTDSubsetPublicId = externalId[EXTERNALID_PUBLICID];
        fExternalDTDSubsetSystemId = externalId[EXTERNALID_SYSTEMID];
        hasInternalSubset = (fThisChar=='[');
        if (hasInternalSubset) {
            getChar();
            if (!scanInternalSubset())
                return false;
            skippedWhitespace();
        }
        if (skippedChar('>')) {
            --fMarkupDepth;
            // the external subset is not read
            if (fExternalDTDSubsetSystemId!=null)
                fHandler.skippedEntity("[dtd]");
        } else
            return markupNotRecognized();                
        return true;
    }
    /**
     * Reads declarations until ']'. Parameter entity references are not expanded: each is reported
     * through skippedEntity as "%name" and fIgnoreDeclsAfterPE is set. End of input is fatal.
     */
    private boolean scanInternalSubset() throws IOException, SAXException {
        for (;;) {
            if (skippedChar(']'))
                return true;
            else if (skippedChar('<')) {
                ++fMarkupDepth;
                if (!scanMarkupDecl())
                    return false;
            } else if (skippedChar('%')) {
                if (!scanPEReference())
                    return false;
                fHandler.skippedEntity("%"+peName);
                fIgnoreDeclsAfterPE = true;
            } else if (!skippedWhitespace()) {
                if (isValidChar(fThisChar))
                    return markupNotRecognized();
                return reportFatalError(InvalidChar);
            }
        }
    }
    private boolean fIgnoreDeclsAfterPE;
    /**
     * Name of the last parameter entity reference scanned, read by scanInternalSubset for its
     * skippedEntity report.
     */
    private String peName;
    /**
     * Reads the name and ';' after '%'; the reference is only named, not looked up.
     */
    private boolean scanPEReference() throws IOException, SAXException {
        peName = scanName(false);
        if (peName!=null) {
            if (skippedChar(';'))
                return true;
            return reportFatalError(SemicolonRequiredInPEReference);
        }
        return reportFatalError(NameRequiredInPEReference);
    }
    /**
     * Dispatches a declaration after '<' in the internal subset by its keyword; a keyword that
     * matches only in part falls through to unrecognized markup.
     */
    private boolean scanMarkupDecl() throws IOException, SAXException {
        if (skippedChar('!')) {
            if (skippedChar('-'))
                return skipComment();                
            else if (skippedChar('['))
                return scanConditionalSection();                
            else if (skippedChar('E')) {
                if (skippedChar('L')) {
                    if (skippedString("EMENT"))
                        return scanElementDecl();                
                } else if (skippedString("NTITY"))
                    return scanEntityDecl();
            } else if (skippedChar('A')) {
                if (skippedString("TTLIST"))
                    return scanAttlistDecl();
            } else if (skippedString("NOTATION"))
                return scanNotationDecl();
        } else if (skippedChar('?'))
            return scanPI();
        return markupNotRecognized();                                
    }
    /**
     * Conditional sections are always refused.
     */
    private boolean scanConditionalSection() throws IOException, SAXException {
        return markupNotRecognized();
    }
    /**
     * Reads a quoted entity value into charBuffer, where internalEntityDecl or internalPEDecl
     * takes it. Character references are expanded, general entity references are kept as written,
     * and a parameter entity reference is fatal. Example: "&#65;&foo;" stores "A&foo;".
     */
    private boolean scanEntityValue() throws IOException, SAXException {
        int quote = fThisChar;
        int depth = fEntityDepth;
        getChar();
        for (;;) {
            while (depth!=fEntityDepth || !skippedChar(quote)) {
                if (skippedChar('%')) {
                    if (!scanPEReference())
                        return false;
                    return reportFatalError(PEReferenceWithinMarkup);
                } else if (skippedChar('&')) {
                    if (!scanEntityReference(ENTITYREF_IN_ENTITYVALUE))
                        return false;
                } else if (isValidChar(fThisChar)) {
                    addToContent(fThisChar);
                    getChar();
                } else
                    return fThisChar==-1 ? reportFatalError(UnexpectedEOF)
                                           : reportFatalError(InvalidChar);
            }
            break;
        }
        return true;
    }
    /**
     * Content model hooks called by scanElementDecl. Only the element-content flag is kept: it
     * starts true, and ANY, EMPTY or #PCDATA clears it.
     */
    private void startElementDecl() {
        fElementContentElement = true;
    }
    private void contentModelANY() {
        fElementContentElement = false;
    }
    private void contentModelEMPTY() {
        fElementContentElement = false;
    }
    private void contentModelStartGroup() {
    }
    private void contentModelPCDATA() {
        fElementContentElement = false;
    }
    private void contentModelElement() {
    }
    private void contentModelSeparator(int sep) {
    }
    private void contentModelOccurrence(int sep) {
    }
    private void contentModelEndGroup() {
    }
    /**
     * Records the names of elements declared with children content in fElementContentElements.
     */
    private void endElementDecl() {
        if (fElementContentElement)
            fElementContentElements.put(elementType[QNAME_RAWNAME], EMPTY_OBJECT);
    }
    private void startAttlistDecl() {
    }
    /**
     * Clears content so endAttDef sees null when no default value is scanned.
     */
    private void startAttDef() {
        content = null;
    }
    private void startEnumerationType() {
    }
    private void enumerationType() {
    }
    private void endEnumerationType() {
    }
    /**
     * fAttType is null for a plain enumeration. fDefaultType is "#FIXED", "#IMPLIED", "#REQUIRED",
     * or null for a plain default. fEnumerationType holds the last enumeration value read.
     */
    private String fAttType,
                   fDefaultType,
                   fEnumerationType;
    /**
     * Stores an attribute definition in fAttributes under its element's raw name, keyed by the
     * attribute's raw name, as {raw name, prefix, local part, type, default kind, normalized
     * default}. Only the first definition of an attribute for an element is kept. Setting
     * fHaveAttdefs makes processAttributes call addDefaultAttributes from then on.
     */
    private void endAttDef() {
        String defaultValue = content;
        // normalizeTextValue builds its result in charBuffer, which is empty here because
        // scanAttValue took its text into content.
        if (defaultValue!=null)
            defaultValue = normalizeTextValue(defaultValue);
        // find ATTLIST for element type
        Hashtable attributes = (Hashtable)fAttributes.get(elementType[QNAME_RAWNAME]);
        if (attributes==null) {
            attributes = new Hashtable();
            fAttributes.put(elementType[QNAME_RAWNAME], attributes);
        } else if (attributes.get(attributeName[QNAME_RAWNAME])!=null)
            return; // first def is the one used
        String[] a = new String[ATTDEF_ALLOC_SIZE];
        a[ATTDEF_ATTRNAME_RAWNAME] = attributeName[QNAME_RAWNAME]; // rawname
        if (namespaces) {
            a[ATTDEF_ATTRNAME_PREFIX] = attributeName[QNAME_NAMESPACE_URI]; // prefix
            a[ATTDEF_ATTRNAME_LOCAL_PART] = attributeName[QNAME_LOCAL_PART]; // localpart
        }
        a[ATTDEF_ATTTYPE] = fAttType;    // type
        a[ATTDEF_DEFAULTTYPE] = fDefaultType;     // default type (#IMPLIED, #REQUIRED)
        a[ATTDEF_ATTVALUE] = defaultValue;    // default value
        attributes.put(attributeName[QNAME_RAWNAME], a);
        fHaveAttdefs = true;
    }
    private void endAttlistDecl() {
    }
    /**
     * Scanner states; parse loops over each in turn.
     */
    private final static int STATE_PROLOG = 0,
                             STATE_CONTENT = 1,
                             STATE_TRAILING_MISC = 2,
                             STATE_FINISHED = 3;
    /**
     * Slots of a qualified name array; the middle slot holds the prefix until resolveNamespaceURIs
     * replaces it with the URI.
     */
    private final static int QNAME_RAWNAME = 0,
                             QNAME_NAMESPACE_URI = 1,
                             QNAME_LOCAL_PART = 2,
                             QNAME_ALLOC_SIZE = 3;
    /**
     * An attribute array extends the qualified name slots with type and value.
     */
    private final static int ATTR_TYPE = 3,
                             ATTR_VALUE = 4,
                             ATTR_ALLOC_SIZE = 5;
    /**
     * Current scanner state, changed by scanElement, scanEndTag and scanPrologEpilog.
     */
    private int fScannerState;
    /**
     * Stores an internal general entity with the value that scanEntityValue left in charBuffer.
     * The first declaration of a name binds and later ones are ignored; a null system id marks the
     * entity as internal for the lookup methods.
     */
    private void internalEntityDecl() {
        String[] value = (String[])fGeneralEntities.get(entityName);
        if (value!=null)
            return; // first declaration binding
        String[] values = new String[ENTITYDEF_ALLOC_SIZE];
        values[ENTITYDEF_VALUE_OR_NOTATION] = contentToString();
        fGeneralEntities.put(entityName, values);
    }
    /**
     * Stores an external parsed entity: the system id is set and the value slot stays null.
     */
    private void externalEntityDecl() {
        String[] value = (String[])fGeneralEntities.get(entityName);
        if (value!=null)
            return; // first declaration binding
        String[] values = new String[ENTITYDEF_ALLOC_SIZE];
        values[ENTITYDEF_PUBLICID] = externalId[EXTERNALID_PUBLICID];
        values[ENTITYDEF_SYSTEMID] = externalId[EXTERNALID_SYSTEMID];
        fGeneralEntities.put(entityName, values);
    }
    /**
     * Stores an unparsed entity with its notation name, taken from target, in the value slot, and
     * reports it to the handler the first time it is declared.
     */
    private void unparsedEntityDecl() throws SAXException {
        String[] value = (String[])fGeneralEntities.get(entityName);
        if (value!=null)
            return; // first declaration binding
        String[] values = new String[ENTITYDEF_ALLOC_SIZE];
        values[ENTITYDEF_VALUE_OR_NOTATION] = target;
        values[ENTITYDEF_PUBLICID] = externalId[EXTERNALID_PUBLICID];
        values[ENTITYDEF_SYSTEMID] = externalId[EXTERNALID_SYSTEMID];
        fGeneralEntities.put(entityName, values);
        fHandler.unparsedEntityDecl(entityName, externalId[EXTERNALID_PUBLICID]
                                     , externalId[EXTERNALID_SYSTEMID], target);
    }
    /**
     * Same as the general entity store, for parameter entities, which the shown code stores but
     * does not expand.
     */
    private void internalPEDecl() {
        String[] value = (String[])fParameterEntities.get(entityName);
        if (value!=null)
            return; // first declaration binding
        String[] values = new String[ENTITYDEF_ALLOC_SIZE];
        values[ENTITYDEF_VALUE_OR_NOTATION] = contentToString();
        fParameterEntities.put(entityName, values);
    }
    private void externalPEDecl() {
        String[] value = (String[])fParameterEntities.get(entityName);
        if (value!=null)
            return; // first declaration binding
        String[] values = new String[ENTITYDEF_ALLOC_SIZE];
        values[ENTITYDEF_PUBLICID] = externalId[EXTERNALID_PUBLICID];
        values[ENTITYDEF_SYSTEMID] = externalId[EXTERNALID_SYSTEMID];
        fParameterEntities.put(entityName, values);
    }
    /**
     * Keeps the first declaration of a notation as {name, public id, system id} and reports it to
     * the handler.
     */
    private void notationDecl() throws SAXException {
        String[] value = (String[])fNotations.get(target);
        if (value!=null)
            return; // first declaration binding
        String[] values = new String[3];
        values[0] = target;
        values[1] = externalId[EXTERNALID_PUBLICID];
        values[2] = externalId[EXTERNALID_SYSTEMID];
        fNotations.put(target, values);
        fHandler.notationDecl(target, externalId[EXTERNALID_PUBLICID], externalId[EXTERNALID_SYSTEMID]);
    }
    /**
     * Name from the entity declaration being scanned, read by the declaration store methods.
     */
    private String entityName;
    /**
     * Reads <!ELEMENT name contentspec> with ANY, EMPTY, a mixed model starting with #PCDATA, or a
     * children group. The name goes into elementType, which is free while the DTD is scanned.
     */
    private boolean scanElementDecl() throws IOException, SAXException {
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        else if (!scanQName(elementType))                // element name
            return reportFatalError(ElementTypeRequiredInElementDecl);
        startElementDecl();
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        else if (fThisChar=='A') {
            if (!skippedString("ANY"))
                return reportFatalError(ContentspecRequiredInElementDecl);
            contentModelANY();
        } else if (fThisChar=='E') {
            if (!skippedString("EMPTY"))
                return reportFatalError(ContentspecRequiredInElementDecl);
            contentModelEMPTY();
        } else if (!skippedChar('('))
            return reportFatalError(ContentspecRequiredInElementDecl);
        else {
            contentModelStartGroup();
            skippedWhitespace();
            if (fThisChar=='#') {
                if (!skippedString("#PCDATA"))
                    return reportFatalError(ContentspecRequiredInElementDecl);
                contentModelPCDATA();
                if (!scanMixed())
                    return false;
            } else if (!scanChildren(1))
                return false;            
        }
        skippedWhitespace();
        if (!skippedChar('>'))
            return markupNotRecognized();                
        --fMarkupDepth;
        endElementDecl();
        return true;
    }
    private boolean fElementContentElement;
    /**
     * Reads the rest of a mixed model after "(#PCDATA". "(#PCDATA)" may end without '*', but once
     * a name follows a '|' the group must close with ")*", so "(#PCDATA|a)" is refused.
     */
    private boolean scanMixed() throws IOException, SAXException {
        boolean sawName = false;
        for (;;) {
            skippedWhitespace();
            if (!skippedChar('|')) {
                if (!skippedChar(')'))
                    return reportFatalError(CloseParenRequiredInMixedContent);
                contentModelEndGroup();
                if (skippedChar('*'))
                    contentModelOccurrence('*');
                else if (sawName)
                    return markupNotRecognized();                
                return true;
            }
            contentModelSeparator('|');
            sawName = true;
            skippedWhitespace();
            if (!scanQName(fContentModelElement))
                return reportFatalError(ElementTypeRequiredInMixedContent);
            contentModelElement();
        }
    }
    /**
     * Scratch qualified name for element names in content models.
     */
    private String[] fContentModelElement;
    /**
     * Consumes an optional ?, * or + after a content particle.
     */
    private void scanOccurrence() throws IOException {
        if (skippedChar('?'))
            contentModelOccurrence('?');
        else if (skippedChar('*'))
            contentModelOccurrence('*');
        else if (skippedChar('+'))
            contentModelOccurrence('+');
    }
    /**
     * Reads a children group after its '('. The first separator fixes the kind of group, so mixing
     * ',' and '|' in one group, as in (a,b|c), is fatal; nested groups are read through scanCp and
     * keep their own separator. The optional occurrence after ')' is consumed here.
     */
    private boolean scanChildren(int depth) throws IOException, SAXException {
        // skipped opening '('
        int sep = -1;
        for (;;) {
            if (!scanCp(depth))
                return false;
            skippedWhitespace();
            if (skippedChar(')')) {
                contentModelEndGroup();
                break;
            } else if (skippedChar('|')) {
                if (sep==',')
                    return reportFatalError(CloseParenRequiredInChildren);
                sep = '|';
            } else if (skippedChar(',')) {
                if (sep=='|')
                    return reportFatalError(CloseParenRequiredInChildren);
                sep = ',';
            } else
                return reportFatalError(CloseParenRequiredInChildren);
            contentModelSeparator(sep);
            skippedWhitespace();
        }
        scanOccurrence();
        return true;               
    }
    /**
     * Reads one content particle, either a nested group or a name, each with an optional
     * occurrence.
     */
    private boolean scanCp(int depth) throws IOException, SAXException {
        if (skippedChar('(')) {
            contentModelStartGroup();
            skippedWhitespace();
            return scanChildren(depth+1);
        }
        boolean rc = scanQName(fContentModelElement);
        if (!rc) {
            return reportFatalError(OpenParenOrElementTypeRequiredInChildren);
        }
        contentModelElement();
        scanOccurrence();
        return true;
    }
    /**
     * Context for scanEntityReference: attribute values expand references, entity values keep
     * general references as written, and content expands or skips them.
     */
    private final static int ENTITYREF_IN_ATTVALUE = 0,
                             ENTITYREF_IN_ENTITYVALUE = 1,
                             ENTITYREF_IN_CONTENT = 2;
    /**
     * Slots of externalId, filled by scanPublicID and scanSystemID.
     */
    private final static int EXTERNALID_PUBLICID = 0,
                             EXTERNALID_SYSTEMID = 1,
                             EXTERNALID_ALLOC_SIZE = 2;
    private final static int ATTDEF_ATTRNAME_RAWNAME = 0,
                             ATTDEF_ATTRNAME_PREFIX = 1,
                             ATTDEF_ATTRNAME_LOCAL_PART = 2,
                             ATTDEF_ATTTYPE = 3,
                             ATTDEF_DEFAULTTYPE = 4,
                             ATTDEF_ATTVALUE = 5,
                             ATTDEF_ALLOC_SIZE = 6;
    /**
     * Slots of an entity definition. A null system id means internal; a system id with a non-null
     * value slot means unparsed.
     */
    private final static int ENTITYDEF_PUBLICID = 0,
                             ENTITYDEF_SYSTEMID = 1,
                             ENTITYDEF_VALUE_OR_NOTATION = 2,
                             ENTITYDEF_BASEURI = 3,
                             ENTITYDEF_ALLOC_SIZE = 4;
    /**
     * Reads <!ATTLIST element attdefs>. Each definition needs leading whitespace, a name, a type
     * (a keyword, NOTATION (...), or a plain (...) enumeration) and a default. Only #FIXED or a
     * plain literal is followed by a value, which is what required marks. Entries in a NOTATION
     * list must be names; a plain enumeration takes name tokens.
     */
    private boolean scanAttlistDecl() throws IOException, SAXException {
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        else if (!scanQName(elementType))
            return reportFatalError(ElementTypeRequiredInAttlistDecl);
        startAttlistDecl();
        for (;;) {
            boolean whitespace = skippedWhitespace();
            if (skippedChar('>')) {
                --fMarkupDepth;
                break;
            } else if (!whitespace)
                return reportFatalError(SpaceRequired);
            if (!scanQName(attributeName))    // attribute name
                return reportFatalError(AttributeNameRequiredInAttDef);
            if (!skippedWhitespace())
                return reportFatalError(SpaceRequired);
            boolean openParen = skippedChar('(');
            if (!openParen) {
                fAttType = scanAttType(); // Type
                if (fAttType==null)
                    return reportFatalError(AttTypeRequiredInAttDef);
                if (fAttType.equals("NOTATION")) {
                    if (!skippedWhitespace())
                        return reportFatalError(SpaceRequired);
                    openParen = skippedChar('(');
                    if (!openParen)
                        return reportFatalError(OpenParenRequiredInNotationType);
                }
            } else {
                // A plain enumeration leaves the type null, which getType later reports as
                // NMTOKEN.
                fAttType = null;
            }
            startAttDef();
            if (openParen) {
                startEnumerationType();
                do {
                    skippedWhitespace();
                    if (fAttType!=null) {
                        fEnumerationType = scanName(false);
                        if (fEnumerationType==null)
                            return reportFatalError(NameRequiredInNotationType);
                        enumerationType();
                    } else {
                        fEnumerationType = scanName(true);
                        if (fEnumerationType==null)
                            return reportFatalError(NmtokenRequiredInEnumeration);
                        enumerationType();
                    }
                    skippedWhitespace();
                } while (skippedChar('|'));
                if (!skippedChar(')'))
                    return markupNotRecognized();                
                endEnumerationType();
            }
            boolean required = false;
            if (!skippedWhitespace())
                return reportFatalError(SpaceRequired);
            if (skippedChar('#')) {
                if (fThisChar=='F') {
                    if (!skippedString("FIXED"))
                        return reportFatalError(DefaultDeclRequiredInAttDef);
                    required = true;
                    if (!skippedWhitespace())
                        return reportFatalError(SpaceRequired);
                    fDefaultType = "#FIXED";
                } else if (fThisChar=='I') {
                    if (!skippedString("IMPLIED"))
                        return reportFatalError(DefaultDeclRequiredInAttDef);
                    fDefaultType = "#IMPLIED";
                } else {
                    if (!skippedString("REQUIRED"))
                        return reportFatalError(DefaultDeclRequiredInAttDef);
                    fDefaultType = "#REQUIRED";
                }
            } else {
                required = true;
                fDefaultType = null;
            }
            if (required && !scanAttValue(false, true))
                return false;
            endAttDef();
        }
        endAttlistDecl();
        return true;
    }
    /**
     * Matches an attribute type keyword by hand because several share a prefix. It returns null
     * when nothing matches, with the input consumed up to the mismatch. Example: "IDREF " reads I,
     * D, R, E, F, finds ' ' instead of S and returns IDREF with the space as lookahead; "ID "
     * returns ID on finding ' ' instead of R.
     */
    private String scanAttType() throws IOException {
        int ch = fThisChar;
        if (ch=='C') {
            if (skippedString("CDATA"))
                return "CDATA";
        } else if (ch=='I') {
            if (getChar()=='D') {
                if (getChar()=='R') {
                    if (getChar()=='E' && getChar()=='F') {
                        if (getChar()=='S') {
                            getChar();
                            return "IDREFS";
                        } else
                            return "IDREF";
                    }
                } else
                    return "ID";
            }
        } else if (ch=='E') {
            if (skippedString("ENTIT")) {
                if (skippedChar('Y'))
                    return "ENTITY";
                else if (skippedString("IES"))
                    return "ENTITIES";
            }
        } else if (ch=='N') {
            ch = getChar();
            if (ch=='M') {
                if (skippedString("MTOKEN")) {
                    if (skippedChar('S'))
                        return "NMTOKENS";
                    return "NMTOKEN";
                }             
            } else if (skippedString("OTATION"))
                return "NOTATION";
        }
        return null;
    }
    /**
     * Reads <!ENTITY [%] name def>. A quoted literal makes an internal entity, and PUBLIC or
     * SYSTEM an external one; a general entity may add NDATA and a notation name to become
     * unparsed. Parameter entities may not carry NDATA.
     */
    private boolean scanEntityDecl() throws IOException, SAXException {
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        boolean isPE = skippedChar('%');
        if (isPE && !skippedWhitespace())
            return reportFatalError(SpaceRequired);
        entityName = scanName(false);
        if (entityName==null)
            return reportFatalError(EntityNameRequiredInEntityDecl);
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        if (fThisChar=='\'' || fThisChar=='"') {
            if (!scanEntityValue())
                return false;
            skippedWhitespace();
            if (skippedChar('>')) {
                --fMarkupDepth;
                if (isPE)
                    internalPEDecl();
                else
                    internalEntityDecl();
            } else
                return markupNotRecognized();                
            return true;
        }
        if (fThisChar=='P') {
            if (skippedString("PUBLIC")) {
                if (!skippedWhitespace())
                    return reportFatalError(SpaceRequired);
                else if (fThisChar!='\'' && fThisChar!='"') // quote
                    return reportFatalError(QuoteRequired);
                if (!scanPublicID())
                    return false;
            } else
                return reportFatalError(ExternalIDRequired);
        } else if (skippedString("SYSTEM")) {
            // SYSTEM has no public id, so the slot left by an earlier declaration is cleared.
            externalId[EXTERNALID_PUBLICID] = null;
        } else
            return reportFatalError(ExternalIDRequired);
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        else if (fThisChar!='\'' && fThisChar!='"')   // quote
            return reportFatalError(QuoteRequired);
        if (!scanSystemID())
            return false;
        boolean onwhitespace = skippedWhitespace();
        if (skippedChar('>')) {
            --fMarkupDepth;
            if (isPE)
                externalPEDecl();
            else
                externalEntityDecl();
        } else if (isPE || !onwhitespace)   // parameter entities cannot have NDATA
            return reportFatalError(SpaceRequired);
        else if (!skippedString("NDATA"))
            return markupNotRecognized();                
        else if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        else {
            target = scanName(false);
            if (target==null)
                return reportFatalError(NotationNameRequiredInUnparsedEntityDecl);
            skippedWhitespace();
            if (!skippedChar('>'))
                return markupNotRecognized();                
            --fMarkupDepth;
            unparsedEntityDecl();
        }
        return true;
    }
    private String target;
    /**
     * Reads <!NOTATION name id>. The system literal is optional and is read only when a quote
     * follows.
     */
    private boolean scanNotationDecl() throws IOException, SAXException {
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        target = scanName(false);
        if (target==null)
            return reportFatalError(NotationNameRequiredInNotationDecl);
        if (!skippedWhitespace())
            return reportFatalError(SpaceRequired);
        if (fThisChar=='P') {
            if (skippedString("PUBLIC")) {
                if (!skippedWhitespace())
                    return reportFatalError(SpaceRequired);
                else if (fThisChar!='\'' && fThisChar!='"') // quote
                    return reportFatalError(QuoteRequired);
                if (!scanPublicID())
                    return false;
            } else
                return reportFatalError(ExternalIDRequired);
        } else if (skippedString("SYSTEM")) {
            externalId[EXTERNALID_PUBLICID] = null;
        } else
            return reportFatalError(ExternalIDRequired);
        if (fThisChar!='>' && !skippedWhitespace())
            return reportFatalError(SpaceRequired);
        else if (fThisChar=='\'' || fThisChar=='"') {
            if (!scanSystemID())
                return false;
        } else
            externalId[EXTERNALID_SYSTEMID] = null;
        skippedWhitespace();
        if (skippedChar('>')) {
            --fMarkupDepth;
            notationDecl();
        } else
            return markupNotRecognized();                
        return true;
    }
    /**
     * Reads a public id literal into externalId. The listed characters, spaces and line feeds are
     * allowed; tab and any other valid character are fatal. An apostrophe is kept only inside a
     * double-quoted literal, because in a single-quoted one it closes the literal first.
     */
    private boolean scanPublicID() throws IOException, SAXException {
        int quote = fThisChar;
        getChar();
        for (;;) {
            if (skippedChar(quote)) {
                externalId[EXTERNALID_PUBLICID] = contentToString();
                return true;
            }
            if (skippedChar('\''))
                addToContent('\'');                                   
            else if (isWhitespace(fThisChar)) {
                if (fThisChar!=0x9) {       // tab is not a PubidChar
                    addToContent(fThisChar);
                    getChar();
                } else
                    return reportFatalError(PubidCharIllegal);
            } else if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-'()+,./:=?;!*#@$_%]"
                   .indexOf(fThisChar)!=-1) {
                addToContent(fThisChar);
                getChar();
            } else if (isValidChar(fThisChar))
                return reportFatalError(PubidCharIllegal);
            else if (fThisChar==-1)
                return reportFatalError(UnexpectedEOF);
            else
                return reportFatalError(InvalidChar);
        }
    }
    /**
     * Reads a system literal into externalId, keeping every valid character up to the matching
     * quote; end of input and invalid characters are fatal.
     */
    private boolean scanSystemID() throws IOException, SAXException {
        boolean sawHash = false;
        int quote = fThisChar;
        getChar();
        for (;;) {
            while (!skippedChar(quote)) {
                if (skippedChar('#')) {
                    sawHash = true;
                    addToContent('#');
                } else if (isValidChar(fThisChar)) {
                    addToContent(fThisChar);
                    getChar();
                } else {
                    if (fThisChar==-1)
                        return reportFatalError(UnexpectedEOF);
                    else
                        return reportFatalError(InvalidChar);
                }
            }
            break;
        }
        externalId[EXTERNALID_SYSTEMID] = contentToString();
        return true;
    }
    // pairs of range bounds, a 0, then single characters, then a 0
    private static final char[] nameStartCharRanges = {
        'A', 'Z', 'a', 'z',
        0xc0, 0xd6, 0xd8, 0xf6, 0xf8, 0x131, 0x134, 0x13e,
        0x141, 0x148, 0x14a, 0x17e, 0x180, 0x1c3, 0x1cd, 0x1f0,
        0x1f4, 0x1f5, 0x1fa, 0x217, 0x250, 0x2a8, 0x2bb, 0x2c1,
        0x388, 0x38a, 0x38e, 0x3a1, 0x3a3, 0x3ce, 0x3d0, 0x3d6,
        0x3e2, 0x3f3, 0x401, 0x40c, 0x40e, 0x44f, 0x451, 0x45c,
        0x45e, 0x481, 0x490, 0x4c4, 0x4c7, 0x4c8, 0x4cb, 0x4cc,
        0x4d0, 0x4eb, 0x4ee, 0x4f5, 0x4f8, 0x4f9, 0x531, 0x556,
        0x561, 0x586, 0x5d0, 0x5ea, 0x5f0, 0x5f2, 0x621, 0x63a,
        0x641, 0x64a, 0x671, 0x6b7, 0x6ba, 0x6be, 0x6c0, 0x6ce,
        0x6d0, 0x6d3, 0x6e5, 0x6e6, 0x905, 0x939, 0x958, 0x961,
        0x985, 0x98c, 0x98f, 0x990, 0x993, 0x9a8, 0x9aa, 0x9b0,
        0x9b6, 0x9b9, 0x9dc, 0x9dd, 0x9df, 0x9e1, 0x9f0, 0x9f1,
        0xa05, 0xa0a, 0xa0f, 0xa10, 0xa13, 0xa28, 0xa2a, 0xa30,
        0xa32, 0xa33, 0xa35, 0xa36, 0xa38, 0xa39, 0xa59, 0xa5c,
        0xa72, 0xa74, 0xa85, 0xa8b, 0xa8f, 0xa91, 0xa93, 0xaa8,
        0xaaa, 0xab0, 0xab2, 0xab3, 0xab5, 0xab9, 0xb05, 0xb0c,
        0xb0f, 0xb10, 0xb13, 0xb28, 0xb2a, 0xb30, 0xb32, 0xb33,
        0xb36, 0xb39, 0xb5c, 0xb5d, 0xb5f, 0xb61, 0xb85, 0xb8a,
        0xb8e, 0xb90, 0xb92, 0xb95, 0xb99, 0xb9a, 0xb9e, 0xb9f,
        0xba3, 0xba4, 0xba8, 0xbaa, 0xbae, 0xbb5, 0xbb7, 0xbb9,
        0xc05, 0xc0c, 0xc0e, 0xc10, 0xc12, 0xc28, 0xc2a, 0xc33,
        0xc35, 0xc39, 0xc60, 0xc61, 0xc85, 0xc8c, 0xc8e, 0xc90,
        0xc92, 0xca8, 0xcaa, 0xcb3, 0xcb5, 0xcb9, 0xce0, 0xce1,
        0xd05, 0xd0c, 0xd0e, 0xd10, 0xd12, 0xd28, 0xd2a, 0xd39,
        0xd60, 0xd61, 0xe01, 0xe2e, 0xe32, 0xe33, 0xe40, 0xe45,
        0xe81, 0xe82, 0xe87, 0xe88, 0xe94, 0xe97, 0xe99, 0xe9f,
        0xea1, 0xea3, 0xeaa, 0xeab, 0xead, 0xeae, 0xeb2, 0xeb3,
        0xec0, 0xec4, 0xf40, 0xf47, 0xf49, 0xf69,
        0x10a0, 0x10c5, 0x10d0, 0x10f6, 0x1102, 0x1103, 0x1105, 0x1107,
        0x110b, 0x110c, 0x110e, 0x1112, 0x1154, 0x1155, 0x115f, 0x1161,
        0x116d, 0x116e, 0x1172, 0x1173, 0x11ae, 0x11af, 0x11b7, 0x11b8,
        0x11bc, 0x11c2, 0x1e00, 0x1e9b, 0x1ea0, 0x1ef9, 0x1f00, 0x1f15,
        0x1f18, 0x1f1d, 0x1f20, 0x1f45, 0x1f48, 0x1f4d, 0x1f50, 0x1f57,
        0x1f5f, 0x1f7d, 0x1f80, 0x1fb4, 0x1fb6, 0x1fbc, 0x1fc2, 0x1fc4,
        0x1fc6, 0x1fcc, 0x1fd0, 0x1fd3, 0x1fd6, 0x1fdb, 0x1fe0, 0x1fec,
        0x1ff2, 0x1ff4, 0x1ff6, 0x1ffc, 0x212a, 0x212b, 0x2180, 0x2182,
        0x3041, 0x3094, 0x30a1, 0x30fa, 0x3105, 0x312c, 0xac00, 0xd7a3,
        0x3021, 0x3029, 0x4e00, 0x9fa5,
        0,
        ':', '_', 0x386, 0x38c, 0x3da, 0x3dc, 0x3de, 0x3e0,
        0x559, 0x6d5, 0x93d, 0x9b2, 0xa5e, 0xa8d, 0xabd, 0xae0,
        0xb3d, 0xb9c, 0xcde, 0xe30, 0xe84, 0xe8a, 0xe8d, 0xea5,
        0xea7, 0xeb0, 0xebd, 0x1100, 0x1109, 0x113c, 0x113e, 0x1140,
        0x114c, 0x114e, 0x1150, 0x1159, 0x1163, 0x1165, 0x1167, 0x1169,
        0x1175, 0x119e, 0x11a8, 0x11ab, 0x11ba, 0x11eb, 0x11f0, 0x11f9,
        0x1f59, 0x1f5b, 0x1f5d, 0x1fbe, 0x2126, 0x212e, 0x3007,
        0
    };
    /**
     * Characters that may follow the first one in a name, in the same layout as the table above;
     * isNameChar checks both tables.
     */
    private static final char[] nameFollowingCharRanges = {
        '-', '.', 0x300, 0x345, 0x360, 0x361, 0x483, 0x486,
        0x591, 0x5a1, 0x5a3, 0x5b9, 0x5bb, 0x5bd, 0x5c1, 0x5c2,
        0x64b, 0x652, 0x6d6, 0x6dc, 0x6dd, 0x6df, 0x6e0, 0x6e4,
        0x6e7, 0x6e8, 0x6ea, 0x6ed, 0x901, 0x903, 0x93e, 0x94c,
        0x951, 0x954, 0x962, 0x963, 0x981, 0x983, 0x9c0, 0x9c4,
        0x9c7, 0x9c8, 0x9cb, 0x9cd, 0x9e2, 0x9e3, 0xa40, 0xa42,
        0xa47, 0xa48, 0xa4b, 0xa4d, 0xa70, 0xa71, 0xa81, 0xa83,
        0xabe, 0xac5, 0xac7, 0xac9, 0xacb, 0xacd, 0xb01, 0xb03,
        0xb3e, 0xb43, 0xb47, 0xb48, 0xb4b, 0xb4d, 0xb56, 0xb57,
        0xb82, 0xb83, 0xbbe, 0xbc2, 0xbc6, 0xbc8, 0xbca, 0xbcd,
        0xc01, 0xc03, 0xc3e, 0xc44, 0xc46, 0xc48, 0xc4a, 0xc4d,
        0xc55, 0xc56, 0xc82, 0xc83, 0xcbe, 0xcc4, 0xcc6, 0xcc8,
        0xcca, 0xccd, 0xcd5, 0xcd6, 0xd02, 0xd03, 0xd3e, 0xd43,
        0xd46, 0xd48, 0xd4a, 0xd4d, 0xe34, 0xe3a, 0xe47, 0xe4e,
        0xeb4, 0xeb9, 0xebb, 0xebc, 0xec8, 0xecd, 0xf18, 0xf19,
        0xf71, 0xf84, 0xf86, 0xf8b, 0xf90, 0xf95, 0xf99, 0xfad,
        0xfb1, 0xfb7, 0x20d0, 0x20dc, 0x302a, 0x302f,
        '0', '9', 0x660, 0x669, 0x6f0, 0x6f9, 0x966, 0x96f,
        0x9e6, 0x9ef, 0xa66, 0xa6f, 0xae6, 0xaef, 0xb66, 0xb6f,
        0xbe7, 0xbef, 0xc66, 0xc6f, 0xce6, 0xcef, 0xd66, 0xd6f,
        0xe50, 0xe59, 0xed0, 0xed9, 0xf20, 0xf29, 0x3031, 0x3035,
        0x309d, 0x309e, 0x30fc, 0x30fe,
        0,
        0x5bf, 0x5c4, 0x670, 0x93c, 0x94d, 0x9bc, 0x9be, 0x9bf,
        0x9d7, 0xa02, 0xa3c, 0xa3e, 0xa3f, 0xabc, 0xb3c, 0xbd7,
        0xd57, 0xe31, 0xeb1, 0xf35, 0xf37, 0xf39, 0xf3e, 0xf3f,
        0xf97, 0xfb9, 0x20e1, 0x3099, 0x309a, 0xb7, 0x2d0, 0x2d1,
        0x387, 0x640, 0xe46, 0xec6, 0x3005,
        0
    };
    /**
     * Searches a table in that layout: pairs while range is true, single values after the first 0,
     * stopping at the second 0. So 0 cannot be a real entry, and every table must end with two
     * separators. -1 never matches, so end of input is never a name character.
     */
    private static boolean foundInTable(int ch, char[] table) {
        int i = 0;
        boolean range = true;
        for (;;) {
            char c = table[i++];
            if (c==0) {
                if (!range)
                    return false;
                range = false;
                c = table[i++];
            }
            if (range) {
                char n = table[i++];
                if (ch>=c && ch<=n)
                    return true;
            } else if (ch==c)
                return true;
        }
    }
    private static boolean isNameStart(int ch) {
        return foundInTable(ch, nameStartCharRanges);
    }
    private static boolean isNameChar(int ch) {
        if (foundInTable(ch, nameStartCharRanges)
            || foundInTable(ch, nameFollowingCharRanges))
            return true;
        return false;
    }
    /**
     * Throws UTFDataFormatException, an IOException, so scanning stops at the bad sequence.
     */
    private void badUTFChar() throws IOException {
        throw new UTFDataFormatException(); 
    }
    /**
     * Reads one byte. At end of stream it also sets fThisChar to -1, which makes the next
     * readUnicodeChar throw EOFException.
     */
    private final int readByte() throws IOException {
        int b = fInputStream.read();
        if (b>=0)
            return b;
        fThisChar = -1;
        return -1;
    }
    /**
     * Reads a UTF-8 continuation byte and returns its low six bits.
     *
     * @exception UTFDataFormatException if the byte is not a continuation byte
     */
    private final int readUTF8Byte() throws IOException {
        int b = readByte();
        // End of stream gives -1, whose bits fail this test too, so a truncated sequence is a
        // format error.
        if ((b & 0xC0) == 0x80)   // is b a continuation byte ?
            return b & 0x3F;
        badUTFChar();
        return -1;
    }
    /**
     * Reads a big-endian UTF-16 code unit into fThisChar.
     */
    private final int readUTF16BEChar() throws IOException {
        int b = readByte();
        // End of stream before the first byte returns -1, and a single byte left at the end is a
        // format error. Example: bytes 0x00 0x41 give 0x41.
        if (b!=-1) {
            fThisChar = b << 8;
            int b1 = readByte();
            if (b1 !=-1) {
                fThisChar |= b1;
                return fThisChar;
            }
            badUTFChar();
        }
        return -1;
    }
    /**
     * Reads a little-endian UTF-16 code unit into fThisChar.
     */
    private final int readUTF16LEChar() throws IOException {
        int b = readByte();
        if (b!=-1) {
            fThisChar = b;
            int b1 = readByte();
            if (b1 != -1) {
                fThisChar |= b1 << 8;
                return fThisChar;
            }
            badUTFChar();
        }
        return -1;
    }
    /**
     * Decodes a UTF-8 sequence whose lead byte b is already read and leaves the result in
     * fThisChar; the high bits of the lead byte give the length. Example: E2 82 AC gives 0x2 << 12
     * | 0x02 << 6 | 0x2C = 0x20AC.
     */
    private final void buildUTF8Char(int b) throws IOException {
        // ASCII
        if ((b & 0x80) == 0x00)	    // is b an ASCII byte?
            fThisChar = b;
        // two-byte sequence
        else if ((b & 0xE0) == 0xC0) {
            fThisChar = (b&0x1F) << 6;
            int b1 = readUTF8Byte();
            fThisChar |= b1;
        }
        // three-byte sequence
        else if ((b & 0xF0) == 0xE0) {
            fThisChar = (b&0xF) << 12;
            int b1 = readUTF8Byte();
            fThisChar |= b1 << 6;
            int b2 = readUTF8Byte();
            fThisChar |= b2;
        }
        // four-byte sequence
        else if ((b & 0xF8) == 0xF0) {
            fThisChar = (b&0x7) << 18;
            int b1 = readUTF8Byte();
            fThisChar |= b1 << 12;
            int b2 = readUTF8Byte();
            fThisChar |= b2 << 6;
            int b3 = readUTF8Byte();
            fThisChar |= b3;
        } else
            badUTFChar();
    }
    /**
     * Reads the next code point of the current byte stream or reader in the current encoding into
     * fThisChar and returns it, or -1 at the end. A high surrogate must be followed by a low one
     * and the two are combined; a lone low surrogate is a format error.
     */
    private final int readUnicodeChar() throws IOException {
        if (fThisChar==-1)
            throw new EOFException();
        else if (fEncodingFormat==ENCODING_UTF8) {
            int b = readByte();
            if (b==-1)
                return -1;
            buildUTF8Char(b);
            return fThisChar;
        } else if (fEncodingFormat == ENCODING_ISO_8859_1) {
            fThisChar = readByte();
            return fThisChar;
        } else if (fEncodingFormat == ENCODING_US_ASCII) {
            fThisChar = readByte();
            if (fThisChar >= 0x80) {
                throw new IOException("ASCII character out of range");
            }
            return fThisChar;
        } else if (fEncodingFormat == ENCODING_READER) {
            fThisChar = fReader.read();
            if (fThisChar == -1)
                return -1;
            if (fThisChar >= 0xD800 && fThisChar < 0xDC00) {
                // Shift binds more weakly than subtraction, so this is (unit - 0xD800) << 10.
                // Example: 0xD83D then 0xDE00 gives 0x10000 + 0xF400 + 0x200 = 0x1F600.
                int surrogate = fThisChar - 0xD800 << 10;
                fThisChar = fReader.read();
                if (fThisChar==-1)
                    return -1;
                if (fThisChar<0xDC00 || fThisChar>=0xE000)
                    badUTFChar();
                fThisChar = 0x10000 + surrogate + (fThisChar - 0xDC00);
            } else if (fThisChar >= 0xDC00 && fThisChar < 0xE000) {
                badUTFChar();
            }
            return fThisChar;
        } else if (fEncodingFormat == ENCODING_UTF16BE) {
            readUTF16BEChar();
            if (fThisChar==-1)
                return -1;
            if (fThisChar >= 0xD800 && fThisChar < 0xDC00) {
                int surrogate = fThisChar - 0xD800 << 10;
                readUTF16BEChar();
                if (fThisChar==-1)
                    return -1;
                if (fThisChar<0xDC00 || fThisChar>=0xE000)
                    badUTFChar();
                fThisChar = 0x10000 + surrogate + (fThisChar - 0xDC00);
            } else if (fThisChar >= 0xDC00 && fThisChar < 0xE000) {
                badUTFChar();
            }
            return fThisChar;
        } else {
            readUTF16LEChar();
            if (fThisChar==-1)
                return -1;
            if (fThisChar >= 0xD800 && fThisChar < 0xDC00) {
                int surrogate = fThisChar - 0xD800 << 10;
                readUTF16LEChar();
                if (fThisChar==-1)
                    return -1;
                if (fThisChar<0xDC00 || fThisChar>=0xE000)
                    badUTFChar();
                fThisChar = 0x10000 + surrogate + (fThisChar - 0xDC00);
            } else if (fThisChar >= 0xDC00 && fThisChar < 0xE000) {
                badUTFChar();
            }
            return fThisChar;
        }
    }
    /**
     * Set after a CR, so that an LF right after it is dropped.
     */
    private boolean fSkipLF;
    /**
     * Set after an LF, so the line count rises with the next character and the LF counts on the
     * line it ends.
     */
    private boolean fMoveToNextLine;
    private int fCurrentColumnNumber, fCurrentLineNumber;
    private String fCurrentPublicId;
    private String fCurrentBaseURI;
    private boolean fBOMFound;
    /**
     * Advances the lookahead to the next character of the current replacement text, stream or
     * reader, and returns it. For streams and readers, CR LF and a lone CR become one LF, and line
     * and column are tracked; both start at 1 because setInputSource sets fMoveToNextLine.
     * Replacement text gets no line-end conversion or position tracking, so its reported position
     * stays at 0, and a surrogate pair in it is combined into one code point.
     */
    private int getChar() throws IOException {
        if (fCurrentEntityText==null) {
            int ch = readUnicodeChar();
            if (ch==-1) {
                fSkipLF = false;
                return -1;
            }
            // Example: for CR LF, the CR returns LF and sets fSkipLF; the next call reads the LF,
            // drops it and returns the character after it.
            if (fSkipLF) {
                fSkipLF = false;
                if (ch==0xa)
                    ch = readUnicodeChar();
            }
            if (ch==0xd) {
                fSkipLF = true;
                ch = fThisChar = 0xa;        // sets ch for when called directly
            }
            if (fMoveToNextLine) {
                fMoveToNextLine = false;
                ++fCurrentLineNumber;
                fCurrentColumnNumber = 0;
            }
            if (ch==0xa)
                fMoveToNextLine = true;
            ++fCurrentColumnNumber;
            return ch;
        }

        // The end of replacement text is -1 at this entity depth; the scan loops then call
        // popEntity.
        if (fCurrentEntityIndex==fCurrentEntityText.length()) {
            fThisChar = -1;
            return -1;
        }
        fThisChar = fCurrentEntityText.charAt(fCurrentEntityIndex++);
        if (fThisChar >= 0xD800 && fThisChar < 0xDC00) {
            int surrogate = fThisChar - 0xD800 << 10;
            if (fCurrentEntityIndex==fCurrentEntityText.length())
                invalidSurrogate();
            fThisChar = fCurrentEntityText.charAt(fCurrentEntityIndex++);
            if (fThisChar<0xDC00 || fThisChar>=0xE000)
                invalidSurrogate();
            fThisChar = 0x10000 + surrogate + (fThisChar - 0xDC00);
        } else if (fThisChar >= 0xDC00 && fThisChar < 0xE000) {
            invalidSurrogate();
        }
        return fThisChar;
    }
    private static final void invalidSurrogate() throws IOException {
        throw new IOException("invalid surrogate pair in entity replacement text");
    }
    private final  static int INITIAL_BUFFER_ALLOC_SIZE = 0x100,
                     INITIAL_ELEMENT_STACK_SIZE = 0x10,
                     INITIAL_ATTRIBUTE_LIST_SIZE = 0x10,
                     INITIAL_NSDECL_LIST_SIZE = 0x8,
                     INITIAL_ENTITY_STACK_SIZE = 0x4;
    /**
     * Clears per-document state before every parse after the first: depths, buffer offsets, the
     * expansion count, namespace scopes and all tables filled from the DTD.
     */
    public void reset() {
        elementDepth = 0;
        fMarkupDepth = fEntityDepth = 0;
        charBufferOffset = nameBufferOffset = fEntityExpansions = 0;
        resetNamespaces();
        fElementContentElements.clear();
        // clear attribute hashes
        Enumeration e = fAttributes.elements();
        Hashtable h;
        while (e!=null && e.hasMoreElements()) {
            h = (Hashtable)e.nextElement();
            h.clear();
        }
        fAttributes.clear();
        fHaveAttdefs = false;
        fGeneralEntities.clear();
        fParameterEntities.clear();
        fNotations.clear();
        fIgnoreDeclsAfterPE = false;
    }
    // returns whether the markup depth matches the one at the start of the entity
    private boolean popEntity() {
        // Restores the input state that pushEntity saved at this depth. fThisChar is set to 0
        // instead of being left at -1, so the restored input is not taken as ended and
        // readUnicodeChar does not throw; the caller loads the next character with getChar.
        --fEntityDepth;
        fCurrentEntityName = fEntityNameStack[fEntityDepth];
        fCurrentBaseURI = fBaseURIStack[fEntityDepth];
        fCurrentPublicId = fPublicIdStack[fEntityDepth];
        fCurrentLineNumber = fLineNumberStack[fEntityDepth];
        fCurrentColumnNumber = fColumnNumberStack[fEntityDepth];
        fReader = fReaderStack[fEntityDepth];
        fInputStream = fInputStreamStack[fEntityDepth];
        fSkipLF = fSkipLFStack[fEntityDepth];
        fMoveToNextLine = fMoveToNextLineStack[fEntityDepth];
        fCurrentEntityText = fEntityTextStack[fEntityDepth];
        fCurrentEntityIndex = fEntityIndexStack[fEntityDepth];
        fEncodingFormat = fEncodingFormatStack[fEntityDepth];
        fThisChar = 0;
        if (fMarkupDepth==fMarkupDepthStack[fEntityDepth])
            return true;
        return false;
    }
    /**
     * Saves the whole input state on the parallel stacks at index fEntityDepth and goes one level
     * deeper. A name found among the saved entity names is refused as a recursive reference, and
     * more than ENTITY_EXPANSION_LIMIT pushes in one document is fatal. All stacks grow together
     * so that one index addresses a consistent state.
     */
    private boolean pushEntity(String name) throws SAXException {
        for (int i=0; i<fEntityDepth; i++)
            if (name.equals(fEntityNameStack[i]))
                return reportFatalError(RecursiveReference);
        if (++fEntityExpansions > ENTITY_EXPANSION_LIMIT)
            return reportFatalError(EntityExpansionLimitExceeded);
        if (fEntityDepth==fEntityNameStack.length) {
            fEntityNameStack = doubleSize(fEntityNameStack);
            fBaseURIStack = doubleSize(fBaseURIStack);
            fPublicIdStack = doubleSize(fPublicIdStack);
            fLineNumberStack = doubleSize(fLineNumberStack);
            fColumnNumberStack = doubleSize(fColumnNumberStack);
            fReaderStack = doubleSize(fReaderStack);
            fInputStreamStack = doubleSize(fInputStreamStack);
            fSkipLFStack = doubleSize(fSkipLFStack);
            fMoveToNextLineStack = doubleSize(fMoveToNextLineStack);
            fEntityTextStack = doubleSize(fEntityTextStack);
            fEntityIndexStack = doubleSize(fEntityIndexStack);
            fMarkupDepthStack = doubleSize(fMarkupDepthStack);
            fEncodingFormatStack = doubleSize(fEncodingFormatStack);
        }
        fEntityNameStack[fEntityDepth] = fCurrentEntityName;
        fBaseURIStack[fEntityDepth] = fCurrentBaseURI;
        fPublicIdStack[fEntityDepth] = fCurrentPublicId;
        fLineNumberStack[fEntityDepth] = fCurrentLineNumber;
        fColumnNumberStack[fEntityDepth] = fCurrentColumnNumber;
        fReaderStack[fEntityDepth] = fReader;
        fInputStreamStack[fEntityDepth] = fInputStream;
        fSkipLFStack[fEntityDepth] = fSkipLF;
        fMoveToNextLineStack[fEntityDepth] = fMoveToNextLine;
        fEntityTextStack[fEntityDepth] = fCurrentEntityText;
        fEntityIndexStack[fEntityDepth] = fCurrentEntityIndex;
        fMarkupDepthStack[fEntityDepth] = fMarkupDepth;
        fEncodingFormatStack[fEntityDepth] = fEncodingFormat;
        fEntityDepth++;
        return true;
    }
    /**
     * Makes an internal entity's text the current input. The lookahead is not loaded, so the
     * caller's next getChar returns the first character of the text.
     */
    private boolean pushReplacementText(String name, String text) throws SAXException {
        if (!pushEntity(name))
            return false;
        fCurrentEntityName = name;
        fCurrentColumnNumber = 0;
        fCurrentLineNumber = 0;
        fReader = null;
        fInputStream = null;
        fSkipLF = false;
        fMoveToNextLine = true;
        fCurrentEntityText = text;
        fCurrentEntityIndex = 0;
        return true;
    }
    /**
     * Makes an external entity the current input. setInputSource loads its first character; if
     * that is '<', a text declaration is tried, and other markup there is parsed at once.
     */
    private boolean pushExternalEntity(String name, InputSource source) throws IOException, SAXException {
        if (!pushEntity(name))
            return false;
        fCurrentEntityName = name;
        fCurrentEntityText = null;
        fCurrentEntityIndex = -1;
        Reader reader = source.getCharacterStream();
        if (reader==null) {
            checkInputSource(source);
            setInputSource(null, source.getByteStream()
                , source.getEncoding(), source.getPublicId()
                , source.getSystemId());
        } else {
            setInputSource(reader, null, source.getEncoding()
                , source.getPublicId(), source.getSystemId());
        }
        if (fCheckEncodingDecl && !scanTextDecl())
            return false;
        return true;
    }
    /**
     * Resolves a general entity reference inside an attribute value. Undeclared, external parsed
     * and unparsed entities are all fatal; an internal entity with text is pushed, and an empty
     * one adds nothing.
     */
    private boolean entityNotDeclaredInAttValue(String name) throws IOException, SAXException {
        String[] entity = (String[])fGeneralEntities.get(name);
        if (entity==null)
            return entityNotDeclared();
        if (entity[ENTITYDEF_SYSTEMID]==null) {   // internal entity
            if (entity[ENTITYDEF_VALUE_OR_NOTATION].length()>0 && !pushReplacementText(name, entity[ENTITYDEF_VALUE_OR_NOTATION]))
                return false;
            return true;
        }
        if (entity[ENTITYDEF_VALUE_OR_NOTATION]==null)
            return reportFatalError(ReferenceToExternalEntity);
        return reportFatalError(ReferenceToUnparsedEntity);
    }
    private String expandSystemId(String systemId) {
        if (fCurrentBaseURI!=null && fCurrentBaseURI.indexOf('/')!=-1) {
            if (systemId.indexOf('/')==-1) {
                int last = fCurrentBaseURI.lastIndexOf('/');
                systemId = fCurrentBaseURI.substring(0, last+1);
            } else {
                int last = fCurrentBaseURI.lastIndexOf('/');
                systemId = fCurrentBaseURI.substring(0, last+1) + systemId;
            }
        }
        return systemId;
    }
    /**
     * Resolves a general entity reference in content. Undeclared names, and external entities that
     * resolveEntity maps to null, go to skippedEntity and parsing continues; a plain
     * DefaultHandler returns null from resolveEntity, so with it external entities are skipped.
     * Internal text is pushed, and an unparsed entity is fatal.
     */
    private boolean entityNotDeclaredInContent(String name) throws IOException, SAXException {
        String[] entity = (String[])fGeneralEntities.get(name);
        if (entity==null) {
            fHandler.skippedEntity(name);
            return true;
        }
        if (entity[ENTITYDEF_SYSTEMID]==null) {   // internal entity
            if (entity[ENTITYDEF_VALUE_OR_NOTATION].length()>0 && !pushReplacementText(name, entity[ENTITYDEF_VALUE_OR_NOTATION]))
                return false;
            return true;
        }
        if (entity[ENTITYDEF_VALUE_OR_NOTATION]==null) {   // external parsed entity
            InputSource source = fHandler.resolveEntity(entity[ENTITYDEF_PUBLICID], entity[ENTITYDEF_SYSTEMID]);
            if (source==null) {
                fHandler.skippedEntity(name);
                return true;
            }
            return pushExternalEntity(name, source);
        }
        return reportFatalError(ReferenceToUnparsedEntity);
    }
    /**
     * Applies the ATTLIST definitions of the current element to its attributes. Specified
     * attributes of a non-CDATA type are normalized and take the declared type, and declared
     * defaults that were not specified are appended. Namespace declarations are searched in
     * nsDecls within this element's range, other attributes in attrs. Hashtable enumeration order
     * is unspecified, so defaulted attributes may be appended in any order.
     */
    private boolean addDefaultAttributes() throws SAXException {
        Hashtable attributes = (Hashtable)fAttributes.get(elementType[QNAME_RAWNAME]);
        if (attributes==null)
            return true;
        Enumeration e = attributes.elements();
        while (e.hasMoreElements()) {
            String[] attdef = (String[])e.nextElement();
            String rawname = attdef[ATTDEF_ATTRNAME_RAWNAME];
            String prefix = attdef[ATTDEF_ATTRNAME_PREFIX];
            String type = attdef[ATTDEF_ATTTYPE];
            String defaultType = attdef[ATTDEF_DEFAULTTYPE];
            String defaultValue = attdef[ATTDEF_ATTVALUE];
            boolean nsDecl = namespaces
                && (nsDeclPrefix.equals(rawname) || nsDeclPrefix.equals(prefix));
            boolean specified = false;
            boolean required = "#REQUIRED".equals(defaultType);
            // A CDATA attribute with no default that is not required changes nothing, whether it
            // is present or not.
            if (!required && "CDATA".equals(type) && defaultValue==null)
                continue;
            if (nsDecl) {
                for (int i=firstMapping; i<lastMapping; i++) {
                    if (rawname.equals(nsDecls[i][0])) {
                        if ("#FIXED".equals(defaultType))
                            checkFixedAttValue(rawname, nsDecls[i][1], defaultValue);
                        if (!"CDATA".equals(type))
                            nsDecls[i][1] = normalizeTextValue(nsDecls[i][1]);
                        specified = true;
                        break;
                    }
                }
            } else {
                for (int i=0; i<attrCount; i++) {
                    if (rawname.equals(attrs[i][QNAME_RAWNAME])) {
                        if ("#FIXED".equals(defaultType))
                            checkFixedAttValue(rawname, attrs[i][ATTR_VALUE], defaultValue);
                        if (!"CDATA".equals(type)) {
                            attrs[i][ATTR_VALUE] = normalizeTextValue(attrs[i][ATTR_VALUE]);
                            attrs[i][ATTR_TYPE] = type;
                        }
                        specified = true;
                        break;
                    }
                }
            }
            if (!specified) {
                if (required)
                    requiredAttributeNotSpecified(rawname);
                if (defaultValue!=null) {
                    attributeName[QNAME_RAWNAME] = rawname;
                    if (namespaces) {
                        attributeName[QNAME_NAMESPACE_URI] = prefix;
                        attributeName[QNAME_LOCAL_PART] = attdef[ATTDEF_ATTRNAME_LOCAL_PART];
                    }
                    content = defaultValue;
                    if (!addDefaultAttribute(type))
                        return false;
                }
            }
        }
        return true;
    }
    private void checkFixedAttValue(String rawname, String value, String fixedValue) {
    }
    private void requiredAttributeNotSpecified(String rawname) {
    }
    /**
     * Adds the attribute described by attributeName with value content, sending xmlns names to
     * nsDecls along the same path as a scanned attribute; the type is set on the prepared slot
     * before saveAttValue.
     */
    private boolean addDefaultAttribute(String type) throws SAXException {
        processAttributeName(false);
        attrs[attrCount][ATTR_TYPE] = type;
        return saveAttValue();
    }
    /**
     * Collapses whitespace in a value: leading and trailing characters at or below space are
     * dropped, and each run between tokens becomes one space. The first loop only checks whether
     * the value is already in that form and, if so, returns it unchanged. Otherwise the result is
     * built in charBuffer, which must be empty on entry, and taken with contentToString.
     */
    private String normalizeTextValue(String value) {
        int i = 0;
        boolean normalized = true;
        int length = value.length();
        // check for leading, trailing or repeated spaces and control characters
        while (normalized && i<length) {
            char ch = value.charAt(i);
            if (ch<=' ') {
                normalized = false;
                continue;
            }
            for (; ch>' ' && ++i<length; ch = value.charAt(i))
                ;
            // Here ch is the character that ended a token: a control character fails, and a space
            // fails when it is the last character; the next round fails if another space or
            // control character follows. Example: "a b" passes and "a  b" fails at the second
            // space.
            if (i<length && (ch<' ' || ++i>=length))
                normalized = false;
        }
        if (normalized)
            return value;
        boolean first = true;
        int j = 0;
        // Example: "  a   b " skips to a and copies it, skips three spaces, writes one space and
        // b, skips the final space and returns "a b".
        for (;;) {
            if (j>=length || value.charAt(j)>' ') {
                if (j==length)
                    return contentToString();
                if (!first)
                    charBuffer[charBufferOffset++] = ' ';
                first = false;
                for (; j<length; j++) {
                    char ch = value.charAt(j);
                    if (ch==' ')
                        break;
                    charBuffer[charBufferOffset++] = ch;
                }
                continue;
            }
            j++;
        }
    }
    /**
     * Encoding named by the InputSource, upper-cased; while it is set, encoding declarations in
     * the document are not checked against it.
     */
    private String fStreamEncoding;
    /**
     * Decoders chosen by setInputSource and supportedEncoding and saved for each entity.
     */
    private final static int ENCODING_UTF8 = 0,
                             ENCODING_UTF16BE = 1,
                             ENCODING_UTF16LE = 2,
                             ENCODING_READER = 3,
                             ENCODING_ISO_8859_1 = 4,
                             ENCODING_US_ASCII = 5;
    private int fEncodingFormat;
    /**
     * One-character lookahead tested by every scan method; -1 at the end of the current input.
     */
    private int fThisChar;
    /**
     * True when the current input began with '<', so an XML or text declaration may follow;
     * cleared once that is checked.
     */
    private boolean fCheckEncodingDecl;
    private final static String SAX2_FEATURES = "http://xml.org/sax/features/",
                         CONSTANT_EMPTY_STRING = "",
                         CONSTANT_XMLNS = "xmlns",
                         CONSTANT_XML = "xml",
                         CONSTANT_NSDECL_NAMESPACE = "http://www.w3.org/2000/xmlns/",
                         CONSTANT_DEFAULT_NAMESPACE = "http://www.w3.org/XML/1998/namespace",
                         CONSTANT_DEFAULT_NAMESPACE_QNAME = "xmlns:xml",
                         CONSTANT_UTF_8_ENCODING = "UTF-8",
                         CONSTANT_UTF_16_ENCODING = "UTF-16",
                         CONSTANT_ISO_8859_1_ENCODING = "ISO-8859-1",
                         CONSTANT_US_ASCII_ENCODING = "US-ASCII",
                         CONSTANT_FATAL_ERROR_PREFIX = "FATAL ERROR: ",
                         CONSTANT_VERSION = "version",
                         CONSTANT_ENCODING = "encoding",
                         CONSTANT_STANDALONE = "standalone",
                         CONSTANT_1_0 = "1.0",
                         CONSTANT_YES = "yes",
                         CONSTANT_NO = "no",
                         CONSTANT_DOCTYPE = "DOCTYPE",
                         CONSTANT_CDSTART = "[CDATA[",
                         CONSTANT_PI_END = "?>";
    /**
     * namespaces turns on prefix processing; namespacePrefixes makes the current element's xmlns
     * declarations appear in the Attributes view before its other attributes.
     */
    private boolean namespaces,
                    namespacePrefixes;
    /**
     * For a byte stream with no declared encoding, chooses the decoder from a byte order mark and
     * then loads the first character. Without a mark, UTF-8 is assumed and the byte already read
     * is decoded as the start of the first character. An empty stream leaves fThisChar at -1.
     */
    private final void detectBOM() throws IOException {
        int b = readByte();
        if (b<0)
            return;
        switch (b) {
        case 0xEF:
            if (readByte()!=0xBB)
                badUTFChar();
            if (readByte()!=0xBF)
                badUTFChar();
            fEncodingFormat = ENCODING_UTF8;
            getChar();
            break;
        case 0xFE:
            if (readByte()!=0xFF)
                badUTFChar();
            fEncodingFormat = ENCODING_UTF16BE;
            getChar();
            break;
        case 0xFF:
            if (readByte()!=0xFE)
                badUTFChar();
            fEncodingFormat = ENCODING_UTF16LE;
            getChar();
            break;
        default:
            // no byte order mark, assume UTF-8
            fEncodingFormat = ENCODING_UTF8;
            buildUTF8Char(b);
            return;
        }
        fBOMFound = true;
    }
    /**
     * Checks an encoding declaration against the decoder in use. A declared stream encoding or a
     * Reader makes any declaration acceptable. UTF-8 and UTF-16 must match what was detected.
     * ISO-8859-1 and US-ASCII switch a UTF-8 stream that had no byte order mark over to that
     * decoder. Any other name is refused, and names compare without regard to case.
     */
    private final boolean supportedEncoding(String encoding) {
        if (fStreamEncoding!=null || fEncodingFormat==ENCODING_READER)
            return true;
        String name = encoding.toUpperCase();
        if (name.equals(CONSTANT_UTF_8_ENCODING))
            return fEncodingFormat==ENCODING_UTF8;
        if (name.equals(CONSTANT_UTF_16_ENCODING))
            return fEncodingFormat==ENCODING_UTF16BE || fEncodingFormat==ENCODING_UTF16LE;
        if (name.equals(CONSTANT_ISO_8859_1_ENCODING)) {
            if (fEncodingFormat==ENCODING_UTF8 && !fBOMFound) {
                fEncodingFormat = ENCODING_ISO_8859_1;
                return true;
            }
            return false;
        }
        if (name.equals(CONSTANT_US_ASCII_ENCODING)) {
            if (fEncodingFormat==ENCODING_UTF8 && !fBOMFound) {
                fEncodingFormat = ENCODING_US_ASCII;
                return true;
            }
            return false;
        }
        return false;
    }
    /**
     * Makes a reader or byte stream the current input, resets position and line-end state, chooses
     * the decoder and loads the first character. A declared UTF-16 stream is first read
     * big-endian: a first unit of 0xFEFF is a byte order mark, while 0xFFFE means the bytes are
     * little-endian, so the decoder switches and reads the next character. A declared UTF-8 stream
     * skips a leading 0xFEFF, and any declared encoding other than these four raises an
     * IOException.
     */
    private void setInputSource(Reader reader, InputStream stream, String encoding
                                , String publicId, String systemId) throws IOException {
        fCurrentEntityText = null;
        fReader = reader;
        fInputStream = stream;
        fStreamEncoding = encoding;
        fCurrentPublicId = publicId;
        fCurrentBaseURI = systemId;
        fCurrentColumnNumber = 0;
        fCurrentLineNumber = 0;
        fSkipLF = false;
        fMoveToNextLine = true;
        // Cleared so that readUnicodeChar does not take the new input as ended.
        fThisChar = 0;
        fBOMFound = false;
        if (fReader==null) {
            if (fStreamEncoding!=null) {
                fStreamEncoding = fStreamEncoding.toUpperCase();
                if (fStreamEncoding.equals(CONSTANT_UTF_8_ENCODING)) {
                    fEncodingFormat = ENCODING_UTF8;
                    getChar();
                    if (fThisChar==0xFEFF) {
                        fBOMFound = true;
                        getChar();
                    }
                } else if (fStreamEncoding.equals(CONSTANT_UTF_16_ENCODING)) {
                    fEncodingFormat = ENCODING_UTF16BE;
                    getChar();
                    if (fThisChar==0xFEFF) {
                        fBOMFound = true;
                        getChar();
                    } else if (fThisChar==0xFFFE) {
                        fBOMFound = true;
                        fEncodingFormat = ENCODING_UTF16LE;
                        getChar();
                    }
                } else if (fStreamEncoding.equals(CONSTANT_ISO_8859_1_ENCODING)) {
                    fEncodingFormat = ENCODING_ISO_8859_1;
                    getChar();
                } else {
                    if (!fStreamEncoding.equals(CONSTANT_US_ASCII_ENCODING))
                        throw new IOException(J2MESAXMessages.getMessageText(EncodingNotSupported));
                    fEncodingFormat = ENCODING_US_ASCII;
                    getChar();
                }
            } else
                detectBOM();
        } else {
            fEncodingFormat = ENCODING_READER;
            readUnicodeChar();
        }
        fCheckEncodingDecl = fThisChar=='<';
    }
    private InputStream dumpStream(InputStream stream) throws IOException {
        return null;
    }
    private Reader dumpReader(Reader reader) throws IOException {
        return null;
    }
    /**
     * Creates the buffers and stacks and binds nsDecls[0] to the xml prefix. features must map the
     * validation, namespaces and namespace-prefixes feature names to Boolean values, and these
     * replace the matching arguments.
     */
    protected J2MESAXParser(boolean validation, boolean namespaces, Hashtable features) {
        this.elementType = createQName();
        this.attributeName = createQName();
        fElementTypeStack = new String[INITIAL_ELEMENT_STACK_SIZE][];
        fElementDepthStack = new int[INITIAL_ELEMENT_STACK_SIZE];
        attrs = new String[INITIAL_ATTRIBUTE_LIST_SIZE][];
        nsDecls = new String[INITIAL_NSDECL_LIST_SIZE][];
        nsDecls[0] = createQName();
        fMappingScopes = new int[INITIAL_ELEMENT_STACK_SIZE];
        nsDeclPrefix = CONSTANT_XMLNS;
        fDefaultPrefix = CONSTANT_XML;
        fDefaultNamespace = CONSTANT_DEFAULT_NAMESPACE;
        String[] zero = nsDecls[0];
        zero[0] = CONSTANT_DEFAULT_NAMESPACE_QNAME;
        zero[1] = fDefaultNamespace;
        zero[2] = fDefaultPrefix;
        resetNamespaces();
        externalId = new String[EXTERNALID_ALLOC_SIZE];
        fRootElementType = createQName();
        fContentModelElement = createQName();
        fElementContentElements = new Hashtable();
        fAttributes = new Hashtable();
        fGeneralEntities = new Hashtable();
        fParameterEntities = new Hashtable();
        fNotations = new Hashtable();
        fEntityNameStack = new String[INITIAL_ENTITY_STACK_SIZE];
        fBaseURIStack = new String[INITIAL_ENTITY_STACK_SIZE];
        fPublicIdStack = new String[INITIAL_ENTITY_STACK_SIZE];
        fLineNumberStack = new int[INITIAL_ENTITY_STACK_SIZE];
        fColumnNumberStack = new int[INITIAL_ENTITY_STACK_SIZE];
        fReaderStack = new Reader[INITIAL_ENTITY_STACK_SIZE];
        fInputStreamStack = new InputStream[INITIAL_ENTITY_STACK_SIZE];
        fSkipLFStack = new boolean[INITIAL_ENTITY_STACK_SIZE];
        fMoveToNextLineStack = new boolean[INITIAL_ENTITY_STACK_SIZE];
        fEntityTextStack = new String[INITIAL_ENTITY_STACK_SIZE];
        fEntityIndexStack = new int[INITIAL_ENTITY_STACK_SIZE];
        fMarkupDepthStack = new int[INITIAL_ENTITY_STACK_SIZE];
        fEncodingFormatStack = new int[INITIAL_ENTITY_STACK_SIZE];
        fDefaultHandler = new DefaultHandler();
        fHandler = fDefaultHandler;
        this.validation = validation;
        this.namespaces = namespaces;
        namespacePrefixes = !namespaces;
        final String f = SAX2_FEATURES;
        this.validation = ((Boolean)features.get(f + "validation")).booleanValue();
        this.namespaces = ((Boolean)features.get(f + "namespaces")).booleanValue();
        this.namespacePrefixes = ((Boolean)features.get(f + "namespace-prefixes")).booleanValue();
    }
    public boolean isNamespaceAware() {
        return namespaces;
    }
    /**
     * Always false, whatever the validation setting.
     */
    public boolean isValidating() {
        return false;
    }
    /**
     * Parses one document, resetting the parser first if it was used before. The handler gets the
     * locator and startDocument first, and endDocument in the finally block even when parsing
     * fails. After an optional XML declaration the scanner runs the prolog, content and trailing
     * misc states in order; each loop ends when a scan method changes fScannerState or an error is
     * thrown.
     */
    public void parse(InputSource input, DefaultHandler h)
                            throws SAXException, IOException {
        if (input==null)
            throw new IllegalArgumentException("parse(InputSource null, DefaultHandler)");
        if (fNeedReset) {
            reset();
        }
        fNeedReset = true;
        try {
            fHandler = h;
            Reader reader = input.getCharacterStream();
            if (reader==null) {
                checkInputSource(input);
                setInputSource(null, input.getByteStream()
                , input.getEncoding(), input.getPublicId()
                , input.getSystemId());
            } else {
                setInputSource(reader, null, input.getEncoding()
                    , input.getPublicId(), input.getSystemId());
            }
            fHandler.setDocumentLocator(this);
            fHandler.startDocument();
            fScannerState = STATE_PROLOG;
            fSeenDoctype = false;
            if (fCheckEncodingDecl)
                scanXMLDecl();
            while (fScannerState==STATE_PROLOG)
                scanPrologEpilog(STATE_PROLOG);
            while (fScannerState==STATE_CONTENT)
                scanContent();
            while (fScannerState==STATE_TRAILING_MISC)
                scanPrologEpilog(STATE_TRAILING_MISC);
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } catch (SAXException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SAXException(e.getMessage());        
        } finally {
            fHandler.endDocument();
        }
    }
    public void parse(InputStream is, DefaultHandler dh) throws SAXException, IOException {
        if (is==null)
            throw new IllegalArgumentException("parse(InputStream null, DefaultHandler)");
        parse(new InputSource(is), dh);
    }
    /**
     * Public and system id of the external id just scanned, shared by the DOCTYPE, entity and
     * notation declarations.
     */
    private String[] externalId;
    private String fExternalDTDSubsetSystemId;
    private String fExternalDTDSubsetPublicId;
    /**
     * Set by the first parse so that later calls run reset.
     */
    private boolean fNeedReset;
    /**
     * Attributes view of the current start tag. With namespacePrefixes set, the element's xmlns
     * declarations come first at indices 0 to fAttrOffset - 1 and the attributes follow. Example:
     * xmlns:a plus two attributes gives offset 1 and length 3, with index 0 the declaration and
     * index 1 attrs[0]. The result stays cached in fAttrCount until scanElement sets it to -1 for
     * the next element.
     */
    public int getLength() {
        if (fAttrCount!=-1)
            return fAttrCount;
        if (namespacePrefixes)
            fAttrOffset = lastMapping - firstMapping;
        else
            fAttrOffset = 0;
        fAttrCount = fAttrOffset + attrCount;
        return fAttrCount;
    }
    /**
     * fAttrCount is -1 until getLength computes it; fAttrOffset is the number of declarations
     * placed before the attributes.
     */
    private int fAttrCount, fAttrOffset;
    /**
     * Declarations report an empty URI here, as does an attribute without a namespace; an index
     * out of range gives null.
     */
    public String getURI(int index) {
        if (fAttrCount==-1)
            getLength(); // Initializing fAttrCount && fAttrOffset
        if (index >= fAttrOffset) {
            if (index < fAttrCount) {
                String uri = attrs[index-fAttrOffset][QNAME_NAMESPACE_URI];
                return uri==null ? CONSTANT_EMPTY_STRING : uri;
            }
        } else if (index >= 0) {
            return CONSTANT_EMPTY_STRING;
        }
        return null;
    }
    /**
     * Without namespaces every local name is "".
     */
    public String getLocalName(int index) {
        if (fAttrCount==-1)
            getLength(); // Initializing fAttrCount && fAttrOffset
        if (index >= fAttrOffset) {
            if (index < fAttrCount)
                return namespaces ? (attrs[index-fAttrOffset][QNAME_LOCAL_PART]) : CONSTANT_EMPTY_STRING;
        } else if (index >= 0) {
            return CONSTANT_EMPTY_STRING;
        }
        return null;
    }
    public String getQName(int index) {
        if (fAttrCount==-1)
            getLength(); // Initializing fAttrCount && fAttrOffset
        if (index >= fAttrOffset) {
            if (index < fAttrCount)
                return attrs[index-fAttrOffset][QNAME_RAWNAME];
        } else if (index >= 0) {
            return nsDecls[firstMapping+index][0];
        }
        return null;
    }
    /**
     * A null type, which a plain enumeration leaves, reads as NMTOKEN, and the empty type of
     * attributes given no other type reads as CDATA; declarations are CDATA.
     */
    public String getType(int index) {
        if (fAttrCount==-1)
            getLength(); // Initializing fAttrCount && fAttrOffset
        if (index >= fAttrOffset) {
            if (index < fAttrCount) {
                String type = attrs[index-fAttrOffset][ATTR_TYPE];
                if (type==null)
                    type = "NMTOKEN";
                else if (type.length()==0)
                    type = "CDATA";
                return type;
            }
        } else if (index >= 0) {
            return "CDATA";
        }
        return null;
    }
    /**
     * The value of a declaration is its namespace URI, and a null value reads as "".
     */
    public String getValue(int index) {
        if (fAttrCount==-1)
            getLength(); // Initializing fAttrCount && fAttrOffset
        String value;
        if (index >= fAttrOffset) {
            if (index < fAttrCount)
                value = attrs[index-fAttrOffset][ATTR_VALUE];
            else
                return null;
        } else if (index >= 0)
            value = nsDecls[firstMapping+index][1];
        else
            return null;
        if (value==null)
            value = CONSTANT_EMPTY_STRING;
        return value;
    }
    /**
     * Searches only the attributes, not the declarations, and needs namespaces on; the returned
     * index includes the declaration offset.
     */
    public int getIndex(String nsUri, String localName) {
        if (fAttrCount==-1)
            getLength(); // Initializing fAttrCount && fAttrOffset
        int nAttrs = fAttrCount - fAttrOffset;
        if (!namespaces || nAttrs<=0)
            return -1; 
        for (int i=0; i<nAttrs; i++) {
            String[] attr = attrs[i];
            if (localName.equals(attr[QNAME_LOCAL_PART]) && (nsUri.equals(attr[QNAME_NAMESPACE_URI]==null ? CONSTANT_EMPTY_STRING : attr[QNAME_NAMESPACE_URI])))
                return i+fAttrOffset;
        }
        return -1;
    }
    /**
     * Searches the attributes first, then the declarations.
     */
    public int getIndex(String qName) {
        if (fAttrCount==-1)
            getLength(); // Initializing fAttrCount && fAttrOffset
        if (fAttrCount<=0)
            return -1; 
        int nAttrs = fAttrCount - fAttrOffset;
        for (int i=0; i<nAttrs; i++)
            if (qName.equals(attrs[i][QNAME_RAWNAME]))
                return i+fAttrOffset;
        int ix = firstMapping;
        for (int i=0; i<fAttrOffset; i++)
            if (qName.equals(nsDecls[ix++][0]))
                return i;
        return -1;
    }
    public String getType(String nsUri, String localName) {
        return getType(getIndex(nsUri,localName));
    }
    public String getType(String qName) {
        return getType(getIndex(qName));
    }
    public String getValue(String nsUri, String localName) {
        return getValue(getIndex(nsUri,localName));
    }
    public String getValue(String qName) {
        return getValue(getIndex(qName));
    }
    /**
     * The Locator methods report the current input, so after an external entity is pushed they
     * describe that entity.
     */
    public String getPublicId() {
        return fCurrentPublicId;
    }
    public String getSystemId() {
        return fCurrentBaseURI;
    }
    public int getLineNumber() {
        return fCurrentLineNumber;
    }
    public int getColumnNumber() {
        return fCurrentColumnNumber;
    }
    /**
     * A DefaultHandler whose callbacks do nothing and whose resolveEntity returns null.
     */
    class TracingHandler extends DefaultHandler {
        DefaultHandler fHandler;
        public void setHandler(DefaultHandler h) {
        }
        public void ignorableWhitespace(char[] ch, int start, int length)
                            throws SAXException {
        }
        public InputSource resolveEntity(String publicId, String systemId)
                               throws SAXException {
            return null;
        }
        public void notationDecl(String name, String publicId
                                  , String systemId) throws SAXException {
        }
        public void unparsedEntityDecl(String name, String publicId
                                        , String systemId, String notationName)
                                 throws SAXException {
        }
        public void startDocument() throws SAXException {
        }
        public void endDocument() throws SAXException {
        }
        public void setDocumentLocator(Locator locator) {
        }
        public void startPrefixMapping(String prefix, String uri
                                        ) throws SAXException {
        }
        public void skippedEntity(String name) throws SAXException {
        }
        public void startElement(String uri, String localName, String raw
                                  , Attributes atts) throws SAXException {
        }
        public void endElement(String uri, String localName, String raw)
                                  throws SAXException {
        }
        public void characters(char[] ch, int start, int length)
                                  throws SAXException {
        }
        public void processingInstruction(String target, String text)
                                        throws SAXException {
        }
        public void endPrefixMapping(String prefix) throws SAXException {
        }
        public void fatalError(SAXParseException e) throws SAXException {
        }
        public void warning(SAXParseException e) throws SAXException {
        }
        public void error(SAXParseException e) throws SAXException {
        }
    }
    private TracingHandler fTracingHandler;
    private boolean validation;
    /**
     * Receives all SAX callbacks; set to the handler given to parse.
     */
    private DefaultHandler fHandler;
    private DefaultHandler fDefaultHandler;
    /**
     * lastMapping and firstMapping bound the current element's declarations in nsDecls, and
     * fCurrentScope indexes fMappingScopes. fEntityDepth counts open entities. fMarkupDepth counts
     * markup opened by '<' or '&' and not yet closed.
     */
    private int lastMapping, firstMapping, fCurrentScope, fEntityDepth, fMarkupDepth;
    /**
     * fMappingScopes[s] is where the declarations of scope s end and fMappingScopes[s - 1] where
     * they start.
     */
    private int[] fMappingScopes;
    /**
     * Tables from the internal subset. fAttributes maps an element raw name to a table of its
     * attribute definitions, the entity tables map names to entity definitions, and fNotations
     * maps names to {name, public id, system id}.
     */
    private Hashtable fElementContentElements,
                      fAttributes,
                      fParameterEntities,
                      fGeneralEntities,
                      fNotations;
    private boolean fHaveAttdefs;
    /**
     * Entity stacks indexed by entity depth, saved by pushEntity and restored by popEntity
     * together with the string, reader and stream stacks below.
     */
    private int[] fColumnNumberStack,
                  fLineNumberStack,
                  fEntityIndexStack,
                  fMarkupDepthStack,
                  fEncodingFormatStack;

    /**
     * nsDecls holds {raw name, URI, prefix} bindings with the xml binding at index 0;
     * attributeName and elementType are scratch qualified names for the names being scanned.
     */
    private String[] nsDecls[], 
            attributeName,
            elementType,
            fBaseURIStack,
            fPublicIdStack,
            fEntityNameStack,
            fEntityTextStack;
    private InputStream fInputStreamStack[],
            fInputStream;
    private Reader fReader,
            fReaderStack[];
    private boolean fSkipLFStack[],
            fMoveToNextLineStack[];
    /**
     * nsDeclPrefix is xmlns, fDefaultPrefix is xml and fDefaultNamespace is its namespace;
     * fNamespaceDeclPrefix is the prefix declared by the attribute being scanned, or null.
     */
    private String nsDeclPrefix,
                   fNamespaceDeclPrefix,
                   fDefaultPrefix,
                   fDefaultNamespace,
                   fCurrentEntityText,
                   fCurrentEntityName,
                   fRootElementType[],
                   diag;
    /**
     * attrCount counts the stored attributes of the current element, leaving out namespace
     * declarations; elementDepth counts open elements.
     */
    private int fCurrentEntityIndex,
                elementDepth,
                fSpecifiedAttrCount,
                fAttValueOffset,
                attrCount;
    /**
     * Entity depth at each open element's start tag, checked by popElement.
     */
    private int[] fElementDepthStack;
    private String[][] fElementTypeStack;
    /**
     * Attributes of the current element: raw name, prefix or namespace uri,
     * local part, type and value.
     */
    private String[][] attrs;
    /**
     * Last value scanned, passed from the scan methods to consumers such as saveAttValue, the PI
     * callback and the declaration checks.
     */
    private String content;
    private char[] charIOBuffer;
    private byte[] byteIOBuffer,
                   dataBytes;
    private String dataEncoding;
}
