/*
 * Serves a method channel for license and LAN-trust calls and, through the same class, replies
 * from the key-event channel. onMethodCall treats target as a Context and dispatches on the method
 * name. "verify" checks an RSA signature against a supplied public key, "lanVerifyPeer" checks a
 * signature against a peer certificate, "lanSign" and "lanIdentity" call LanIdentity, and "clock"
 * reports uptime and the boot count. Each call ends in one success, notImplemented, or the single
 * license_invalid error.
 */
package app.audio;

import F.E_2;

import app.media.channel.MethodCallHandler;
import app.media.util.MethodResult;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import f0.g_2;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import text.TextCharsets;
import tuple.KeyValue;
import ui.text.MethodCall;
import util.MapUtils;

/**
 * target is either a handler for key event replies (o) or a Context for method calls
 * (onMethodCall), depending on the entry point used.
 */
public final class LicenseChannelHandler implements MethodCallHandler, O.b_2 {
   public final Object target;

   public LicenseChannelHandler(Object target) {
      this.target = target;
   }

   // Reply of the key event channel: reports whether the event was handled.
   @Override
   public void o(Object reply) {
      // For replies the target is another LicenseChannelHandler, and the handled flag goes to that
      // handler's own target.
      LicenseChannelHandler handler = (LicenseChannelHandler) this.target;
      boolean handled = false;
      // A null reply, or one without "handled", counts as not handled; a JSON error is logged, not
      // thrown.
      if (reply != null) {
         try {
            handled = ((JSONObject) reply).getBoolean("handled");
         } catch (JSONException e) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
         }
      }

