/*
 * Builds and updates the background of a MaterialButton from its styled attributes.
 * loadFromAttributes has to run first: it reads insets, corner radius, stroke, tint mode and
 * colors, installs the background and adds the insets to the padding. On API 21 and later the
 * background is a ripple around an inset layer of a fill shape and a stroke shape. Earlier
 * versions get an inset layer of a tinted fill plus an overlay tinted with the ripple color. Each
 * setter compares against the stored value, then retints the shapes in place or rebuilds the
 * background. drawStroke paints an outline on a canvas with strokePaint.
 */
package ui.button;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.design.R;
import android.support.design.resources.MaterialResources;
import android.support.design.ripple.RippleUtils;

class MaterialButtonHelper {

  /**
   * Evaluated once, when the class loads; every version check below uses it.
   */
  private static final boolean SDK_LOLLIPOP_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  private final MaterialButton button;
  private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * strokeBounds and strokeRect are reused on each drawStroke call rather than allocated per draw.
   */
  private final Rect strokeBounds = new Rect();
  private final RectF strokeRect = new RectF();

  private int insetLeft, insetRight, insetTop, insetBottom;
  private int cornerRadius, strokeWidth;

  /**
   * Created by the two background builders and null until one of them runs, which is why the
   * setters check for null.
   */
  private GradientDrawable rippleShape, rippleStrokeShape, rippleMaskShape,
      pressedShape, defaultShape;
  private PorterDuff.Mode tintMode;
  private ColorStateList backgroundTint, strokeColor, rippleColor;
  private Drawable defaultDrawable, pressedDrawable;
  private boolean backgroundTintApplied = false;

  public MaterialButtonHelper(MaterialButton button) {
    this.button = button;
  }


  /**
   * Leaves insetLeft/Top/Right/Bottom pixels empty on each side; loadFromAttributes adds the same
   * amounts to the padding.
   */
  private InsetDrawable wrapInset(Drawable back) {
    return new InsetDrawable(
        back,
        insetLeft,
        insetTop,
        insetRight,
        insetBottom);
  }


  // Pre-Lollipop background: a tinted fill with a ripple-color tinted overlay.
  private Drawable createDefaultBackground() {
    defaultShape = new GradientDrawable();
    // Every radius in this class gets the same 0.00001f offset, so a radius of 0 becomes 0.00001f
    // rather than 0.
    defaultShape.setCornerRadius(cornerRadius + 0.00001f);
    // A white fill lets the tint list supply the visible color.
    defaultShape.setColor(0xFFFFFFFF);
    defaultDrawable = DrawableCompat.wrap(defaultShape);
    DrawableCompat.setTintList(this.defaultDrawable, this.backgroundTint);
    if (this.tintMode != null) {
      DrawableCompat.setTintMode(this.defaultDrawable, this.tintMode);
    }
    pressedShape = new GradientDrawable();
    pressedShape.setCornerRadius(cornerRadius + 0.00001f);
    pressedShape.setColor(0xFFFFFFFF);
    pressedDrawable = DrawableCompat.wrap(pressedShape);
    // setRippleColor later retints this same wrapped overlay on pre-Lollipop versions.
    DrawableCompat.setTintList(pressedDrawable, rippleColor);
    return wrapInset(
        new LayerDrawable(
            new Drawable[]{
                defaultDrawable,
                pressedDrawable
            }));
  }

  /**
   * Only touches rippleShape, which is null until a ripple background has been built.
   */
  private void updateRippleTint() {
    if (rippleShape != null) {
      DrawableCompat.setTintList(rippleShape, this.backgroundTint);
      if (tintMode != null) {
        DrawableCompat.setTintMode(rippleShape, tintMode);
      }
    }
  }

  // Lollipop+ background: fill and stroke layers inside a ripple with a rounded mask.
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private Drawable createRippleBackground() {
    rippleShape = new GradientDrawable();
    rippleShape.setCornerRadius(cornerRadius + 0.00001f);
    rippleShape.setColor(0xFFFFFFFF);
    updateRippleTint();
    rippleStrokeShape = new GradientDrawable();
    rippleStrokeShape.setCornerRadius(cornerRadius + 0.00001f);
    // A transparent fill, so only the stroke shows over the fill layer.
    rippleStrokeShape.setColor(0);
    rippleStrokeShape.setStroke(strokeWidth, strokeColor);
    final InsetDrawable back = wrapInset(new LayerDrawable(
        new Drawable[]{
            rippleShape,
            rippleStrokeShape
        }));
    rippleMaskShape = new GradientDrawable();
    rippleMaskShape.setCornerRadius(cornerRadius + 0.00001f);
    rippleMaskShape.setColor(0xFFFFFFFF);
    // getRippleFillLayer and getRippleStrokeLayer depend on this layout: the ripple's drawable 0
    // is the InsetDrawable, whose LayerDrawable has the fill at index 0 and the stroke at index 1.
    return new MaterialRippleDrawable(
        RippleUtils.convertToRippleDrawableColor(rippleColor),
        back,
        rippleMaskShape);
  }

