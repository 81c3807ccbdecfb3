// Stand-in for Flutter's FlutterView, the view that the engine draws in.
package F;

import android.content.Context;
import android.view.View;

public class w_2 extends View {
    public w_2(Context context) {
        super(context);
    }
}
