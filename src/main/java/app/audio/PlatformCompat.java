package app.audio;

import F.w_2;

import android.graphics.ColorSpace;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.util.Locale;

public abstract class PlatformCompat {
   public static android.graphics.ColorSpace srgbColorSpace() {
      return ColorSpace.get(ColorSpace.Named.SRGB);
   }

   public static AudioFocusRequest.Builder newAudioFocusBuilder() {
      // Focus gain 3 is AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK.
      return new AudioFocusRequest.Builder(3);
   }

   public static AudioFocusRequest.Builder pauseWhenDucked(AudioFocusRequest.Builder builder) {
      // The app is told to pause instead of being ducked automatically.
      return builder.setWillPauseWhenDucked(true);
   }

   public static Locale.LanguageRange languageRange(String range) {
      return new Locale.LanguageRange(range);
   }

   public static void noOp() {
   }

   public static void markImportantForAutofill(w_2 view) {
      // 1 is View.IMPORTANT_FOR_AUTOFILL_YES.
      view.setImportantForAutofill(1);
   }

   public static void abandonAudioFocus(AudioManager manager, AudioFocusRequest request) {
      manager.abandonAudioFocusRequest(request);
   }
}
