/*
 * Shows a photo cropped to fill the view and draws a circle, optionally covered by a state
 * drawable, over each interest point held by a PointOfInformationAdapter, then reacts to touches
 * on them. Points become PointShape entries keyed by point id whenever the adapter changes, the
 * drawables change or a loaded photo has been measured. onDraw paints them only once the displayed
 * image has loaded. Touch down marks a point pressed and up or cancel clears it. A single tap
 * toggles the activated point and tells every registered ImageViewListener, while
 * onPointOfInformationSelected changes the highlight without notifying anyone.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.renderscript.Float2;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.geometry.CameraSetup;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 *
 * Images handler that manages the disposition of interest points over it.
 * Also includes a listener mechanism to notify when an interest point has been activated/touched.
 * Allows to have a different custom drawable for each possible state, shared by all interest
 * points.
 *
 * To use multiple drawables, *must* use static drawables (Not backed by a stateList).
 *
 */
public class InteractiveImageView extends TalrerelImageView
    implements PointOfInformationListener {
  /* ---------------
   * STATIC VALUES
   * --------------- */

  private static final com.bumptech.glide.request.RequestOptions placeholderOptions =
      new com.bumptech.glide.request.RequestOptions().sizeMultiplier(0.75f).error(R.drawable.placeholder_photo_error);

  /**
   * Transformations are disabled so the drawable handed to the measuring target in loadImages is
   * not cropped or fitted before its intrinsic size is read.
   */
  private static final com.bumptech.glide.request.RequestOptions imageOptions =
      new com.bumptech.glide.request.RequestOptions()
          .dontTransform();

  /* ---------------
   * CONSTANTS
   * --------------- */

  enum ImageState {
    /**
     * Ordinals 0 to 2 index both the drawables and paints arrays, so the order and count of these
     * constants must match their length of three.
     */
    NORMAL,
    PRESSED,
    ACTIVATED
  }

  /**
   * INIT means no size and no photo, PENDING a photo waiting for a size, SIZED a size with nothing
   * displayed, including after a failed load, LOADING a request started by setPhoto, and LOADED a
   * displayed image; only LOADED lets onDraw paint points.
   */
  enum LoadState {
    INIT,
    SIZED,
    LOADING,
    PENDING,
    LOADED
  }

  /* ---------------
   * ADAPTERS
   * --------------- */

  public static final class PointOfInformationAdapter extends DataSetObservable {
    /**
     * Keyed by getId(), so a later point with the same id replaces the earlier one.
     */
    private final Map<Integer, PhotoPointOfInformation> points = new HashMap<>();
    /**
     * -1 means nothing pressed; touch down on a hit area sets it and up or cancel resets it.
     */
    private int pressedId = -1;
    /**
     * -1 means nothing activated; taps and onPointOfInformationSelected only set it to an id that
     * is present in points.
     */
    private int activatedId = -1;

    public final void addPoints(final Collection<PhotoPointOfInformation> points) {
      for (final PhotoPointOfInformation point : points) {
        this.points.put(point.getId(), point);
      }
      // Called once after all puts, so each registered view rebuilds its shapes once per call.
      notifyChanged();
    }
  }

  /* ---------------
   * PRIVATE FIELDS
   * --------------- */

  private Photo photo;
  /**
   * Null until setAdapter; tap handling, touch marking and drawing do nothing for points while it
   * is null.
   */
  private PointOfInformationAdapter adapter;
  private final Drawable[] drawables = new Drawable[3];
  private final Paint[] paints = new Paint[3];
  /**
   * Registered in setAdapter; every notifyChanged rebuilds all shapes from the adapter's current
   * points.
   */
  private final DataSetObserver dataObserver =
      new DataSetObserver() {
        @Override
        public final void onChanged() {
          super.onChanged();
          rebuildShapes();
        }
      };
  /**
   * Shape geometry in view pixels, keyed by point id; cleared when a photo is set or a load
   * starts.
   */
  private final Map<Integer, PointShape> shapes = new HashMap<>();
  /**
   * Intrinsic size of the measured image; imageOffset is the cropped margin in image pixels and
   * scale converts image pixels to view pixels, staying 1 until the first image is measured.
   */
  private final CameraSetup imageSize = new CameraSetup(0, 0);
  private final CameraSetup imageOffset = new CameraSetup(0, 0);
  private float scale = 1;

  /**
   * A set, so registering the same listener twice has no effect and notification order is
   * unspecified.
   */
  private final Set<ImageViewListener> listeners = new HashSet<>();
  private GestureDetectorCompat gestureDetector;

  private LoadState loadState;
  /**
   * Incremented by each loadImages call; the measuring callback compares it with its captured
   * value so only the newest request updates geometry.
   */
  private int measureGeneration;

  public InteractiveImageView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setClickable(true);
    // CENTER_CROP is the scaling that the scale and offset math in loadImages reproduces.
    setScaleType(ImageView.ScaleType.CENTER_CROP);
    gestureDetector =
        new GestureDetectorCompat(
            getContext(),
            new GestureDetector.SimpleOnGestureListener() {
              @Override
              public final boolean onDown(final MotionEvent event) {
                // Necessary to enable single tap gesture
                return true;
              }

              @Override
              public final boolean onSingleTapUp(final MotionEvent event) {
                final float x = event.getX();
                final float y = event.getY();
                if (adapter != null) {
                  for (final Map.Entry<Integer, PointShape> point : shapes.entrySet()) {
                    // Entries are tested in HashMap order, which is unspecified, so where hit
                    // areas overlap either point may be taken; touch coordinates are truncated to
                    // int.
                    if (point
                        .getValue()
                        .hitArea
                        .contains((int) x, (int) y
                        )) {
                      // Tapping the point that is already activated deselects it, and listeners
                      // receive an absent point.
                      if (adapter.activatedId == point.getKey().intValue()) {
                        adapter.activatedId = -1;
                        for (final ImageViewListener listener : listeners) {
                          listener.onSelectionChanged(
                              Optional.of(InteractiveImageView.this), Optional.absent());
                        }
                      } else {
                        final int id = point.getKey().intValue();
                        if (adapter.points.containsKey(id)) {
                          adapter.activatedId = id;
                        } else {
                          // A shape with no matching point clears the activation; listeners
                          // then receive an absent point.
                          adapter.activatedId = -1;
                        }
                        for (final ImageViewListener listener : listeners) {
                          listener.onSelectionChanged(
                              Optional.of(InteractiveImageView.this),
                              Optional.fromNullable(adapter.points.get(id))
                          );
                        }
                      }
                      invalidate();
                      return true;
                    }
                  }
                  // A tap outside every hit area clears the activation and listeners receive an
                  // absent point.
                  adapter.activatedId = -1;
                  for (final ImageViewListener listener : listeners) {
                    listener.onSelectionChanged(
                        Optional.of(InteractiveImageView.this), Optional.absent());
                  }
                  return true;
                }
                // Without an adapter the tap is not consumed.
                return false;
              }
            }
        );
    // Each state gets an anti-aliased paint with its own colour resource, used for the circle
    // under the drawable.
    paints[ImageState.NORMAL.ordinal()] = new Paint();
    paints[ImageState.NORMAL.ordinal()].setColor(
        ResourcesUtils.getColorCompat(getContext(), R.color.icons_trend_poi)
    );
    paints[ImageState.NORMAL.ordinal()].setAntiAlias(true);
    paints[ImageState.PRESSED.ordinal()] = new Paint();
    paints[ImageState.PRESSED.ordinal()].setColor(
        ResourcesUtils.getColorCompat(getContext(), R.color.icons_trend_poi_pressed)
    );
    paints[ImageState.PRESSED.ordinal()].setAntiAlias(true);
    paints[ImageState.ACTIVATED.ordinal()] = new Paint();
    paints[ImageState.ACTIVATED.ordinal()].setColor(
        ResourcesUtils.getColorCompat(getContext(), R.color.icons_trend_poi_activated)
    );
    paints[ImageState.ACTIVATED.ordinal()].setAntiAlias(true);
    setBackgroundColor(ResourcesUtils.getColorCompat(getContext(), R.color.background));

    // Chooses the starting load state from the size known at construction; setPhoto and
    // onSizeChanged move it on later.
    if (getWidth() == 0 || getHeight() == 0) {
      if (photo != null) {
        loadState = LoadState.PENDING;
      } else {
        loadState = LoadState.INIT;
      }
    } else {
      loadState = LoadState.SIZED;
      if (photo != null) {
        loadImages();
      }
    }
  }

  public void setPhoto(final Photo photo) {
    this.photo = photo;
    shapes.clear();
    // Without a size the load is kept as PENDING until onSizeChanged starts it; once sized the
    // photo loads at once.
    switch (loadState) {
      case INIT:
      case PENDING:
        loadState = LoadState.PENDING;
        break;
      default:
        loadState = LoadState.LOADING;
        loadImages();
    }
  }

  public final void setDrawables(
      @Nullable final Drawable normal,
      @Nullable final Drawable pressed,
      @Nullable final Drawable activated
  ) {
    drawables[ImageState.NORMAL.ordinal()] = normal;
    drawables[ImageState.PRESSED.ordinal()] = pressed;
    drawables[ImageState.ACTIVATED.ordinal()] = activated;
    // Shapes depend on the drawables, since their intrinsic size sets the circle radius and
    // bounds.
    rebuildShapes();
  }

  public void setAdapter(final PointOfInformationAdapter adapter) {
    if (this.adapter != null) {
      this.adapter.unregisterObserver(dataObserver);
    }
    this.adapter = adapter;
    // The adapter must be non-null because it is registered straight away; the immediate
    // notifyChanged builds shapes for points it already holds.
    this.adapter.registerObserver(dataObserver);
    this.adapter.notifyChanged();
  }

  @Override
  protected void onSizeChanged(
      final int w,
      final int h,
      final int oldw,
      final int oldh
  ) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Without a photo there is nothing to load; otherwise it reloads so the crop math matches the
    // new size.
    if (photo != null) {
      loadImages();
    } else {
      loadState = LoadState.SIZED;
    }
  }

  /**
   * When registering new listeners, they will be notified to any selection change, and not only for
   * the points they were registered to.
   */
  public final void addListener(final ImageViewListener listener) {
    listeners.add(listener);
  }

  @Override
  public final void onPointOfInformationSelected(
      final Optional<PhotoPointOfInformation> poi
  ) {
    // Only an id present in the adapter activates a point; an unknown id or an absent value clears
    // the activation.
    if (adapter != null) {
      if (poi.isPresent()) {
        final int id = poi.get().getId();
        if (adapter.points.containsKey(id)) {
          adapter.activatedId = id;
        } else {
          adapter.activatedId = -1;
        }
      } else {
        adapter.activatedId = -1;
      }
    }
    invalidate();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    // Every event goes to the gesture detector first so single taps are detected whatever this
    // switch returns.
    gestureDetector.onTouchEvent(event);
    switch (event.getAction()) {
      // 0 is ACTION_DOWN; it marks the first hit point as pressed and is consumed even when
      // nothing is hit, so the following events of the gesture still arrive.
      case 0:
        final float x = event.getX();
        final float y = event.getY();
        if (adapter != null) {
          for (final Map.Entry<Integer, PointShape> point : shapes.entrySet()) {
            if (point
                .getValue()
                .hitArea
                .contains((int) x, (int) y
                )) {
              adapter.pressedId = point.getKey().intValue();
              invalidate();
              return true;
            }
          }
        }
        return true;
      // 1 and 3 are ACTION_UP and ACTION_CANCEL; loadIfSized clears the pressed point and redraws.
      case 1:
      case 3:
        return loadIfSized();
      default:
        // Other actions, such as moves, get the parent class handling.
        return super.onTouchEvent(event);
    }
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (adapter == null) {
      return;
    }
    switch (loadState) {
      case LOADED:
        for (final Map.Entry<Integer, PointShape> point : shapes.entrySet()) {
          final int id = point.getKey();
          ImageState stateToDraw;
          // Pressed takes priority, so a touched point shows as pressed even when it is also
          // activated.
          if (id == adapter.pressedId) {
            stateToDraw = ImageState.PRESSED;
          } else if (id == adapter.activatedId) {
            stateToDraw = ImageState.ACTIVATED;
          } else {
            stateToDraw = ImageState.NORMAL;
          }

          // The circle is drawn first and the state drawable on top of it within bounds; a null
          // drawable for that state leaves only the circle.
          canvas.drawPath(point.getValue().path, paints[stateToDraw.ordinal()]);
          if (drawables[stateToDraw.ordinal()] != null) {
            drawables[stateToDraw.ordinal()].setBounds(point.getValue().bounds);
            drawables[stateToDraw.ordinal()].draw(canvas);
          }
        }
        break;
    }
  }

  /*
   * ------------
   * HELPER FCTN
   * ------------
   */

  private boolean loadIfSized() {
    if (adapter != null) {
      adapter.pressedId = -1;
      invalidate();
    }
    return true;
  }

  private void rebuildShapes() {
    // Rebuilt with the current scale and offset; before the first image is measured these are 1
    // and zero, so points sit at their raw image pixel positions.
    shapes.clear();
    if (adapter != null) {
      for (final Map.Entry<Integer, PhotoPointOfInformation> point : adapter.points.entrySet()) {
        shapes.put(point.getKey(), createShape(point.getValue().getLocation()));
      }
    }

    invalidate();
  }

  private void loadImages() {
    setBackgroundColor(ResourcesUtils.getColorCompat(getContext(), R.color.background));
    shapes.clear();
    // Captured so a result from an older request, arriving after a newer call, is ignored.
    final int generation = ++measureGeneration;

    // First request only measures the image to set scale and offset; it does not display anything.
    com.bumptech.glide.Glide.with(getContext())
                           .load(FileManager.filePathOrUrl(photo.asDocument()))
                           .apply(imageOptions)
                           .into(new com.bumptech.glide.request.target.SimpleTarget() {
                             @Override
                             public final void onResourceReady(
                                 final Object resource,
                                 final com.bumptech.glide.request.transition.Transition transition
                             ) {
                               if (generation != measureGeneration) {
                                 return;
                               }
                               final Drawable image = (Drawable) resource;
                               imageSize.set(image.getIntrinsicWidth(), image.getIntrinsicHeight());
                               // Scale and offset of the image as displayed with center crop
                               final Float2 ratio = new Float2(1, 1);
                               // For a 1000x500 view and a 2000x2000 image, ratio.x is 0.5 and
                               // ratio.y is 0.25, so scale is 0.5 and the image is cropped
                               // vertically.
                               ratio.x = (float) getWidth() / imageSize.x;
                               ratio.y = (float) getHeight() / imageSize.y;
                               scale = Math.max(ratio.x, ratio.y);
                               imageOffset.set(0, 0);
                               // Continuing the example, scaledHeight is ceil(2000 * 0.25 / 0.5) =
                               // 1000 and imageOffset.y is (2000 - 1000) / 2 = 500, the rows cut
                               // off at the top.
                               if (ratio.x > ratio.y) {
                                 final int scaledHeight = (int) Math.ceil(imageSize.y * (ratio.y / ratio.x));
                                 imageOffset.y =
                                     (imageSize.y - scaledHeight) / 2;
                               } else {
                                 final int scaledWidth = (int) Math.ceil(imageSize.x * (ratio.x / ratio.y));
                                 imageOffset.x =
                                     (imageSize.x - scaledWidth) / 2;
                               }

                               rebuildShapes();
                             }
                           });

    // Second request displays the photo in this view, showing a tenth-size thumbnail first; the
    // placeholder options set a 0.75 size multiplier and an error drawable.
    com.bumptech.glide.Glide.with(getContext())
                           .load(FileManager.filePathOrUrl(photo.asDocument()))
                           .apply(placeholderOptions)
                           .thumbnail(0.1f)
                           .listener(new com.bumptech.glide.request.RequestListener() {
                             @Override
                             public final boolean onLoadFailed(
                                 final com.bumptech.glide.load.engine.GlideException e,
                                 final Object model,
                                 final com.bumptech.glide.request.target.Target target,
                                 final boolean isFirstResource
                             ) {
                               // SIZED keeps onDraw from painting points; returning false lets
                               // Glide go on to show the error drawable.
                               loadState = LoadState.SIZED;
                               setBackgroundColor(
                                   ResourcesUtils.getColorCompat(
                                       getContext(),
                                       R.color.background
                                   )
                               );
                               return false;
                             }

                             @Override
                             public final boolean onResourceReady(
                                 final Object resource,
                                 final Object model,
                                 final com.bumptech.glide.request.target.Target target,
                                 final com.bumptech.glide.load.DataSource dataSource,
                                 final boolean isFirstResource
                             ) {
                               // LOADED lets onDraw paint the points, and the background is
                               // removed while padding is kept.
                               loadState = LoadState.LOADED;
                               ViewUtils.setBackgroundKeepPadding(InteractiveImageView.this, null);
                               return false;
                             }
                           })
                           .into(InteractiveImageView.this);
  }

  private PointShape createShape(final CameraSetup location) {
    final PointShape shape = new PointShape();

    // Transform 2D location from image to current image view's scale
    final CameraSetup actual =
        new CameraSetup(
            (int) ((location.x - imageOffset.x) * scale),
            (int) ((location.y - imageOffset.y) * scale)
        );
    int w;
    int h;
    // Size comes from the first non-null drawable in NORMAL, PRESSED, ACTIVATED order, or 5x5 when
    // there is none.
    if (drawables[ImageState.NORMAL.ordinal()] != null) {
      w = drawables[ImageState.NORMAL.ordinal()].getIntrinsicWidth();
      h = drawables[ImageState.NORMAL.ordinal()].getIntrinsicHeight();
    } else if (drawables[ImageState.PRESSED.ordinal()] != null) {
      w = drawables[ImageState.PRESSED.ordinal()].getIntrinsicWidth();
      h = drawables[ImageState.PRESSED.ordinal()].getIntrinsicHeight();
    } else if (drawables[ImageState.ACTIVATED.ordinal()] != null) {
      w = drawables[ImageState.ACTIVATED.ordinal()].getIntrinsicWidth();
      h = drawables[ImageState.ACTIVATED.ordinal()].getIntrinsicHeight();
    } else {
      h = 5;
      w = 5;
    }

    // Adding circle path, drawn under the drawable
    shape.path.addCircle(
        actual.x, actual.y, Math.max(h, w) / 1.5f, Path.Direction.CW
    );
    shape.path.close();

    // Bounds of the state drawable
    shape.bounds.set(
        actual.x - w / 2,
        actual.y - h / 2,
        actual.x + w / 2,
        actual.y + h / 2
    );

    // compute hit area
    final RectF hitArea = new RectF();
    // The hit area is the circle's bounding box truncated to int, a 40x40 square for a 20 pixel
    // radius.
    shape.path.computeBounds(hitArea, false);
    shape.hitArea.set(
        (int) hitArea.left,
        (int) hitArea.top,
        (int) hitArea.right,
        (int) hitArea.bottom
    );
    return shape;
  }

  /* ---------------
   * INNER CLASSES
   * --------------- */

  static final class PointShape {
    /**
     * bounds places the state drawable, hitArea is used for touch tests and path holds the circle,
     * all in view pixels.
     */
    private final Rect bounds = new Rect();
    private final Rect hitArea = new Rect();
    private final Path path = new Path();

    private PointShape() {}
  }
}
