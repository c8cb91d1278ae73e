/*
 * A thin RippleDrawable subclass that adds only a package-private constructor. TargetApi marks it
 * as Lollipop-only, since RippleDrawable exists from API 21.
 */
package ui.button;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

/**
 * The ripple background MaterialButtonHelper builds: ripple colour over the content layers,
 * limited to the mask.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MaterialRippleDrawable extends RippleDrawable {

  MaterialRippleDrawable(ColorStateList color, Drawable content, Drawable mask) {
    super(color, content, mask);
  }
}
