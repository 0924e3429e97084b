// Stand-in for SpringView's load-more footer view (refresh.widget.style.container), which no registry serves:
// a text bar below the content that says what the pull will do.
package refresh.widget.style.container;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class RefreshFooter extends TextView {

    public static final String TEXT_PULL = "上拉加载更多";
    public static final String TEXT_RELEASE = "释放加载更多";
    public static final String TEXT_LOADING = "正在加载...";

    public RefreshFooter(Context context) {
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
