// Stand-in for kotlin.internal.jdk7.JDK7PlatformImplementations.ReflectSdkVersion (the Android SDK level).
package a0;

import android.os.Build;

public final class a_2 {
   // Null where the level can't be read (android.os.Build missing or unusable, e.g. on a plain JVM).
   public static final Integer a = read();

   private a_2() {
   }

   private static Integer read() {
      try {
         return Integer.valueOf(Build.VERSION.SDK_INT);
      } catch (Throwable e) {
         return null;
      }
   }
}
