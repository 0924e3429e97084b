// Stand-in for the newbie-guide library's overlay view: dims the window except the
// highlighted view and shows the page's relative guide layout beside it.
package g.a.a.a.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * On each layout the highlight rectangle is worked out again in this overlay's coordinates from
 * both views' window locations, and is empty when the page has no highlight. The guide view goes
 * beside it by gravity and padding and is clamped only horizontally into the overlay. onDraw
 * paints the dim colour in four bands around that rectangle, so the highlighted view shows
 * through.
 */
public class c extends FrameLayout {

    private final g.a.a.a.e.a page;
    private final b controller;
    private final Paint paint = new Paint();
    private final RectF highlight = new RectF();
    private View guideView;

    c(Context context, g.a.a.a.e.a page, b controller) {
        super(context);
        this.page = page;
        this.controller = controller;
        setWillNotDraw(false);
        setClickable(true);
        paint.setColor(page.getBackgroundColor());
        g.a.a.a.e.c options = page.getOptions();
        if (options != null && options.getRelativeGuide() != null) {
            guideView = options.getRelativeGuide().getGuideLayout(this);
            addView(guideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View target = page.getHighlight();
        if (target == null) {
            highlight.setEmpty();
        } else {
            int[] own = new int[2];
            int[] loc = new int[2];
            getLocationInWindow(own);
            target.getLocationInWindow(loc);
            float x = loc[0] - own[0];
            float y = loc[1] - own[1];
            highlight.set(x, y, x + target.getWidth(), y + target.getHeight());
        }
        if (guideView == null) return;
        g.a.a.a.e.b guide = page.getOptions().getRelativeGuide();
        int w = guideView.getMeasuredWidth();
        int h = guideView.getMeasuredHeight();
        int padding = guide.getPadding();
        int gx = (int) highlight.left;
        int gy = (int) highlight.top;
        switch (guide.getGravity()) {
            case Gravity.TOP:
                gy = (int) highlight.top - padding - h;
                break;
            case Gravity.BOTTOM:
                gy = (int) highlight.bottom + padding;
                break;
            case Gravity.LEFT:
                gx = (int) highlight.left - padding - w;
                break;
            case Gravity.RIGHT:
                gx = (int) highlight.right + padding;
                break;
            default:
                break;
        }
        gx = Math.max(0, Math.min(gx, getWidth() - w));
        guideView.layout(gx, gy, gx + w, gy + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (highlight.isEmpty()) {
            canvas.drawRect(0, 0, w, h, paint);
            return;
        }
        canvas.drawRect(0, 0, w, highlight.top, paint);
        canvas.drawRect(0, highlight.bottom, w, h, paint);
        canvas.drawRect(0, highlight.top, highlight.left, highlight.bottom, paint);
        canvas.drawRect(highlight.right, highlight.top, w, highlight.bottom, paint);
    }

    /** A tap on the highlight goes to the options' click listener; elsewhere it may close the guide. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            g.a.a.a.e.c options = page.getOptions();
            if (highlight.contains(event.getX(), event.getY()) && options != null
                    && options.getOnClickListener() != null) {
                options.getOnClickListener().onClick(page.getHighlight());
            } else if (page.isEverywhereCancelable()) {
                controller.b();
            }
        }
        return true;
    }
}
