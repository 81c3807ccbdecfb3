// Stand-in for kotlin.Result.Failure (a failed Result holding its exception).
package U;

public final class c_2 {
   public final Throwable b;

   public c_2(Throwable exception) {
      this.b = exception;
   }
}
