/*
 * Draws whatever a pluggable Painter produces, using one shared Paint whose color an endless
 * animator fades between the color read from attributes (black by default) and transparent white.
 * Each animation frame invalidates the view, so onDraw repaints with the current color. The
 * painter gets configurePaint once when set, resize on every size change, and paint on every draw.
 * The nested painters build their paths only in resize, so they draw nothing until a size change
 * has happened. In the layout preview a fixed four-corner painter with a static color is
 * installed.
 */
package com.talrerel.osmose.android.util.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.android.AppStyleables;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.core.app.modules.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A view with borders that show up with an animation.
 */
public class TalrerelAnimatedView extends View {
  /**
   * Shared by every painter: the animator rewrites its color each frame, and configurePaint may
   * change its style or effects.
   */
  private Paint paint;
  /**
   * Null until setPainter is called; onSizeChanged and onDraw do nothing while it is null.
   */
  private Painter painter;
  private ObjectAnimator colorAnimator;

  /**
   * Interface to define a path-drawer.
   */
  public interface Painter {
    /**
     * Repaint this view.
     */
    void paint(final Canvas canvas, final Paint paint);

    /**
     * Configure paint for Drawing.
     */
    void configurePaint(final Paint paint);

    /**
     * Resize method. Have to make a new call to this method if view size change.
     */
    void resize(final int w, final int h);
  }

  public TalrerelAnimatedView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Stays black when there are no attributes or when the list at index 8 is absent.
    int color = Color.BLACK;

    if (null != attrs) {
      TypedArray typedArray =
          getContext().obtainStyledAttributes(attrs, AppStyleables.Styleables.View);

      // Only the default color of this list is used, so colors for specific states are ignored.
      final ColorStateList colorStateList = typedArray.getColorStateList(8);
      if (null != colorStateList) {
        color = colorStateList.getDefaultColor();
      }

      // The TypedArray must not be read after recycle, so the color is copied out first.
      typedArray.recycle();
    }

    // A plain View skips onDraw unless this flag is cleared, and the painter would never run.
    setWillNotDraw(false);

    paint = new Paint();
    paint.setDither(true);
    // Placeholder only, because the animator sets the color from its first frame.
    paint.setColor(Color.WHITE);
    if (!isInEditMode()) {
      // Rounds path corners with a radius of 1 dp; a painter's configurePaint may replace this
      // effect, as the dashed painter does.
      paint.setPathEffect(new CornerPathEffect(ResourcesUtils.dpToPx(getContext(), 1)));
    }
    paint.setAntiAlias(true);

    // Fades between the configured color and transparent white
    final ObjectAnimator objectAnimator =
        ObjectAnimator.ofObject(
            paint, "color", new ArgbEvaluator(), color, 0x00FFFFFF);
    // The animator only mutates the Paint; without this listener nothing would be redrawn.
    objectAnimator.addUpdateListener(this::onAnimatorUpdate);
    // With infinite repeats in REVERSE mode, each cycle is one second fading out and one second
    // fading back in.
    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
    objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
    objectAnimator.setDuration(1000).start();
    colorAnimator = objectAnimator;