  /**
   * On API 21 and later, once a background exists, it is rebuilt with new shapes that replace the
   * fields. Earlier versions only redraw, because the stroke width and color there live in
   * strokePaint.
   */
  private void updateBackground() {
    if (SDK_LOLLIPOP_OR_LATER && rippleStrokeShape != null) {
      button.setInternalBackground(createRippleBackground());
    } else if (!SDK_LOLLIPOP_OR_LATER) {
      button.invalidate();
    }
  }

  /**
   * The casts assume the background still has the structure built by createRippleBackground;
   * returns null before Lollipop or when there is no background.
   */
  private GradientDrawable getRippleStrokeLayer() {
    if (SDK_LOLLIPOP_OR_LATER && button.getBackground() != null) {
      RippleDrawable rippleBackground = (RippleDrawable) button.getBackground();
      InsetDrawable inset = (InsetDrawable) rippleBackground.getDrawable(0);
      LayerDrawable layer = (LayerDrawable) inset.getDrawable();
      return (GradientDrawable) layer.getDrawable(1);
    }
    return null;
  }

  private GradientDrawable getRippleFillLayer() {
    if (SDK_LOLLIPOP_OR_LATER && button.getBackground() != null) {
      RippleDrawable rippleBackground = (RippleDrawable) button.getBackground();
      InsetDrawable inset = (InsetDrawable) rippleBackground.getDrawable(0);
      LayerDrawable layer = (LayerDrawable) inset.getDrawable();
      return (GradientDrawable) layer.getDrawable(0);
    }
    return null;
  }

  void applyBackgroundTint() {
    // Sets the flag returned by isBackgroundTintApplied before handing the tint and mode to the
    // button.
    backgroundTintApplied = true;
    button.setSupportBackgroundTintList(backgroundTint);
    button.setSupportBackgroundTintMode(tintMode);
  }

  void setBackgroundColor(int color) {
    if (SDK_LOLLIPOP_OR_LATER && rippleShape != null) {
      rippleShape.setColor(color);
    } else if (!SDK_LOLLIPOP_OR_LATER && defaultShape != null) {
      defaultShape.setColor(color);
    }
  }

  /**
   * Height comes first, then width. For example, w=200, h=48 and insets 0,6,0,6 give mask bounds
   * (0, 6, 200, 42).
   */
  void updateMaskBounds(int h, int w) {
    if (rippleMaskShape != null) {
      rippleMaskShape.setBounds(
          insetLeft,
          insetTop,
          w - insetRight,
          h - insetBottom);
    }
  }

  void setBackgroundTint(ColorStateList tint) {
    // A reference comparison, so an equal but distinct list is still applied.
    if (this.backgroundTint != tint) {
      this.backgroundTint = tint;
      if (SDK_LOLLIPOP_OR_LATER) {
        updateRippleTint();
      } else if (defaultDrawable != null) {
        DrawableCompat.setTintList(defaultDrawable, this.backgroundTint);
      }
    }
  }

