/*
 * Keeps one device identity for LAN use: an EC key pair on the secp256r1 curve and a certificate
 * built from it, stored as base64 fields of a JSON file in the no-backup files directory. After
 * the first load the identity is cached in a static field. loadIdentity reads or creates it,
 * getCertificates returns the certificate in raw base64 and PEM form, and signPayload signs text
 * with the stored private key; both of those go through loadIdentity. loadIdentity is synchronized
 * on the instance, so callers sharing INSTANCE never generate keys at the same time.
 */
package app.audio;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Base64;

import app.media.util.MediaUtils;

import f0.g_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import text.TextCharsets;
import tuple.KeyValue;
import util.MapUtils;

public final class LanIdentity {
   public static final LanIdentity INSTANCE = new LanIdentity();
   /**
    * Static cache of the loaded identity; once it is set, loadIdentity returns it without touching
    * the file.
    */
   public static JSONObject cachedIdentity;

   // Wraps base64 text into a PEM block with 64 character lines.
   public static final String toPemBlock(String label, String body) {
      int length = body.length();
      // One extra slot is added for a final partial line; for example, 130 characters give a
      // capacity of 130/64 + 1 = 3 lines (64, 64, 2).
      int remainder = length % 64 == 0 ? 0 : 1;
      ArrayList<String> lines = new ArrayList<>(length / 64 + remainder);
      int next;
      // The start >= 0 and next >= 0 checks stop when start + 64 overflows; the end index is
      // clamped to length for the last, shorter line.
      for (int start = 0; start >= 0 && start < length; start = next) {
         next = start + 64;
         CharSequence line = body.subSequence(start, next >= 0 && next <= length ? next : length);
         g_2.e(line, "it");
         lines.add(line.toString());
      }

      // The joined lines sit between BEGIN and END markers with the same label, and the result
      // ends with a newline after END.
      return "-----BEGIN " + label + "-----\n" + V.e_2.R(lines, "\n", null, null, null, 62) + "\n-----END " + label + "-----\n";
   }

   // Loads the stored identity, or creates a self-signed EC identity on first use.
   public final synchronized JSONObject loadIdentity(Context context) throws W0.d_2, IOException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, JSONException {
      JSONObject cached = cachedIdentity;
      if (cached != null) {
         return cached;
      }
      // The no-backup directory keeps the private key out of automatic backups.
      File noBackupFilesDir = context.getNoBackupFilesDir();
      File file = new File(noBackupFilesDir, "lan-identity.json");
      AtomicFile identityFile = new AtomicFile(file);
      JSONObject identity;
      // Existence is tested on AtomicFile's base file; a write is renamed into place only by
      // finishWrite.
      if (identityFile.getBaseFile().exists()) {
         FileInputStream input = identityFile.openRead();
         String text;
         try {
            g_2.b(input);
            // The buffer is at least 8192 bytes, or larger if available() reports more.
            int bufferSize = Math.max(8192, input.available());
            ByteArrayOutputStream output = new ByteArrayOutputStream(bufferSize);
            MediaUtils.copyStream(input, output);
            byte[] bytes = output.toByteArray();
            g_2.d(bytes, "toByteArray(...)");
            Charset charset = TextCharsets.DEFAULT;
            text = new String(bytes, charset);
         } catch (Throwable e) {
            try {
               throw e;
            } finally {
               MediaUtils.closeQuietly(input, e);
            }
         }
         input.close();
         // A malformed file throws JSONException to the caller; it does not cause a new identity
         // to be generated.
         identity = new JSONObject(text);
      } else {
         KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
         generator.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
         KeyPair pair = generator.generateKeyPair();
         Object nameField = K0.c_2.g;
         // The subject holds a random UUID, so each generated identity has a distinct name.
         String subject = "CN=PokerLight-" + UUID.randomUUID();
         K0.c_2 name = new K0.c_2(subject);
         Object builderField = D.a_2.e;
         SecureRandom random = new SecureRandom();
         // A 128-bit random value serves as the serial number.
         BigInteger serial = new BigInteger(128, random).abs();
         Date notBefore = new Date(1577836800000L);
         Date notAfter = new Date(4102444800000L);
         PublicKey publicKey = pair.getPublic();
         O0.a_2 certificate = new D.a_2(name, serial, notBefore, notAfter, name, publicKey).y(new X0.a_2().a(pair.getPrivate()));
         // Both values are base64 with flag 2 (NO_WRAP), so each is one unbroken line; the private
         // key is its PKCS#8 encoding, which signPayload decodes again.
         identity = new JSONObject().put("certificate", Base64.encodeToString(certificate.b.g(), 2))
                 .put("privateKey", Base64.encodeToString(pair.getPrivate().getEncoded(), 2));
         FileOutputStream output = identityFile.startWrite();

         try {
            String json = identity.toString();
            g_2.d(json, "toString(...)");
            byte[] bytes = json.getBytes(TextCharsets.DEFAULT);
            g_2.d(bytes, "getBytes(...)");
            output.write(bytes);
            // On any exception failWrite discards the partial file and the exception propagates,
            // so the cache stays unset and the next call tries again.
            identityFile.finishWrite(output);
         } catch (Exception e) {
            identityFile.failWrite(output);
            throw e;
         }
      }

      // The identity is cached only after a successful read or write.
      cachedIdentity = identity;
      return identity;
   }

   /**
    * Returns a three-entry map: "certificate" as stored, and "certificatePem" and "privateKeyPem"
    * as the single-line base64 split into 64-character PEM lines by toPemBlock.
    */
   public final Map getCertificates(Context context) throws W0.d_2, IOException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, JSONException {
      g_2.e(context, "context");
      JSONObject identity = this.loadIdentity(context);
      KeyValue[] entries = new KeyValue[3];
      entries[0] = new KeyValue("certificate", identity.getString("certificate"));
      String certificate = identity.getString("certificate");
      g_2.d(certificate, "getString(...)");
      entries[1] = new KeyValue("certificatePem", toPemBlock("CERTIFICATE", certificate));
      String privateKey = identity.getString("privateKey");
      g_2.d(privateKey, "getString(...)");
      entries[2] = new KeyValue("privateKeyPem", toPemBlock("PRIVATE KEY", privateKey));
      return MapUtils.mapOf(entries);
   }

   public final String signPayload(Context context, String payload) throws W0.d_2, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
      g_2.e(context, "context");
      int length = payload.length();
      // The payload must be 1 to 48000 characters long; an empty string, for example, throws
      // IllegalArgumentException before any key is loaded.
      if (1 > length || length >= 48001) {
         throw new IllegalArgumentException("Failed requirement.");
      }
      JSONObject identity = this.loadIdentity(context);
      // The private key is rebuilt from its stored PKCS#8 bytes on every call, not kept in memory.
      PrivateKey privateKey = KeyFactory.getInstance("EC")
              .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(identity.getString("privateKey"), 0)));
      Signature signer = Signature.getInstance("SHA256withECDSA");
      signer.initSign(privateKey);
      // The payload is encoded with the same charset that the verify paths in
      // LicenseChannelHandler use, so both sides hash identical bytes.
      byte[] bytes = payload.getBytes(TextCharsets.DEFAULT);
      g_2.d(bytes, "getBytes(...)");
      signer.update(bytes);
      // The signature is returned as NO_WRAP base64 of the SHA256withECDSA output.
      String signature = Base64.encodeToString(signer.sign(), 2);
      g_2.d(signature, "encodeToString(...)");
      return signature;
   }
}
