/*
 * Static wrappers around platform calls from API level 26 and later: color space, audio focus
 * requests, language ranges, autofill and releasing focus.
 */
package app.audio;

import F.w_2;

import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.view.View;

import java.util.Locale;

public abstract class PlatformCompat {
   public static ColorSpace srgbColorSpace() {
      return ColorSpace.get(ColorSpace.Named.SRGB);
   }

   public static AudioFocusRequest.Builder newAudioFocusBuilder() {
      // Asks for transient focus that allows other audio to duck; pauseWhenDucked makes the holder
      // pause itself instead of being lowered in volume.
      return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
   }

   public static AudioFocusRequest.Builder pauseWhenDucked(AudioFocusRequest.Builder builder) {
      return builder.setWillPauseWhenDucked(true);
   }

   public static Locale.LanguageRange languageRange(String range) {
      return new Locale.LanguageRange(range);
   }

   public static void noOp() {
   }

   public static void markImportantForAutofill(w_2 view) {
      view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
   }

   /**
    * The request must be the same object that was used to request focus.
    */
   public static void abandonAudioFocus(AudioManager manager, AudioFocusRequest request) {
      manager.abandonAudioFocusRequest(request);
   }
}
