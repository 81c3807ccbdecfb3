// Stand-in for kotlinx.coroutines.internal.DispatchedContinuation (a continuation paired with its dispatcher).
package r0;

public final class h_2 implements W.d_2 {
   public final m0.p_2 dispatcher;
   public final W.d_2 continuation;

   public h_2(m0.p_2 dispatcher, W.d_2 continuation) {
      this.dispatcher = dispatcher;
      this.continuation = continuation;
   }
}
