/*
 * Gives null-tolerant equality and varargs hashing, using java.util.Objects on KitKat and later
 * and an equivalent path on older releases.
 */
package mobi.quarador.music.api;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public final class CompatUtils {

  public static boolean equalsCompat(Object a, Object b) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      return Objects.equals(a, b);

    } else {
      return (a == b) || (a != null && a.equals(b));
    }
  }


  public static int hashCompat(Object... values) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      return Objects.hash((Object[]) values);

    } else {
      // Objects.hash is itself Arrays.hashCode over the same array, so both branches return the
      // same value.
      return Arrays.hashCode(values);
    }
  }
}
