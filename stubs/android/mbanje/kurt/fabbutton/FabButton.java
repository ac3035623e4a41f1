// Stand-in for FabButton (mbanje.kurt.fabbutton, not served here): a round button whose
// showProgress(boolean) shows or hides a progress ring over its content.
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class FabButton extends FrameLayout {
    private final ProgressBar progress;

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // The colour is fixed and no icon is drawn, while the real button takes both from its XML
        // attributes.
        circle.getPaint().setColor(0xFFE53935);
        setBackground(circle);
        setClickable(true);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