      ((E_2) handler.target).a(handled);
   }

   // Any failure while handling a call is reported as an invalid license.
   @Override
   public void onMethodCall(MethodCall call, MethodResult result) {
      // This cast is outside the try, so a target that is not a Context throws to the caller
      // instead of becoming license_invalid.
      Context context = (Context) this.target;
      g_2.e(call, "call");
      // Every exception, including a failed length check, is reported as license_invalid. Unknown
      // method names fall through to result.notImplemented().
      try {
         String method = call.method;
         // A null method name skips the switch and reaches notImplemented.
         if (method != null) {
            String rsaAlgorithm = "SHA256withRSA";
            LanIdentity identity = LanIdentity.INSTANCE;
            // The switch uses hashCode, and equals then guards against collisions. A collision
            // breaks out to result.notImplemented().
            switch (method.hashCode()) {
               case -1122460684: {
                  if (!method.equals("lanVerifyPeer")) {
                     break;
                  }

                  // Missing arguments become empty strings, which then fail the length checks
                  // below.
                  String payload = (String) call.argument("payload");
                  if (payload == null) {
                     payload = "";
                  }

                  String signature = (String) call.argument("signature");
                  if (signature == null) {
                     signature = "";
                  }

                  String encodedCertificate = (String) call.argument("certificate");
                  if (encodedCertificate == null) {
                     encodedCertificate = "";
                  }

                  // Allowed lengths are payload 1 to 48000, signature 1 to 2048 and certificate 1
                  // to 6000 characters; a 6001-character certificate, for example, throws and ends
                  // as license_invalid.
                  int payloadLength = payload.length();
                  if (1 <= payloadLength && payloadLength < 48001) {
                     int signatureLength = signature.length();
                     if (1 <= signatureLength && signatureLength < 2049) {
                        int certificateLength = encodedCertificate.length();
                        if (1 <= certificateLength && certificateLength < 6001) {
                           CertificateFactory factory = CertificateFactory.getInstance("X.509");
                           // Base64 flag 0 (DEFAULT) also accepts line breaks, so a wrapped base64
                           // body decodes too.
                           byte[] certificateBytes = Base64.decode(encodedCertificate, 0);
                           g_2.d(certificateBytes, "decode(...)");
                           Certificate certificate = factory.generateCertificate(new ByteArrayInputStream(certificateBytes));
                           // The algorithm follows the certificate's key: "EC" uses
                           // SHA256withECDSA and anything else uses SHA256withRSA. A certificate
                           // from LanIdentity has an EC key, so it takes the ECDSA path.
                           Signature verifier = Signature.getInstance(g_2.a(certificate.getPublicKey()
                                   .getAlgorithm(), "EC") ? "SHA256withECDSA" : rsaAlgorithm);
                           verifier.initVerify(certificate.getPublicKey());
                           byte[] bytes = payload.getBytes(TextCharsets.DEFAULT);
                           g_2.d(bytes, "getBytes(...)");
                           verifier.update(bytes);
                           // A signature that does not match gives success(false); bad base64 or
                           // an unparsable certificate throws and gives license_invalid instead.
                           result.success(verifier.verify(Base64.decode(signature, 0)));
                           return;
                        }
                     }
                  }

                  throw new IllegalArgumentException("Failed requirement.");
               }
               case -819951495: {
                  if (!method.equals("verify")) {
                     break;
                  }

                  String payload = (String) call.argument("payload");
                  if (payload == null) {
                     payload = "";
                  }

                  String signature = (String) call.argument("signature");
                  if (signature == null) {
                     signature = "";
                  }

                  String encodedKey = (String) call.argument("publicKey");
                  if (encodedKey == null) {
                     encodedKey = "";
                  }

                  int payloadLength = payload.length();
                  // Like lanVerifyPeer but with tighter limits: payload up to 32768 characters,
                  // key up to 4096. The key is a base64 X.509 public key that is always parsed as
                  // RSA, so an EC key throws here.
                  if (1 <= payloadLength && payloadLength < 32769) {
                     int signatureLength = signature.length();
                     if (1 <= signatureLength && signatureLength < 2049) {
                        int keyLength = encodedKey.length();
                        if (1 <= keyLength && keyLength < 4097) {
                           PublicKey publicKey = KeyFactory.getInstance("RSA")
                                   .generatePublic(new X509EncodedKeySpec(Base64.decode(encodedKey, 0)));
                           Signature verifier = Signature.getInstance("SHA256withRSA");
                           verifier.initVerify(publicKey);
                           byte[] bytes = payload.getBytes(TextCharsets.DEFAULT);
                           g_2.d(bytes, "getBytes(...)");
                           verifier.update(bytes);
                           result.success(verifier.verify(Base64.decode(signature, 0)));
                           return;
                        }
                     }
                  }

                  throw new IllegalArgumentException("Failed requirement.");
               }
               case -52658442: {
                  if (!method.equals("lanSign")) {
                     break;
                  }

                  String payload = (String) call.argument("payload");
                  // A null payload becomes "", which signPayload rejects, so the reply is
                  // license_invalid.
                  result.success(identity.signPayload(context, payload != null ? payload : ""));
                  return;
               }
               case 94755854: {
                  if (!method.equals("clock")) {
                     break;
                  }

                  KeyValue[] entries = new KeyValue[2];
                  // Returns milliseconds since boot, counting deep sleep, together with the global
                  // boot_count setting, which is -1 when the setting is absent.
                  Long elapsed = SystemClock.elapsedRealtime();
                  entries[0] = new KeyValue("elapsed", elapsed);
                  Integer bootCount = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
                  entries[1] = new KeyValue("boot", bootCount);
                  result.success(MapUtils.mapOf(entries));
                  return;
               }
               case 293195127:
                  if (method.equals("lanIdentity")) {
                     // Returns the map from getCertificates, including the private key PEM.
                     result.success(identity.getCertificates(context));
                     return;
                  }
                  break;
               default:
                  break;
            }
         }

         result.notImplemented();
      } catch (Exception e) {
         // The code and message are the same for every failure, so the cause is not passed back to
         // the caller.
         result.error("license_invalid", "Cannot validate TV authorization", null);
      }
   }
}
