// Stand-in for the ACProgressFlower library, which no package registry serves: a plain progress
// dialog that shows a spinning progress bar until it is dismissed.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class ACProgressFlower extends Dialog {

    public ACProgressFlower(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
