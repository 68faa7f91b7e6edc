/*
 * Translates a piece of text through the Microsoft Translator HTTP service and returns either the
 * reply text or a marker string. translation builds a GET URL from the source language chosen in
 * Setting, a target-language index and the URL-encoded text. It sends the request on a shared
 * static client and parses the XML reply with a fresh instance of this class as the SAX handler.
 * The handler ignores element boundaries and gathers all character data into result, which
 * getResult hands back. Failures map to "*net*", "" or "*null*", depending on the exception type.
 */
package mellerel.doc.reader.eu;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MicrosoftNetTranslator extends DefaultHandler {
    
    private static final String APP_ID = "YOUR_APP_ID";
    
    /**
     * Target languages, indexed by the language argument of translation. Both arrays hold 11
     * codes, so valid indexes run from 0 to 10.
     */
    protected static String[] mLanguagesId = {"en", "zh-CHS", "zh-CHT", "fr", "de", "it", "es", "pt", "ru", "ja", "ko"};
    /**
     * The source languages, in the order of the source-language setting.
     */
    protected static String[] mSourceLanguagesId = {"en", "fr", "de", "it", "es", "pt", "sv", "da", "fi", "no", "nl"};
    /**
     * One client, shared by every call to translation.
     */
    protected static DefaultHttpClient mClient = new DefaultHttpClient();
        
    public static String translation(int language, String text)
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("http://api.microsofttranslator.com/v2/Http.svc/Translate?appId=");
        sb.append(APP_ID);
        sb.append("&from=");
        // These lookups run before the try block. An out-of-range index from Setting or from the
        // language argument therefore reaches the caller as an ArrayIndexOutOfBoundsException
        // instead of becoming a marker string.
        sb.append(mSourceLanguagesId[Setting.getSourceLanguage()]);
        sb.append("&to=");
        sb.append(mLanguagesId[language]);
        sb.append("&text=");
        // Encoded, but for the whitespace that the request's own replacements turn into %20.
        sb.append(Uri.encode(text, " \n\t"));
        
        String request = sb.toString();
        String result = "*null*";
        try {
            // Runs of spaces become one before spaces become %20. So "a  b" and "a b" both
            // become "a%20b".
            request = request.replaceAll("  +", " ");
            // Newlines and tabs are not merged with neighbouring spaces, because only runs of
            // spaces were collapsed: " \n" becomes "%20%20".
            request = request.replaceAll(" ", "%20");
            request = request.replaceAll("\n", "%20");
            request = request.replaceAll("\t", "%20");

            HttpUriRequest httpRequest = new HttpGet(request);
            HttpResponse response = mClient.execute(httpRequest);

            HttpEntity entity = response.getEntity();
      
            // A new handler per call starts with result null, so text from an earlier reply never
            // carries over.
            MicrosoftNetTranslator handler = new MicrosoftNetTranslator();
      
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            parser.parse(entity.getContent(), handler);
          
            result = handler.getResult();
            
        } catch(IllegalStateException ise) {
            Log.e("TransLator", "IllegalStateException");
            result = "*net*";
            
        } catch(StringIndexOutOfBoundsException e) {
            result = "";
            
        } catch(IllegalArgumentException iae) {
            
        } catch (IndexOutOfBoundsException e) {
            
        } catch (ClientProtocolException cpe) {
            result = "*net*";
            Log.e("ClientProtocolException", String.valueOf(cpe.getMessage()));
        } catch (IOException ioe) {
            result = "*net*";
            Log.e("IOException", String.valueOf(ioe.getMessage()));

        } catch (ParserConfigurationException pce) {
            result = "*net*";
            Log.e("IOException", String.valueOf(pce.getMessage()));

        } catch (SAXException se) {
            result = "*net*";
            Log.e("IOException", String.valueOf(se.getMessage()));
        }
    
        return result;
    }
      
    @Override
    public void startDocument() throws SAXException {
    }
  
    @Override
    public void endDocument() throws SAXException {
    }
  
    @Override
    public void startElement(String namespaceURI, String localName, 
        String qName, Attributes atts) throws SAXException {
    }
  
    @Override
    public void endElement(String namespaceURI, String localName, 
        String qName) throws SAXException {
    }
  
    @Override
    public void characters(char[] ch, int start, int length) 
        throws SAXException {
        // The text can come in several calls, as around an entity: each adds its part.
        result = (result == null ? "" : result) + new String(ch, start, length);
    }

    String result = null;
  
    public String getResult(){
        // Both a reply with no character data and one whose text is empty become "*null*". A
        // caller cannot tell these apart from a call that ended in IllegalArgumentException.
        if(null == result || "".equals(result))
            result = "*null*";
        return result;
    }
}
