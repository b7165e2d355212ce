/*
 * Pans and pinch-zooms the image of a MATRIX-scaled ImageView by editing its own matrix during
 * touch events and pushing it through setImageMatrix after each one. The gesture scheme matches
 * the gigapixel board: the first finger starts DRAG, a second finger more than 10 px away starts
 * ZOOM, and each move restarts from savedMatrix before clamping. Drag clamping works in view
 * pixels from the picture's origin point. No rotation is handled, and no callback fires on
 * ACTION_UP.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import galvarix.jallelia.com.secondcanvas.util.Helper;

abstract class BaseImageViewBoardView extends ImageView {

  private static final int NONE = 0;
  private static final int DRAG = 1;
  private static final int ZOOM = 2;
  private static final String TAG = "galvarix." +
      "jallelia.com.secondcanvas.controls.BaseImageViewBoardView";
  /**
   * Never assigned here, so it stays 0 and any change in the origin point triggers onDragEndEvent.
   */
  private static int DISTANCE_PX_TO_LAUNCH_DRAG_EVENT;

  /**
   * Origin at the last drag report; it is updated only when a report fires.
   */
  private PointF dragFlag = new PointF();
  private Matrix matrix = null;
  private Matrix savedMatrix = new Matrix();
  private float oldDist = 1f;
  private PointF start = new PointF();
  private PointF mid = new PointF();
  private int mode = NONE;



  public abstract float getWidthPicture();

  public abstract float getHeightPicture();

  public abstract float getMaxScale();

  public abstract void onZoomEndEvent(float scaleFactor, PointF originPoint);

  public abstract void onDragEndEvent(float scaleFactor, PointF normalOriginPoint);

  public abstract void onTouchDownEvent();

  public BaseImageViewBoardView(Context context) {
    super(context);
    init();
  }

  public BaseImageViewBoardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BaseImageViewBoardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override
  public void setImageMatrix(Matrix matrix) {
    if (matrix != null && this.matrix != null) {
      this.matrix.set(matrix);
      super.setImageMatrix(this.matrix);
    }
  }

  private void init() {
    // MATRIX scale type makes the ImageView apply the image matrix instead of its own fitting.
    setScaleType(ScaleType.MATRIX);
    matrix = new Matrix();
    setImageMatrix(matrix);
  }

  /**
   * Reads pointers 0 and 1 unchecked; it is only called on a second pointer down or during ZOOM
   * moves.
   */
  private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  private void midPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        savedMatrix.set(matrix);
        start.set(event.getRawX(), event.getRawY());
        mode = DRAG;
        onTouchDownEvent();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        oldDist = spacing(event);
        if (oldDist > 10f) {
          savedMatrix.set(matrix);
          midPoint(mid, event);
          mode = ZOOM;
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        if (mode == ZOOM) {
          onZoomEndEvent(getScaleFactor(), getOriginPoint());
        }
        mode = NONE;
        break;
      case MotionEvent.ACTION_UP:
        // Ends the gesture without any callback.
        mode = NONE;
        break;
      case MotionEvent.ACTION_MOVE:
        if (mode == DRAG) {
          // Translation
          matrix.set(savedMatrix);
          correctDragImage(event.getRawX(), event.getRawY());
          PointF originPoint = getOriginPoint();
          if (length(dragFlag, originPoint) > DISTANCE_PX_TO_LAUNCH_DRAG_EVENT) {
            dragFlag.set(originPoint.x, originPoint.y);
            onDragEndEvent(getScaleFactor(), getOriginPoint());
          }
        } else if (mode == ZOOM) {
          float newDist = spacing(event);
          if (newDist > 10f) {
            matrix.set(savedMatrix);
            float scale = (newDist / oldDist);
            matrix.postScale(scale, scale, mid.x, mid.y);
            correctZoomImage();
            PointF originPoint = getOriginPoint();
            if (length(dragFlag, originPoint) > DISTANCE_PX_TO_LAUNCH_DRAG_EVENT) {
              dragFlag.set(originPoint.x, originPoint.y);
              onDragEndEvent(getScaleFactor(), getOriginPoint());
            }
          }
        }
        break;
    }
    // Perform the transformation
    setImageMatrix(matrix);
    return true;
  }


  /**
   * Rescales only when both dimensions are out of range. The lower bound per axis is the smaller
   * of the picture size and the view size; the upper bound is maxScale times the picture size.
   * Example: picture 2000x1000, view 1000x800, max 3 give bounds 1000x800 to 6000x3000; at scale
   * 0.3 (600x300) the factors are 1.67 and 2.67, so 1.67 is applied.
   */
  public void correctZoomImage() {
    float scaleFactor = getScaleFactor();
    float scaledTotalWidth = getWidthPicture() * scaleFactor;
    float scaledTotalHeight = getHeightPicture() * scaleFactor;
    float scaledDestViewWidth = Math.min(getWidthPicture(), getWidth());
    float scaledDestViewHeight = Math.min(getHeightPicture(), getHeight());
    float maxWidth = getWidthPicture() * getMaxScale();
    float maxHeight = getHeightPicture() * getMaxScale();
    float correctScale = 1.0F;
    float preScale = 1.0F;
    if (scaledTotalWidth > maxWidth && scaledTotalHeight > maxHeight) {
      preScale = maxWidth / scaledTotalWidth;
      preScale = maxHeight / scaledTotalHeight < preScale ? maxHeight / scaledTotalHeight : preScale;
      correctScale = preScale;
      matrix.postScale(correctScale, correctScale, mid.x, mid.y);
    } else if (scaledTotalWidth < scaledDestViewWidth && scaledTotalHeight < scaledDestViewHeight) {
      preScale = scaledDestViewWidth / scaledTotalWidth;
      preScale = scaledDestViewHeight / scaledTotalHeight < preScale ? scaledDestViewHeight / scaledTotalHeight : preScale;
      correctScale = preScale;
      matrix.postScale(correctScale, correctScale, mid.x, mid.y);
    }
  }

  /**
   * Runs after matrix has been reset to savedMatrix, so the origin and scale read here are the
   * gesture-start values, and the offset is the total since start.
   */
  public void correctDragImage(float newX, float newY) {
    PointF originPoint = getOriginPoint();
    float scaleFactor = getScaleFactor();
    float scaledTotalWidth = getWidthPicture() * scaleFactor;
    float scaledTotalHeight = getHeightPicture() * scaleFactor;
    float dx = 0F, dy = 0F;
    dx = newX - start.x;
    dy = newY - start.y;

    correctDragIncrement(originPoint, dx, dy, scaledTotalWidth, scaledTotalHeight);
  }


  /**
   * Per axis: if the scaled picture fits in the view, movement is cancelled. Otherwise, the far
   * edge is kept from entering the view, then the near edge is kept at 0 or below; the second
   * check wins. Example: view 1000, scaled width 1500, origin x -400, dx -200 gives a right edge
   * at 900, so dx becomes -100 and the right edge lands exactly at 1000.
   */
  private boolean correctDragIncrement(PointF originPoint, float dx, float dy, float scaledTotalWidth, float scaledTotalHeight) {
    boolean correct = false;
    if (scaledTotalWidth <= getWidth()) {
      dx = 0;
      correct = true;
    } else {
      //Vamos a comprobar la imagen no sale hacia la izquierda
      if ((originPoint.x + dx + scaledTotalWidth) < getWidth()) {
        dx = getWidth() - originPoint.x - scaledTotalWidth;
        correct = true;
      }
      if ((originPoint.x + dx) > 0) {
        dx = -originPoint.x;
        correct = true;
      }
    }
    if (scaledTotalHeight <= getHeight()) {
      dy = 0;
      correct = true;
    } else {
      if ((originPoint.y + dy + scaledTotalHeight) < getHeight()) {
        dy = getHeight() - scaledTotalHeight - originPoint.y;
        correct = true;
      }
      if ((originPoint.y + dy) > 0) {
        dy = -originPoint.y;
        correct = true;
      }
    }
    matrix.postTranslate(dx, dy);
    return correct;
  }

  public float getScaleFactor() {
    return Helper.getScaleFactor(matrix);
  }

  public PointF getOriginPoint() {
    return Helper.getOriginPoint(matrix, this);
  }

  private float length(PointF p1, PointF p2) {
    return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
  }

  /**
   * Fits the picture to the view. If either dimension exceeds the view, it scales down by the
   * smaller ratio; otherwise, if either dimension is below the smaller of the picture and view
   * sizes, it scales up. The pivot is mid, which is (0,0) until a pinch sets it, and the live
   * matrix itself is returned. Example: picture 2000x1000 at scale 1 in a 1000x800 view has ratios
   * 0.5 and 0.8, so 0.5 is applied.
   */
  public Matrix initZoomImage() {
    float scaleFactor = getScaleFactor();
    float scaledTotalWidth = getWidthPicture() * scaleFactor;
    float scaledTotalHeight = getHeightPicture() * scaleFactor;
    float scaledDestViewWidth = Math.min(getWidthPicture(), getWidth());
    float scaledDestViewHeight = Math.min(getHeightPicture(), getHeight());
    float correctScale = 1.0F;
    float preScale = 1.0F;
    float viewWidth = getWidth();
    float viewHeight = getHeight();
    if (scaledTotalWidth > viewWidth || scaledTotalHeight > viewHeight) {
      preScale = viewWidth / scaledTotalWidth;
      preScale = viewHeight / scaledTotalHeight < preScale ? viewHeight / scaledTotalHeight : preScale;
      correctScale = preScale;
      matrix.postScale(correctScale, correctScale, mid.x, mid.y);
    } else if (scaledTotalWidth < scaledDestViewWidth || scaledTotalHeight < scaledDestViewHeight) {
      preScale = scaledDestViewWidth / scaledTotalWidth;
      preScale = scaledDestViewHeight / scaledTotalHeight < preScale ? scaledDestViewHeight / scaledTotalHeight : preScale;
      correctScale = preScale;
      matrix.postScale(correctScale, correctScale, mid.x, mid.y);
    }
    return matrix;
  }


}
