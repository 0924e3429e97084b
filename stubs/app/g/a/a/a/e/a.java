// Stand-in for the newbie-guide library's page, under the obfuscated names that
// ArticleFragmentContent calls: the highlighted view, the dim colour, the animations.
package g.a.a.a.e;

import android.view.View;
import android.view.animation.Animation;

public class a {

    private View highlight;
    private c options;
    private int backgroundColor = 0xb2000000;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private boolean everywhereCancelable = true;

    public static a j() {
        return new a();
    }

    /** The view to highlight and how. */
    public a a(View view, c options) {
        this.highlight = view;
        this.options = options;
        return this;
    }

    /** The colour of the dimmed background. */
    public a a(int color) {
        this.backgroundColor = color;
        return this;
    }

    public a a(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }

    public a b(Animation exitAnimation) {
        this.exitAnimation = exitAnimation;
        return this;
    }

    /** true: a tap outside the highlight closes the guide. */
    public a a(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public View getHighlight() {
        return highlight;
    }

    public c getOptions() {
        return options;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }
}
