package app.http;

import android.util.Xml;
import java.io.InputStream;
import javax.xml.parsers.SAXParserFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** Xml.parse's Expat parser is native and not in Robolectric: the JDK's SAX parser takes its place in tests. */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
        // Takes the JDK's own parser, whatever factory the classpath offers.
        SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        // Namespace aware, so handlers get local names.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        InputSource source = new InputSource(in);
        // Xml.Encoding names use underscores: UTF_8 becomes "UTF-8".
        source.setEncoding(encoding.name().replace('_', '-'));
        reader.parse(source);
    }
}
