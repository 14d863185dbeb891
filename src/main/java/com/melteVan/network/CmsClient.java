/*
 * Fetches configuration XML from a list of servers, from a copy cached in SharedPreferences or
 * from a bundled asset, and parses it with SAX, using this object as the content handler. Each
 * parse path builds a new parser adapter that calls startElement and characters, which gather the
 * current element's text into a buffer that getBuffer exposes. For ProviderConfigParser instances,
 * loadData refreshes the cache and parses it, then tries a direct fetch, then the asset; other
 * instances try only the direct fetch. Each path reports success through the parsed flag, which
 * setParsed writes.
 */
package com.melteVan.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;

import com.melteVan.AdConfig;
import com.melteVan.R;
import com.melteVan.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * The SAX callbacks run on this instance, so element text ends up in fields that callers read
 * through getBuffer and getParsed.
 */
public class CmsClient extends DefaultHandler
{
	// Parser
	SAXParserFactory factory;
	/**
	 * The factory, parser and adapter fields are replaced on each fetch, so only the most recent
	 * parse's objects stay reachable.
	 */
	SAXParser parser;
	ParserAdapter adapter;
	
	boolean busy = false;
	
	/**
	 * Read back as the result of a parse in postRequest and in both load methods; in the code
	 * here, only setParsed changes it.
	 */
	private boolean parsed = false;
	// Text of the element currently being parsed
	private StringBuffer buffer = null;

    public Context context;
    ArrayList<NameValuePair> postParams;
    SharedPreferences prefs;
    /**
     * The editor is taken once in the constructor and reused for every write, with each write
     * followed by commit.
     */
    public SharedPreferences.Editor editor;

    public CmsClient(Context context) {
        this.context = context;
        postParams = new ArrayList<>();
        // Cached responses are stored in this preferences file under the action or command string
        // that produced them.
        prefs = context.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) {
        // A new buffer on every start tag means the text collects from the latest start tag
        // onward. For <a>x<b>y</b>z</a>, the buffer becomes "y" and then "yz"; the "x" is lost
        // when <b> starts.
        buffer = new StringBuffer();
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {

    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The buffer is never null here, because SAX reports character data only inside the root
        // element, whose startElement has already created it.
        buffer.append(ch, start, length);
    }

    /**
     * If the parser cannot be built, it returns before any request is made. A GET failure, a
     * non-200 status or an empty body ends the call without parsing anything.
     */
    public void fetchLocation() {
        factory = SAXParserFactory.newInstance();
        parser = null;
        adapter = null;
        try {
            parser = factory.newSAXParser();
            adapter = new ParserAdapter(parser.getParser());
            adapter.setContentHandler(this);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return;
        } catch (SAXException e) {
            e.printStackTrace();
            return;
        }

        BasicHttpParams httpParameters = new BasicHttpParams();
        // The connection attempt gets 7 seconds and each read waits up to 11 seconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
        HttpConnectionParams.setSoTimeout(httpParameters, 11000);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        HttpGet locationRequest = new HttpGet(context.getString(R.string.cmsLocationUrl));
        HttpResponse response = null;


        try {
            response = client.execute(locationRequest);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream instream = response.getEntity().getContent();
                if (instream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    StringBuilder str = new StringBuilder();
                    String line = null;
                    if (reader != null) {
                        // readLine drops the line breaks, so the document is parsed as one joined
                        // line and whitespace that spanned lines disappears from text content.
                        while ((line = reader.readLine()) != null)
                            str.append(line);
                        if (str.length() >= 1)
                            adapter.parse(new InputSource(new StringReader(str.toString())));
                    }
                }
            }
        } catch (ClientProtocolException cpe) {
            // failures are ignored
        } catch (UnsupportedEncodingException uee) {
            // failures are ignored
        }
        catch (IOException ioe) {
            // failures are ignored
        } catch (SAXException e) {
            // failures are ignored
        }
    }

    /**
     * Whether the requestCached call succeeds is not checked; loadFromPrefs then parses whatever
     * copy is stored, either the one just written or an older one.
     */
    public void loadData(String requestType) {
        if (AdConfig.fetchFromServer) {
            if (this instanceof ProviderConfigParser) {
                // Refresh the cached response
                requestCached(requestType);
				// Parse the cached response
				if (loadFromPrefs(requestType)) {
					return;
				}
            }
            // Fetch and parse the response directly
            if (requestAndParse(requestType))
                return;
        }
        // Fall back to the data bundled in the assets
        if (this instanceof ProviderConfigParser) {
            // This is reached when fetchFromServer is false or when every server path has failed,
            // but only ProviderConfigParser instances have an asset fallback.
            loadFromAssets(requestType);
        }
    }
    public void requestAds() {
        postRequest(context.getString(R.string.cmsGetAds), true);
    }

