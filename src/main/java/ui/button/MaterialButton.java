/*
 * Background tint, tint mode and colour changes are routed to a helper that owns the layered
 * background. When no helper exists, they fall back to the AppCompat behaviour. The helper is
 * created and filled from attributes in the three-argument constructor. It is then told about each
 * layout size and, before Lollipop, asked to paint the stroke after normal drawing.
 * setInternalBackground is the helper's way to install what it builds.
 */
package ui.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.R;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button whose background (fill, stroke and ripple) is built by MaterialButtonHelper from the
 * design library's MaterialButton attributes.
 */
public class MaterialButton extends AppCompatButton {

  private MaterialButtonHelper helper;

  public MaterialButton(Context context, AttributeSet attrs) {
    // The two-argument constructor uses the theme's materialButtonStyle attribute as the default
    // style.
    this(context, attrs, R.attr.materialButtonStyle);
  }

  public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
    // helper is still null while the superclass constructor runs. Any of the overridden setters
    // called from there take their else branches.
    super(context, attrs, defStyleAttr);
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton, defStyleAttr, 0);
    helper = new MaterialButtonHelper(this);
    helper.loadFromAttributes(attributes);
    // The TypedArray is recycled only after the helper has read it, and it must not be used after
    // this call.
    attributes.recycle();
  }

  /**
   * Sets the helper's background without passing it back through the helper.
   */
  void setInternalBackground(Drawable background) {
    super.setBackgroundDrawable(background);
  }

  @Override
  public void setSupportBackgroundTintList(ColorStateList tint) {
    if (helper != null) {
      helper.setBackgroundTint(tint);
    } else {
      super.setSupportBackgroundTintList(tint);
    }
  }

  @Override
  public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
    if (helper != null) {
      helper.setBackgroundTintMode(tintMode);
    } else {
      super.setSupportBackgroundTintMode(tintMode);
    }
  }

  /**
   * Changes the fill of the helper's shape, so the ripple and stroke stay.
   */
  @Override
  public void setBackgroundColor(int color) {
    if (helper != null) {
      helper.setBackgroundColor(color);
    } else {
      super.setBackgroundColor(color);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // The stroke is painted after the normal draw, so it lies on top of the background and the
    // text.
    super.draw(canvas);
    // Before Lollipop the background has no stroke layer, so the stroke is painted here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && helper != null) {
      helper.drawStroke(canvas);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (helper != null) {
      // The helper receives the height first and the width second.
      helper.updateMaskBounds(bottom - top, right - left);
    }
  }
}
