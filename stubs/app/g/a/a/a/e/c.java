// Stand-in for the newbie-guide library's highlight options, under
// the obfuscated names that ArticleFragmentContent calls.
package g.a.a.a.e;

import android.view.View;

/**
 * Filled through the nested builder a, whose a() returns its one instance.
 */
public class c {

    private b relativeGuide;
    private View.OnClickListener onClickListener;

    public b getRelativeGuide() {
        return relativeGuide;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public static class a {

        private final c options = new c();

        public a a(b relativeGuide) {
            options.relativeGuide = relativeGuide;
            return this;
        }

        public a a(View.OnClickListener listener) {
            options.onClickListener = listener;
            return this;
        }

        public c a() {
            return options;
        }
    }
}