	/**
	 * Posts the same form (package identity, device info, OS release, version name, form factor,
	 * store flag) to each configured server in turn. When parse is false, it caches the raw body
	 * under the action key. Otherwise it parses the body with this handler.
	 */
	private boolean postRequest(String action, boolean parse)
    {

        boolean ok = false;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        DeviceInfo.prepare(context);

        params.add(new BasicNameValuePair("identity", context.getPackageName()));
        params.add(new BasicNameValuePair("device", DeviceInfo.deviceInfo()));
        params.add(new BasicNameValuePair("systemVersion", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("cmsVersion", context.getString(R.string.cmsVersionName)));
        if (context.getResources().getBoolean(R.bool.isTablet))
            params.add(new BasicNameValuePair("family", "tablet"));
        else
            params.add(new BasicNameValuePair("family", "phone"));
        if (!DeviceInfo.fromStore(context))
            params.add(new BasicNameValuePair("fromstore", "NO"));
        else
            params.add(new BasicNameValuePair("fromstore", "YES"));
        String[] servers = context.getResources().getStringArray(R.array.servers);
        // Each server is tried up to three times
        for (int i = 0 ; i < servers.length*3 ; i++) {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
            HttpConnectionParams.setSoTimeout(httpParameters, 11000);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost(servers[i / 3] + action);
            HttpResponse response = null;


            try {
                post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    if (!parse) {
                        String result = EntityUtils.toString(entity);
                        // Bodies shorter than 40 characters count as a failed attempt and move on
                        // to the next try, rather than overwriting a good cached copy.
                        if (result == null || result.length() < 40)
                            continue;
                        editor.putString(action, result);
                        ok = true;
                        // ok becomes true only on this caching path. In parse mode the method
                        // returns from inside the loop instead.
                        editor.commit();
                        break;
                    }
                    factory = SAXParserFactory.newInstance();
                    parser = null;
                    try {
                        parser = factory.newSAXParser();
                        adapter = new ParserAdapter(parser.getParser());
                        adapter.setContentHandler(this);
                    } catch (ParserConfigurationException e) {
                        // If a parser cannot be created, more attempts would hit the same problem,
                        // so the loop stops and returns ok, which is false in this mode.
                        break;
                    } catch (SAXException e) {
                        break;
                    }
                    InputStream instream = entity.getContent();
                    if (instream != null) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                instream));
                        StringBuilder str = new StringBuilder();
                        String line = null;
                        if (reader != null) {
                            while ((line = reader.readLine()) != null)
                                str.append(line);

                            if (str.length() < 40)
                                continue;
                            adapter.parse(new InputSource(new StringReader(str.toString())));
                            // The first body of at least 40 characters that parses ends the
                            // retries, and its parsed value is returned even when that value is
                            // false.
                            return parsed;
                        }
                    }
                }
            } catch (ClientProtocolException cpe) {
                // try the next attempt
            } catch (UnsupportedEncodingException uee) {
                // try the next attempt
            }
            catch (IOException ioe) {
                // try the next attempt
            } catch (SAXException e) {
                // try the next attempt
            } finally {
                // This runs on every exit from the try block (continue, break and return), so each
                // attempt's client is shut down.
                client.getConnectionManager().shutdown();
            }
        }
        return ok;
    }

	public boolean getParsed() {
		return parsed;
	}

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }


    private boolean requestCached(String action)
    {
        return postRequest(action, false);
    }

    private boolean requestAndParse(String action)
    {
        return postRequest(action, true);
    }

    /**
     * Parses the cached response for commandId and returns the parsed flag. It returns false
     * without parsing when context is null, the parser cannot be built, the key is missing or the
     * stored string is empty.
     */
    private boolean loadFromPrefs(String commandId)
	{
		boolean ok = false;

		if (context == null)
			return false;

		factory = SAXParserFactory.newInstance();
		parser = null;
		try {
			parser = factory.newSAXParser();
			adapter = new ParserAdapter(parser.getParser());
			adapter.setContentHandler(this);
		} catch (ParserConfigurationException e) {
			return false;
		} catch (SAXException e) {
			return false;
		}

		if (!hasPref(commandId))
			return false;

		try {
            // An empty stored string is skipped and gives false, the same as a missing key.
            if (prefs.getString(commandId, "").length() > 0) {
                adapter.parse(
                        new InputSource(new StringReader(prefs.getString(commandId, "")))
                );
                ok = parsed;
            }
		} catch (IOException e) {
			// drop the unreadable cached response
			editor.putString(commandId, null);
			// Android treats putString with null as removing the key, so the next hasPref check
			// returns false and the broken copy is not parsed again.
			editor.commit();
		} catch (SAXException e) {
			editor.putString(commandId, null);
			editor.commit();
		}

		return ok;
	}

    /**
     * Only a commandId equal, ignoring case, to the cmsGetOptionAddress string reads the asset;
     * any other id returns false without opening anything.
     */
    private boolean loadFromAssets(String commandId)
    {
		boolean ok = false;

		if (context == null)
			return false;

		AssetManager assetManager = context.getAssets();

		// Uses its own parser, the shared parser fields are left untouched
		SAXParserFactory assetFactory = SAXParserFactory.newInstance();
		ParserAdapter assetAdapter;
		InputStream ims = null;
		try {
			SAXParser assetParser = assetFactory.newSAXParser();
			assetAdapter = new ParserAdapter(assetParser.getParser());
			assetAdapter.setContentHandler(this);
		} catch (ParserConfigurationException e) {
			return false;
		} catch (SAXException e) {
			return false;
		}
        try {
            if (commandId.equalsIgnoreCase(context.getString(R.string.cmsGetOptionAddress))) {
                ims = assetManager.open("cmsData.xml");
                assetAdapter.parse(new InputSource(ims));
				// The result is the parsed flag after the asset is parsed; a read or XML error
				// returns false instead.
				ok = parsed;
            }
        } catch (IOException e) {
			return false;
		} catch (SAXException e) {
			return false;
		} finally {
			// The asset stream is closed even when parsing throws, and any error from closing it
			// is ignored.
			try {
				if (ims != null)
					ims.close();
			} catch (IOException e) {
			}
		}

		return ok;
    }
	
	private boolean hasPref(String commandId)
	{
		// The null default separates a missing key from a stored empty string, which loadFromPrefs
		// handles on its own.
		return prefs.getString(commandId, null) != null;
	}

	public void setBusy(boolean flag) {
		busy = flag;
	}

    /**
     * This returns the same object that characters keeps appending to. It belongs to the element
     * started most recently and is replaced at the next start tag.
     */
    public StringBuffer getBuffer() {
        return buffer;
    }
}
