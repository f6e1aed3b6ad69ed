/*
 * Persists a list of domain strings as an XML file in the app's external files location, each
 * domain encrypted with PUBLIC_KEY in a domain element under a root OdinDomain element.
 * loadDomains parses that file and decrypts each non-empty entry. saveDomainList and saveDomainMap
 * delete the old file and write a fresh one from a list or from a map's values. Every method holds
 * both the class monitor and LOCK, so these reads and writes do not interleave within the process,
 * and failures go to ErrorLog rather than being thrown.
 */
package com.elrotec.install;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 域名列表持久化工具 (XML)
 */
public class DomainStore {

    /**
     * Shared lock taken by all three methods inside their synchronized bodies.
     */
    public static final Object LOCK = new Object();

    /**
     * RSA public key (Base64 X.509) that saved domains and the local IPs sent at init are
     * encrypted with.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWuAuSCrzUXC1l4ixXBeBfotUtkALrAjLM5UHiVfOFHrRJHM41HSeHVm56UZHgJlwk80R8juu1ykuhkgrilTv7H+3MpZdIunvndDElgdgk8aI2Ip4GUlemUDvCtWd3ychWEh4kYQ8CeInQvNM08imoLFldvbjWt/IkGK+BcGzamQIDAQAB";

    /**
     * Returns an empty list, never null, when context is null, the path is missing or is a
     * directory, or parsing fails at the start.
     */
    public static synchronized ArrayList<String> loadDomains(Context context) {
        synchronized (LOCK) {
            ArrayList<String> domainList = new ArrayList<>();
            if (context == null) {
                return domainList;
            }

            // getExternalFilesDir returns null when external storage is unavailable, which the
            // next check turns into an empty result.
            File xmlFile = context.getExternalFilesDir("odin_domain.xml");
            if (xmlFile == null || !xmlFile.exists() || xmlFile.isDirectory()) {
                return domainList;
            }

            FileInputStream fileInputStream = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                fileInputStream = new FileInputStream(xmlFile);
                parser.setInput(fileInputStream, "UTF-8");

                int eventType = parser.getEventType();
                // Walks pull events; only start tags named domain matter, and nextText consumes
                // their text up to the matching end tag.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        if (tagName.equals("domain")) {
                            String encodedDomain = parser.nextText();
                            // Empty elements are skipped rather than added as blank entries.
                            if (!TextUtils.isEmpty(encodedDomain)) {
                                String decodedDomain = HashUtil.decryptWithKey(encodedDomain, "YOUR_PRIVATE_KEY");
                                domainList.add(decodedDomain);
                            }
                        }
                    }

                    eventType = parser.next();
                }
            } catch (Exception e) {
                // Any parse or decrypt error stops reading; the domains decoded before it are
                // still returned.
                ErrorLog.logError(e);
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        ErrorLog.logError(e);
                    }
                }
            }

            return domainList;
        }
    }

    /**
     * A null context or list leaves the existing file untouched; otherwise the old file is deleted
     * first, so a failure after that loses the earlier list.
     */
    public static synchronized void saveDomainList(Context context, ArrayList<String> domains) {
        synchronized (LOCK) {
            if (context == null || domains == null) {
                return;
            }

            File xmlFile = context.getExternalFilesDir("odin_domain.xml");
            if (xmlFile != null && xmlFile.exists()) {
                xmlFile.delete();
            }

            FileOutputStream fos = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                // If xmlFile is null, this constructor throws, and the catch below logs it.
                fos = new FileOutputStream(xmlFile);
                XmlSerializer serializer = factory.newSerializer();
                serializer.setOutput(fos, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "OdinDomain");

                // List order becomes file order; duplicates are written as separate elements, and
                // loadDomains returns them in the same order.
                for (String domain : domains) {
                    serializer.startTag("", "domain");
                    String encoded = HashUtil.encryptWithKey(domain, PUBLIC_KEY);
                    serializer.text(encoded);
                    serializer.endTag("", "domain");
                }

                serializer.endTag("", "OdinDomain");
                serializer.endDocument();
            } catch (Exception e) {
                ErrorLog.logError(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        ErrorLog.logError(e);
                    }
                }
            }
        }
    }

    /**
     * Same as saveDomainList but writes the map's values in ascending key order, since a TreeMap
     * iterates by key; the keys are not stored. For example, {5: b, 2: a} is saved as a then b.
     */
    public static synchronized void saveDomainMap(Context context, TreeMap<Long, String> domainMap) {
        synchronized (LOCK) {
            if (context == null || domainMap == null) {
                return;
            }

            File xmlFile = context.getExternalFilesDir("odin_domain.xml");
            if (xmlFile != null && xmlFile.exists()) {
                xmlFile.delete();
            }

            FileOutputStream fos = null;
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                fos = new FileOutputStream(xmlFile);
                XmlSerializer serializer = factory.newSerializer();
                serializer.setOutput(fos, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "OdinDomain");

                // The iterator walks entries in key order, so the file holds values from smallest
                // to largest key.
                Iterator<Map.Entry<Long, String>> iterator = domainMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, String> next = iterator.next();
                    serializer.startTag("", "domain");
                    String encoded = HashUtil.encryptWithKey(next.getValue(), PUBLIC_KEY);
                    serializer.text(encoded);
                    serializer.endTag("", "domain");
                }

                serializer.endTag("", "OdinDomain");
                serializer.endDocument();
            } catch (Exception e) {
                ErrorLog.logError(e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        ErrorLog.logError(e);
                    }
                }
            }
        }
    }
}
