package cn.drabevex.easyandroid.util.character;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder whose appends chain and can style the appended text.
 */
public class Spanny extends SpannableStringBuilder {

    public Spanny() {
        super();
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Appends text with each of the given spans over it.
     */
    public Spanny append(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