  public void loadFromAttributes(TypedArray attributes) {
    insetLeft = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetLeft, 0);
    insetRight = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetRight, 0);
    insetTop = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetTop, 0);
    insetBottom = attributes.getDimensionPixelOffset(R.styleable.MaterialButton_android_insetBottom, 0);
    cornerRadius = attributes.getDimensionPixelSize(R.styleable.MaterialButton_cornerRadius, 0);
    strokeWidth = attributes.getDimensionPixelSize(R.styleable.MaterialButton_strokeWidth, 0);
    // Passes -1 when the attribute is absent, with SRC_IN as the default mode.
    tintMode =
        android.support.design.internal.ViewUtils.parseTintMode(
            attributes.getInt(R.styleable.MaterialButton_backgroundTintMode, -1),
            PorterDuff.Mode.SRC_IN);
    backgroundTint =
        MaterialResources.getColorStateList(
            button.getContext(),
            attributes,
            R.styleable.MaterialButton_backgroundTint);
    strokeColor =
        MaterialResources.getColorStateList(
            button.getContext(),
            attributes,
            R.styleable.MaterialButton_strokeColor);
    rippleColor =
        MaterialResources.getColorStateList(
            button.getContext(),
            attributes,
            R.styleable.MaterialButton_rippleColor);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(strokeWidth);
    // Uses the color for the button's current drawable state, or 0 (transparent) when there is no
    // stroke color.
    strokePaint.setColor(strokeColor != null ? strokeColor.getColorForState(button.getDrawableState(), 0) : 0);
    // Padding is saved before the background is set and then re-applied with the insets added; for
    // example, paddingTop 12 and insetTop 6 give 18.
    int paddingStart = ViewCompat.getPaddingStart(button);
    int paddingTop = button.getPaddingTop();
    int paddingEnd = ViewCompat.getPaddingEnd(button);
    int paddingBottom = button.getPaddingBottom();
    button.setInternalBackground(
        SDK_LOLLIPOP_OR_LATER
            ? createRippleBackground()
            : createDefaultBackground());
    ViewCompat.setPaddingRelative(button,
        paddingStart + insetLeft,
        paddingTop + insetTop,
        paddingEnd + insetRight,
        paddingBottom + insetBottom);
  }

  void drawStroke(Canvas c) {
    // Draws nothing without a canvas, a stroke color or a positive width.
    if (c != null && strokeColor != null && strokeWidth > 0) {
      strokeBounds.set(button.getBackground().getBounds());
      // Moves each edge in by half the stroke so the line stays inside. For example, strokeWidth
      // 4, bounds 0..200 × 0..48 and insets 0,6,0,6 give (2, 8, 198, 40), and cornerRadius 8
      // becomes lineRadius 6.
      strokeRect.set(
          strokeBounds.left + (strokeWidth / 2f) + insetLeft,
          strokeBounds.top + (strokeWidth / 2f) + insetTop,
          strokeBounds.right - (strokeWidth / 2f) - insetRight,
          strokeBounds.bottom - (strokeWidth / 2f) - insetBottom);
      float lineRadius = cornerRadius - (strokeWidth / 2f);
      c.drawRoundRect(
          strokeRect,
          lineRadius,
          lineRadius,
          strokePaint);
    }
  }

  void setBackgroundTintMode(PorterDuff.Mode tintMode) {
    if (this.tintMode != tintMode) {
      this.tintMode = tintMode;
      if (SDK_LOLLIPOP_OR_LATER) {
        updateRippleTint();
      } else if (defaultDrawable != null && this.tintMode != null) {
        DrawableCompat.setTintMode(defaultDrawable, this.tintMode);
      }
    }
  }

  void setStrokeWidth(int width) {
    if (strokeWidth != width) {
      strokeWidth = width;
      // The paint is updated before the rebuild, so drawStroke uses the new width either way.
      strokePaint.setStrokeWidth(width);
      updateBackground();
    }
  }

  void setRippleColor(ColorStateList rippleColor) {
    if (this.rippleColor != rippleColor) {
      this.rippleColor = rippleColor;
      // The ripple color is only set directly when the current background really is a
      // RippleDrawable.
      if (SDK_LOLLIPOP_OR_LATER && button.getBackground() instanceof RippleDrawable) {
        ((RippleDrawable) button.getBackground()).setColor(rippleColor);
      } else if (!SDK_LOLLIPOP_OR_LATER && pressedDrawable != null) {
        DrawableCompat.setTintList(pressedDrawable, rippleColor);
      }
    }
  }

  boolean isBackgroundTintApplied() {
    return backgroundTintApplied;
  }

  ColorStateList getBackgroundTint() {
    return backgroundTint;
  }

  void setCornerRadius(int radius) {
    if (cornerRadius != radius) {
      cornerRadius = radius;
      // All three ripple shapes must exist, or the radius is only stored.
      if (SDK_LOLLIPOP_OR_LATER && rippleShape != null && rippleStrokeShape != null && rippleMaskShape != null) {
        // On API 21 the layers of the current background are updated as well.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
          getRippleFillLayer().setCornerRadius(radius + 0.00001f);
          getRippleStrokeLayer().setCornerRadius(radius + 0.00001f);
        }
        // The fields keep the new radius, so later rebuilds through updateBackground use it too.
        rippleShape.setCornerRadius(radius + 0.00001f);
        rippleStrokeShape.setCornerRadius(radius + 0.00001f);
        rippleMaskShape.setCornerRadius(radius + 0.00001f);
      } else if (!SDK_LOLLIPOP_OR_LATER && defaultShape != null && pressedShape != null) {
        defaultShape.setCornerRadius(radius + 0.00001f);
        pressedShape.setCornerRadius(radius + 0.00001f);
        button.invalidate();
      }
    }
  }

  void setStrokeColor(ColorStateList strokeColor) {
    if (this.strokeColor != strokeColor) {
      this.strokeColor = strokeColor;
      // The paint color follows the same null-to-0 rule as in loadFromAttributes before the
      // background is rebuilt.
      strokePaint.setColor(strokeColor != null ? strokeColor.getColorForState(button.getDrawableState(), 0) : 0);
      updateBackground();
    }
  }

  PorterDuff.Mode getBackgroundTintMode() {
    return tintMode;
  }

  ColorStateList getRippleColor() {
    return rippleColor;
  }

  ColorStateList getStrokeColor() {
    return strokeColor;
  }

  int getStrokeWidth() {
    return strokeWidth;
  }

  int getCornerRadius() {
    return cornerRadius;
  }
}
