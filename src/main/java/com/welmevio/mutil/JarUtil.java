/*
 * Checks that a JAR's content entries are signed, listed in the manifest and signed by trusted
 * certificates, and reports any failure by throwing. There are two routes. One builds a
 * TrustManagerFactory from a KeyStore and passes each signer's certificate path to its X509 trust
 * managers. The other gathers signed entries through a private helper and checks each signer's
 * first X.509 certificate with CertificateVerifier against a caller-given set. Both read every
 * entry to its end before asking for signers, because JarFile only knows an entry's signers once
 * its data has been read. Both also print signer and certificate counts to standard output.
 */
package com.welmevio.mutil;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class JarUtil
{
    /**
     * Builds a trust manager factory from the key store's certificates and hands off to the
     * trust-manager overload, passing authType through to checkServerTrusted.
     */
    public static void verify(JarFile jar, KeyStore ks,
            char[] keyPassword, String authType) throws Exception
    {
        KeyManagerFactory kmf =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // A wrong key password or an unreadable key makes init throw, so nothing in the JAR is
        // read.
        kmf.init(ks, keyPassword);

        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);

        verify(jar, tmf, authType);
    }

    /**
     * Fails when the helper returns no signed entries, for example a JAR whose only entries are
     * directories or unsigned META-INF files. Otherwise every signer of every returned entry must
     * have an X.509 certificate that passes verifyCertificate.
     */
    public static void verify(JarFile jar, Set<X509Certificate> trusted)
            throws CertificateVerificationException, SecurityException, IOException
    {
        Collection<JarEntry> entries = verifySignatureAndGetCerts(jar);

        if (entries == null || entries.size() == 0)
        {
            throw new CertificateVerificationException("JARFILE DOES NOT CONTAIN SIGNED ENTRIES");
        }

        for (final JarEntry entry : entries)
        {
            final CodeSigner[] signers = entry.getCodeSigners();

            // The helper only adds entries whose signers are non-null, but this check also rejects
            // an empty array.
            if (signers == null || signers.length <= 0)
            {
                throw new CertificateVerificationException("JARFILE ENTRY DOES NOT CONTAIN SIGNERS");
            }

            for (final CodeSigner signer : signers)
            {
                final CertPath certPath = signer.getSignerCertPath();

                final List<? extends Certificate> certs = certPath.getCertificates();

                if (certs == null || certs.size() == 0)
                {
                    throw new CertificateVerificationException("JARFILE ENTRY SIGNER DOES NOT CONTAIN A VALID CERTIFICATE PATH");
                }

                // Only the first X.509 certificate in the path is checked, which is the signer's
                // own because X.509 certificate paths run from the target towards the anchor. Any
                // failure inside verifyCertificate propagates as its exception, so reaching
                // verified = true means it passed.
                boolean verified = false;
                for (final Certificate cert : certs)
                {
                    if (cert instanceof X509Certificate)
                    {
                        CertificateVerifier.verifyCertificate((X509Certificate) cert, trusted);
                        verified = true;
                        break;
                    }
                }
                if (!verified)
                {
                    throw new CertificateVerificationException("JARFILE ENTRY SIGNER CERTIFICATE PATH CANNOT BE VERIFIED");
                }
            }
        }
    }

    /**
     * Stops at the first problem: an untrusted signer path or an unsigned content entry.
     * Afterwards, every collected content name must have its own section in the manifest.
     */
    public static void verify(JarFile jar, TrustManagerFactory trustManager, String authType) throws Exception
    {
        Set<String> names = new HashSet<String>();
        {
            Enumeration<JarEntry> entries = jar.entries();

            while (entries.hasMoreElements())
            {
                JarEntry entry = entries.nextElement();
                // The entry has to be read to the end before its signers are known
                try (InputStream is = jar.getInputStream(entry))
                {
                    if (is != null)
                    {
                        byte[] buffer = new byte[8192];
                        // Reading to the end makes JarFile check the entry's digest, and a
                        // tampered entry throws SecurityException here, which is rethrown
                        // unchanged.
                        while (is.read(buffer) != -1)
                        {
                            // drain the stream
                        }
                    }
                } catch (java.lang.SecurityException se)
                {
                    throw se;
                }

                // Directories and META-INF files such as the manifest and signature files are left
                // out of the manifest check, since they are not signed themselves.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/"))
                {
                    names.add(entry.getName());
                }

                CodeSigner[] signers = entry.getCodeSigners();
                if (signers != null)
                {
                    System.out.println("[" + entry.getName() + "]" + " signers: " + signers.length);
                    // Only the first signer's path is checked here. Further signers appear only in
                    // the printed count.
                    CodeSigner firstSigner = signers[0];
                    CertPath certPath = firstSigner.getSignerCertPath();
                    List<? extends Certificate> certs = certPath.getCertificates();
                    System.out.println("[" + entry.getName() + "]" + " certs: " + certs.size());

                    // Throws CertificateException from the first trust manager that rejects the
                    // path, which ends the whole scan.
                    verifyCerts(certPath, trustManager, authType);
                }
                else if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/"))
                {
                    // Unsigned directories and META-INF files are allowed. Any other unsigned
                    // entry aborts at once.
                    throw new java.lang.SecurityException("UNSIGNED_ENTRY_FOUND: " + entry.getName());
                }
            }
        }
        Manifest m = jar.getManifest();
        Map<String, Attributes> me = m.getEntries();
        // Removes every name that has a manifest section. A name read from the archive but missing
        // from the manifest, such as "a/B.class", stays in the set and causes the exception below.
        for (String s : me.keySet())
        {
            names.remove(s);
        }
        if (names.size() > 0)
        {
            throw new java.lang.SecurityException();
        }
    }

    /**
     * Reads every entry the same way as the trust-manager route, but collects results instead of
     * stopping. Entries with signers are returned, and unsigned content names are gathered so they
     * can be reported together.
     */
    private static Collection<JarEntry> verifySignatureAndGetCerts(JarFile jar)
            throws SecurityException, IOException
    {
        Collection<JarEntry> signed = new ArrayList<JarEntry>();

        Set<String> names = new HashSet<String>();
        Set<String> unsigned = new HashSet<String>();

        // 1. Verify that all the entries in the archive were signed
        // ---------------------------------------------------------
        {
            Enumeration<JarEntry> entries = jar.entries();

            while (entries.hasMoreElements())
            {
                JarEntry entry = entries.nextElement();

                // The entry's data has to be fully read in order to
                // verify the signature and learn its signers
                try (InputStream is = jar.getInputStream(entry))
                {
                    if (is != null)
                    {
                        byte[] buffer = new byte[8192];
                        while (is.read(buffer) != -1)
                        {
                            // drain the stream
                        }
                    }
                } catch (java.lang.SecurityException se)
                {
                    throw se;
                }

                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/"))
                {
                    names.add(entry.getName());
                }

                CodeSigner[] signers = entry.getCodeSigners();
                if (signers != null)
                {
                    System.out.println("[" + entry.getName() + "]" + " signers: " + signers.length);
                    CodeSigner firstSigner = signers[0];
                    CertPath certPath = firstSigner.getSignerCertPath();
                    List<? extends Certificate> certs = certPath.getCertificates();
                    System.out.println("[" + entry.getName() + "]" + " certs: " + certs.size());

                    // Every entry with signers is added, including any under META-INF, so the
                    // caller checks those signers too.
                    signed.add(entry);
                }
                else if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/"))
                {
                    unsigned.add(entry.getName());
                }
            }
        }

        // Unsigned entries are reported before the manifest is examined, so a JAR with both
        // problems reports the unsigned names.
        if (unsigned.size() > 0)
        {
            throw new SecurityException("UNSIGNED_ENTRIES_FOUND: " + unsigned);
        }
        
        Manifest m = jar.getManifest();
        // With no manifest there is nothing to match names against, so the JAR is rejected.
        if (m == null)
        {
            throw new SecurityException("MANIFEST_FILE_NOT_FOUND");
        }

        // verify that all the entries are listed in the manifest
        Map<String, Attributes> me = m.getEntries();
        for (String s : me.keySet())
        {
            names.remove(s);
        }
        // Names left after removing manifest sections belong to content entries that have no
        // manifest entry.
        if (names.size() > 0)
        {
            throw new SecurityException("UNSIGNED_ENTRIES_FOUND: " + names);
        }

        return signed;
    }

    /**
     * Copies the path into an array in path order, which is the order checkServerTrusted takes.
     */
    private static void verifyCerts(CertPath certPath,
            TrustManagerFactory tmf, String authType) throws CertificateException
    {
        List<? extends Certificate> certs = certPath.getCertificates();
        X509Certificate[] x509s = new X509Certificate[certs.size()];
        int counter = 0;
        for (Certificate cert : certs)
        {
            x509s[counter++] = (X509Certificate) cert;
        }

        // Every X509 trust manager from the factory must accept the chain, and the first rejection
        // throws.
        for (TrustManager trustManager : tmf.getTrustManagers())
        {
            if (trustManager instanceof X509TrustManager)
            {
                X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                x509TrustManager.checkServerTrusted(x509s, authType);
            }
        }
    }
}
