package unnamed;

import android.graphics.Outline;
import android.support.v7.widget.ActionBarContainer;

public class ActionBarOutlineProvider extends ActionBarBackground {

    public ActionBarOutlineProvider(final ActionBarContainer container) {
        super(container);
    }

    @Override
    public void getOutline(Outline outline) {
        // The flag picks which of the two sources supplies the outline. A null source leaves the
        // outline unchanged.
        if (container.ށ) {
            if (container.ހ != null) {
                container.ހ.getOutline(outline);
            }
        } else {
            if (container.֏ != null) {
                container.֏.getOutline(outline);
            }
        }
    }
}
