/*
 * Robolectric tests of DomainStore's saved file and of HashUtil. The first test saves through
 * saveDomainList and then saveDomainMap, reading the file back with a regex each time. It checks
 * that each entry is RSA-encrypted Base64 and that a later save replaces the earlier entries. The
 * second test makes a fresh RSA key pair and checks that HashUtil's encrypt and decrypt undo each
 * other.
 */
package com.elrotec.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainStoreTest {
    Context context = RuntimeEnvironment.getApplication();

    /** The encrypted domains in the saved file, in file order. */
    ArrayList<String> savedDomains() throws Exception {
        // Reads the file at the location the test expects DomainStore to write under the app's
        // external files.
        String xml = new String(Files.readAllBytes(context.getExternalFilesDir("odin_domain.xml").toPath()), "UTF-8");
        ArrayList<String> domains = new ArrayList<>();
        // Captures the text of each domain element; an element that is empty or contains "<" does
        // not match.
        Matcher matcher = Pattern.compile("<domain>([^<]+)</domain>").matcher(xml);
        while (matcher.find()) {
            domains.add(matcher.group(1));
        }
        return domains;
    }

    @Test
    public void savesEachDomainEncrypted() throws Exception {
        // Starts from a state with no saved domains.
        assertTrue(DomainStore.loadDomains(context).isEmpty());

        DomainStore.saveDomainList(context, new ArrayList<>(Arrays.asList("a.odinlink.cc", "b.odinlink.cc")));
        ArrayList<String> saved = savedDomains();
        assertEquals(2, saved.size());
        for (String domain : saved) {
            // The plain host name must not appear in the saved text.
            assertFalse(domain.contains("odinlink"));
            // One RSA block of the 1024-bit public key.
            assertEquals(128, Base64.decode(domain, Base64.DEFAULT).length);
        }

        TreeMap<Long, String> map = new TreeMap<>();
        map.put(1L, "c.odinlink.cc");
        DomainStore.saveDomainMap(context, map);
        // Saving a one-entry map leaves exactly one entry, so each save rewrites the file rather
        // than appending to it.
        assertEquals(1, savedDomains().size());
    }

    @Test
    public void hashUtilRoundTrip() throws Exception {
        // Only the round trip is checked, so the provider's default key size is fine.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        // The text is far below the PKCS1 limit, so it fits in one block.
        String encrypted = HashUtil.encryptWithKey("odinlink.cc", publicKey);
        assertEquals("odinlink.cc", HashUtil.decryptWithKey(encrypted, privateKey));
    }
}
