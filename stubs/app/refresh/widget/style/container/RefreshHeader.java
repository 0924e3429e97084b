// Stand-in for SpringView's refresh header view (refresh.widget.style.container), which no registry serves:
// a text bar above the content that says what the pull will do.
package refresh.widget.style.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class RefreshHeader extends TextView {

    public static final String TEXT_PULL = "下拉刷新";
    public static final String TEXT_RELEASE = "释放立即刷新";
    public static final String TEXT_REFRESHING = "正在刷新...";

    public RefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        setText(TEXT_PULL);
    }

    /** 60dp, the height of the bar and the distance a pull must reach. */
    public static int barHeight(Context context) {
        return (int) (60 * context.getResources().getDisplayMetrics().density);
    }
}
