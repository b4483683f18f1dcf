// Stand-in for AndroidGradientImageView: a plain ImageView (no gradient overlay).
package kr.pe.burt.android.lib.androidgradientimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AndroidGradientImageView extends ImageView {

    public AndroidGradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
