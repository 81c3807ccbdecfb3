// Stand-in for kotlin.coroutines.jvm.internal.ContinuationImpl (its context and cached intercepted continuation).
package Y;

public abstract class b_2 implements W.d_2 {
   public final W.i_2 c;
   public W.d_2 d;

   protected b_2(W.i_2 context) {
      this.c = context;
   }
}