    // In the preview the paint gets the configured color directly, and brackets a quarter of the
    // width long and 6 px thick are drawn in the corners.
    if (isInEditMode()) {
      paint.setColor(color);
      setPainter(
          new Painter() {

            private final List<Path> paths = new ArrayList<>(4);

            @Override
            public void resize(int w, int h) {
              // For example, w = 200 gives arms of 50 px, so the top-left shape runs from (50,0)
              // to (0,0) to (0,50), then back in along x = 6 and y = 6.
              int cornerArm = w / 4;
              Path path = new Path();
              path.moveTo(cornerArm, 0);
              path.lineTo(0, 0);
              path.lineTo(0, cornerArm);
              path.lineTo(6, cornerArm);
              path.lineTo(6, 6);
              path.lineTo(cornerArm, 6);
              path.close();
              paths.add(path);

              path = new Path();
              path.moveTo(w - cornerArm, 0);
              path.lineTo(w, 0);
              path.lineTo(w, cornerArm);
              path.lineTo(w - 6, cornerArm);
              path.lineTo(w - 6, 6);
              path.lineTo(w - cornerArm, 6);
              path.close();
              paths.add(path);

              path = new Path();
              path.moveTo(w, h - cornerArm);
              path.lineTo(w, h);
              path.lineTo(w - cornerArm, h);
              path.lineTo(w - cornerArm, h - 6);
              path.lineTo(w - 6, h - 6);
              path.lineTo(w - 6, h - cornerArm);
              path.close();
              paths.add(path);

              path = new Path();
              path.moveTo(cornerArm, h);
              path.lineTo(0, h);
              path.lineTo(0, h - cornerArm);
              path.lineTo(6, h - cornerArm);
              path.lineTo(6, h - 6);
              path.lineTo(cornerArm, h - 6);
              path.close();
              paths.add(path);
            }

            @Override
            public void paint(Canvas canvas, Paint borderPaint) {
              for (final Path path : paths) {
                canvas.drawPath(path, borderPaint);
              }
            }

            @Override
            public void configurePaint(Paint paint) {
              // pass through
            }
          });
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The constructor already started the animator, so this only restarts it after a detach has
    // cancelled it.
    if (!colorAnimator.isStarted()) {
      colorAnimator.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancelling stops the update callbacks, so invalidate is no longer requested for a detached
    // view.
    colorAnimator.cancel();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Scales the camera distance with height (h = 100 gives 1000), which sets the perspective used
    // by rotationX and rotationY.
    setCameraDistance(h * 10);

    final Painter painter = this.painter;
    if (null != painter) {
      // A painter set after layout gets no resize until the next size change.
      painter.resize(w, h);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final Painter painter = this.painter;
    if (null != painter) {
      painter.paint(canvas, paint);
    }
  }

  public void setPainter(final Painter painter) {
    this.painter = painter;
    // Changes made here stay on the shared Paint after the painter is replaced, because nothing
    // resets the Paint.
    if (null != painter) {
      painter.configurePaint(paint);
    }
  }

  private void onAnimatorUpdate(ValueAnimator animation) {
    invalidate();
  }

  /**
   * Draws four closed L-shaped brackets, one per corner. The four paths are created once and reset
   * on each resize, so repeated resizes replace the shapes instead of adding to them. For example,
   * with arm 40, thickness 4 and w = 300, the top-right bracket goes (260,0), (300,0), (300,40),
   * (296,40), (296,4), (260,4).
   */
  public static final class CornerBracketPainter implements Painter {
    private final List<Path> paths = new ArrayList<>(4);
    private final float cornerArmSize;
    private final float thickness;

    public CornerBracketPainter(final int cornerArmSize, final int thickness) {
      this.cornerArmSize = cornerArmSize;
      this.thickness = thickness;

      paths.add(new Path());
      paths.add(new Path());
      paths.add(new Path());
      paths.add(new Path());
    }

    @Override
    public void resize(int w, int h) {
      Path path = this.paths.get(0);
      path.reset();
      path.moveTo(cornerArmSize, 0);
      path.lineTo(0, 0);
      path.lineTo(0, cornerArmSize);
      path.lineTo(thickness,  cornerArmSize);
      path.lineTo(thickness,  thickness);
      path.lineTo(cornerArmSize, thickness);
      path.close();

      path = this.paths.get(1);
      path.reset();
      path.moveTo(w - cornerArmSize, 0);
      path.lineTo(w, 0);
      path.lineTo(w, cornerArmSize);
      path.lineTo(w - thickness, cornerArmSize);
      path.lineTo(w - thickness, thickness);
      path.lineTo(w - cornerArmSize, thickness);
      path.close();

      path = this.paths.get(2);
      path.reset();
      path.moveTo(w, h - cornerArmSize);
      path.lineTo(w, h);
      path.lineTo(w - cornerArmSize, h);
      path.lineTo(w - cornerArmSize, h - thickness);
      path.lineTo(w - thickness, h - thickness);
      path.lineTo(w - thickness, h - cornerArmSize);
      path.close();

      path = this.paths.get(3);
      path.reset();
      path.moveTo(cornerArmSize, h);
      path.lineTo(0, h);
      path.lineTo(0, h - cornerArmSize);
      path.lineTo(thickness, h - cornerArmSize);
      path.lineTo(thickness, h - thickness);
      path.lineTo(cornerArmSize, h - thickness);
      path.close();
    }

    @Override
    public void paint(Canvas canvas, Paint borderPaint) {
      for (final Path path : paths) {
        canvas.drawPath(path, borderPaint);
      }
    }

    @Override
    public void configurePaint(Paint paint) {
      // pass through
    }
  }

  /**
   * Draws a downward arrow: a shaft of the given thickness from the top edge to mid-height, then a
   * head from mid-height to the bottom edge. For example, w = 100, h = 200 and thickness 10 give a
   * shaft spanning x 45..55 over y 0..100, and a head whose base spans x 30..70 with its tip at
   * (50,200).
   */
  public static final class ArrowPainter implements Painter {

    private final float thickness;
    private final Path path = new Path();
    /**
     * Always 0 here, so the rotation matrix applied in resize is the identity.
     */
    private final int arrowRotationDegree;

    public ArrowPainter(final int thickness) {
      this.thickness = thickness;
      this.arrowRotationDegree = 0;
    }

    @Override
    public void resize(int w, int h) {
      final float halfH = h / 2f;
      final float halfW = w / 2f;
      final float halfThickness = thickness / 2f;
      // The head is capped at half the width so it never exceeds the view; with w = 30 and
      // thickness 10 it is 15, not 20.
      final float arrowThickness = Math.min(halfW, thickness * 2);

      path.reset();
      path.moveTo(halfW - halfThickness, 0);
      path.lineTo(halfW - halfThickness, halfH);
      path.lineTo(halfW - arrowThickness, halfH);
      path.lineTo(halfW, h);
      path.lineTo(halfW + arrowThickness, halfH);
      path.lineTo(halfW + halfThickness, halfH);
      path.lineTo(halfW + halfThickness, 0);
      path.close();

      final Matrix matrix = new Matrix();
      matrix.postRotate(arrowRotationDegree, w / 2, h / 2);
      path.transform(matrix);
    }

    @Override
    public void paint(Canvas canvas, Paint borderPaint) {
      canvas.drawPath(path, borderPaint);
    }

    @Override
    public void configurePaint(Paint paint) {
      // pass through
    }
  }

  /**
   * Outlines a rectangle with the aspect ratio of the virtual window size, fitted to the width
   * unless that would overflow the height. The rectangle is centered horizontally and sits on the
   * bottom edge. For example, with a virtual size of 1920x1080, w = 1000 and h = 400, the fitted
   * height 562 exceeds 400. The rectangle then becomes 711x400 with sides = 144 and bottom = 0.
   */
  public static final class DashedStrokePainter implements Painter {

    private final float pathWidth;
    private final Path path = new Path();

    public DashedStrokePainter(final int pathWidth) {
      this.pathWidth = pathWidth;
    }

    @Override
    public void resize(int w, int h) {
      final Vector2 virtualWindowSize = ServiceLocator.getInstance().getVirtualWindowSize();
      int realWidth = w;
      int realHeight = (int) (virtualWindowSize.y * w / virtualWindowSize.x);
      if (realHeight > h) {
        realHeight = h;
        // Rescales the width from the clamped height so the ratio stays that of the virtual window
        // size.
        realWidth = (int) (virtualWindowSize.x * h / virtualWindowSize.y);
      }

      // Top edge of the rectangle, measured from the top, so the outline is anchored to the bottom
      // of the view.
      final int bottom = h - realHeight;
      final int sides = (w - realWidth) / 2;

      path.reset();
      path.moveTo(sides, h);
      path.lineTo(w - sides, h);
      path.lineTo(w - sides, bottom);
      path.lineTo(sides, bottom);
      path.close();
    }

    @Override
    public void paint(Canvas canvas, Paint borderPaint) {
      canvas.drawPath(path, borderPaint);
    }

    @Override
    public void configurePaint(Paint paint) {
      // Only the outline is stroked, in 20 px dashes with 20 px gaps; this dash effect replaces
      // the corner-rounding effect set by the view's constructor.
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(pathWidth);
      paint.setPathEffect(new DashPathEffect(new float[] {20, 20}, 0));
    }
  }
}
