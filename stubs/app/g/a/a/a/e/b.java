// Stand-in for the newbie-guide library's relative guide: a layout shown beside the
// highlighted view, on the side given by the gravity, padding pixels away.
package g.a.a.a.e;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class b {

    private final int layout;
    private final int gravity;
    private final int padding;

    public b(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public View getGuideLayout(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        onLayoutInflated(view);
        return view;
    }

    /** Lets a subclass fill the inflated layout. */
    protected void onLayoutInflated(View view) {
    }

    public int getGravity() {
        return gravity;
    }

    public int getPadding() {
        return padding;
    }
}
