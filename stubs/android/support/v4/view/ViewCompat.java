// Stand-in for the one support-v4 ViewCompat member that hellocharts calls; support-v4 is served
// only by Google's repository, which this build cannot reach.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
