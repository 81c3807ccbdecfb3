/*
 * Calls the license method channel of a started MainActivity and checks signatures made and
 * verified on both sides with JDK Signature, using certificates parsed with CertificateFactory or
 * built with Bouncy Castle. Any input that cannot be validated is expected to answer the
 * license_invalid error, while a well-formed signature that does not match answers false. The LAN
 * identity is a self-signed EC certificate held in a static cache and in a file, so setUp clears
 * the cache, and some tests clear it again to force a reload or a new identity.
 */
package com.fafanfang.pokerlight_tv;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.provider.Settings;

import app.audio.LanIdentity;
import app.audio.LicenseChannelHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseChannelTest {
    /**
     * BAD is the reply for any input the handler cannot validate, unlike the false result for a
     * signature that does not match.
     */
    static final String RSA = "SHA256withRSA", EC = "SHA256withECDSA", BAD = "error license_invalid: Cannot validate TV authorization";
    final Dart dart = new Dart();
    KeyPair rsa;
    String key;

    @Before
    public void setUp() throws Exception {
        // The identity cache is static and would otherwise carry over between tests in the same
        // JVM.
        LanIdentity.cachedIdentity = null;
        rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key as base64 of its X.509 SubjectPublicKeyInfo encoding, the form verify
        // takes.
        key = b64(rsa.getPublic().getEncoded());
    }

    Object lic(String method, Object... kv) {
        return dart.call("license", method, kv);
    }

    Object verify(String p, String s, String k) {
        return lic("verify", "payload", p, "signature", s, "publicKey", k);
    }

    Object peer(String p, String s, String c) {
        return lic("lanVerifyPeer", "payload", p, "signature", s, "certificate", c);
    }

    String cert() {
        return (String) ((Map<?, ?>) lic("lanIdentity")).get("certificate");
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * Appends newlines up to n characters, e.g. pad("ab", 4) is "ab\n\n"; the bound tests expect
     * such trailing newlines to be accepted while still counting toward each length limit.
     */
    static String pad(String s, int n) {
        return s + "\n".repeat(n - s.length());
    }

    static X509Certificate x509(byte[] b) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(b));
    }

    static String sign(String alg, PrivateKey k, String p) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initSign(k);
        s.update(p.getBytes());
        return b64(s.sign());
    }

    static boolean check(String alg, PublicKey k, String p, String sig) throws Exception {
        Signature s = Signature.getInstance(alg);
        s.initVerify(k);
        s.update(p.getBytes());
        return s.verify(Base64.getDecoder().decode(sig));
    }

    /** Same EC P-256 self-signed identity each call, with PEM forms and a matching private key. */
    @Test
    public void lanIdentity() throws Exception {
        Map<?, ?> id = (Map<?, ?>) lic("lanIdentity");
        // A second call returns an equal map, so the identity is made once and then reused.
        assertEquals(id, lic("lanIdentity"));
        String c = (String) id.get("certificate");
        X509Certificate x = x509(Base64.getDecoder().decode(c));
        // The subject CN is a fixed prefix plus 36 hex digits and hyphens, the shape of a UUID;
        // issuer equals subject and the certificate verifies with its own key.
        assertTrue(x.getSubjectX500Principal().getName().matches("CN=PokerLight-[0-9a-f-]{36}"));
        assertEquals(x.getSubjectX500Principal(), x.getIssuerX500Principal());
        x.verify(x.getPublicKey());
        // certificatePem wraps the base64 body every 64 characters between the standard header and
        // footer lines.
        assertEquals("-----BEGIN CERTIFICATE-----\n" + c.replaceAll("(.{64})", "$1\n") + "\n-----END CERTIFICATE-----\n", id.get("certificatePem"));
        // The private key PEM holds PKCS#8; the MIME decoder skips the line breaks left once the
        // marker lines are removed.
        PrivateKey k = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(((String) id.get("privateKeyPem")).replaceAll("-----[A-Z ]+-----", ""))));
        // A signature made with the private key verifies with the certificate's key, so the two
        // form a pair.
        assertTrue(check(EC, x.getPublicKey(), "p", sign(EC, k, "p")));
    }

    @Test
    public void lanSign() throws Exception {
        PublicKey k = x509(Base64.getDecoder().decode(cert())).getPublicKey();
        // lanSign returns a base64 SHA256withECDSA signature made with the identity's key.
        assertTrue(check(EC, k, "payload", (String) lic("lanSign", "payload", "payload")));
    }

    @Test
    public void lanVerifyPeer() {
        String c = cert(), s = (String) lic("lanSign", "payload", "p");
        // A valid signature gives true and another payload gives false, but an empty signature is
        // malformed and answers BAD.
        assertEquals(true, peer("p", s, c));
        assertEquals(false, peer("q", s, c));
        assertEquals(BAD, peer("p", "", c));
    }

    @Test
    public void verify() throws Exception {
        String s = sign(RSA, rsa.getPrivate(), "p");
        assertEquals(true, verify("p", s, key));
        assertEquals(false, verify("q", s, key));
    }

    @Test
    public void clock() {
        Map<?, ?> m = (Map<?, ?>) lic("clock");
        // elapsed must equal SystemClock.elapsedRealtime, which holds still under Robolectric's
        // clock; boot is -1 until Settings.Global boot_count is set.
        assertEquals(SystemClock.elapsedRealtime(), m.get("elapsed"));
        assertEquals(-1, m.get("boot"));
        Settings.Global.putInt(dart.activity.getContentResolver(), "boot_count", 3);
        assertEquals(3, ((Map<?, ?>) lic("clock")).get("boot"));
        // An unknown method answers notImplemented.
        assertEquals("not implemented", lic("nosuch"));
    }

    /** Each length limit holds at its bound and answers license_invalid just past it. */
    @Test
    public void lengthBounds() throws Exception {
        // verify limits: payload 1 to 32768 characters, signature at most 2048, key at most 4096;
        // each is tried at its bound and one past it.
        String p = "a".repeat(32768), s = sign(RSA, rsa.getPrivate(), p);
        assertEquals(true, verify(p, pad(s, 2048), pad(key, 4096)));
        assertEquals(BAD, verify(p + "a", s, key));
        assertEquals(BAD, verify("", s, key));
        assertEquals(BAD, verify(p, pad(s, 2049), key));
        assertEquals(BAD, verify(p, s, pad(key, 4097)));
        // lanVerifyPeer and lanSign take payloads of 1 to 48000 characters; the peer signature is
        // capped at 2048 and the certificate at 6000.
        String c = cert(), q = "b".repeat(48000), t = (String) lic("lanSign", "payload", q);
        assertEquals(true, peer(q, pad(t, 2048), pad(c, 6000)));
        assertEquals(BAD, peer(q + "b", t, c));
        assertEquals(BAD, peer("", t, c));
        assertEquals(BAD, peer(q, pad(t, 2049), c));
        assertEquals(BAD, peer(q, t, pad(c, 6001)));
        assertEquals(BAD, lic("lanSign", "payload", q + "b"));
        assertEquals(BAD, lic("lanSign", "payload", ""));
    }

    /** lanVerifyPeer takes RSA for an RSA certificate; verify takes RSA keys only. */
    @Test
    public void algorithmFollowsKey() throws Exception {
        X500Name n = new X500Name("CN=peer");
        // A self-signed RSA certificate for the test key pair, with subject and issuer CN=peer and
        // serial 1.
        String c = b64(new JcaX509v3CertificateBuilder(n, BigInteger.ONE, new Date(0), new Date(4102444800000L), n, rsa.getPublic())
                .build(new JcaContentSignerBuilder(RSA).build(rsa.getPrivate())).getEncoded());
        // The signature algorithm follows the certificate's key, so an RSA signature verifies.
        assertEquals(true, peer("p", sign(RSA, rsa.getPrivate(), "p"), c));
        // An EC public key given to verify is refused as BAD rather than answered false.
        String ec = b64(x509(Base64.getDecoder().decode(cert())).getPublicKey().getEncoded());
        assertEquals(BAD, verify("p", (String) lic("lanSign", "payload", "p"), ec));
    }

    /** A later run reads the stored identity; without the file a new one is made. */
    @Test
    public void storedIdentityReused() {
        String c = cert();
        // With the cache cleared the identity loads from storage, and a signature made after the
        // reload verifies against the certificate taken before it.
        LanIdentity.cachedIdentity = null;
        assertEquals(true, peer("p", (String) lic("lanSign", "payload", "p"), c));
        LanIdentity.cachedIdentity = null;
        assertEquals(c, cert());
        // The identity is stored as lan-identity.json in the no-backup files directory; delete
        // must succeed, and the next identity must then differ.
        assertTrue(new File(dart.activity.getNoBackupFilesDir(), "lan-identity.json").delete());
        LanIdentity.cachedIdentity = null;
        assertNotEquals(c, cert());
    }

    /** The key-event reply hands the handled flag on, false for null or malformed JSON. */
    @Test
    public void keyEventReply() throws Exception {
        List<Boolean> got = new ArrayList<>();
        // Reply handlers are chained around a callback that records each handed-on flag in call
        // order.
        LicenseChannelHandler h = new LicenseChannelHandler(new LicenseChannelHandler((F.E_2) got::add));
        h.o(new JSONObject().put("handled", true));
        // A handled value that is not a boolean, like a null reply, hands false on.
        h.o(new JSONObject().put("handled", "maybe"));
        h.o(null);
        h.o(new JSONObject().put("handled", false));
        assertEquals(List.of(true, false, false, false), got);
    }
}
