/*
 * Pans and pinch-zooms a picture by keeping one Matrix that onDraw installs on the canvas, while
 * subclasses supply the picture size, maximum scale, rotation and padding and receive gesture
 * callbacks. The first finger starts DRAG mode; a second finger placed more than 10 px away
 * switches to ZOOM. Every move rebuilds the matrix from the snapshot taken when the gesture began,
 * then clamps it with correctDragImage or correctZoomImage. onDragEndEvent fires whenever the
 * origin point has moved past a threshold since the last report, and again on ACTION_UP.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import galvarix.jallelia.com.secondcanvas.util.Helper;

public abstract class BaseGigapixelBoardView extends View {

  /**
   * Gesture modes stored in mode: NONE ignores moves, DRAG pans and ZOOM scales.
   */
  private static final int NONE = 0;
  private static final int DRAG = 1;
  private static final int ZOOM = 2;
  /**
   * Static, so it is shared by every instance, and each init rewrites it with 40 dp converted to
   * pixels for that view's context.
   */
  private static int DISTANCE_PX_TO_LAUNCH_DRAG_EVENT = 40;
  /**
   * The live transform that is drawn and queried. correctDragImage replaces it with a new object
   * through setMatrix, so a reference taken before a drag is not the one drawn afterwards.
   */
  private Matrix matrix = null;
  /**
   * Snapshot taken at the start of a gesture. Each move restarts from it, so a move applies the
   * total offset since the gesture began rather than adding to the previous move.
   */
  private Matrix savedMatrix = new Matrix();
  /**
   * Finger spacing when the pinch started; the zoom factor is the current spacing divided by this.
   */
  private float oldDist = 1f;
  /**
   * Raw screen position of the first finger at ACTION_DOWN, from which the drag offset is
   * measured.
   */
  private PointF start = new PointF();
  /**
   * Origin point at the last onDragEndEvent report, used to decide when the next report is due.
   */
  private PointF dragFlag = new PointF();
  /**
   * Pinch midpoint, used as the pivot for the pinch scale and for the corrective scale in
   * correctZoomImage.
   */
  private PointF mid = new PointF();
  private int mode = NONE;
  /**
   * Reused copy of matrix, so the canvas is never handed the live instance.
   */
  private Matrix mMatrixToDraw;

  boolean rotating = false;

  public abstract float getWidthPicture();

  public abstract float getHeightPicture();

  public abstract float getMaxScale();

  public abstract int getCustomPaddingRight();

  public abstract int getCustomPaddingBottom();

  public abstract int getGigapixelRotation();

  public abstract void onZoomEndEvent(float scaleFactor, PointF originPoint);

  public abstract void onDragEndEvent(float scaleFactor, PointF originPoint);

  public abstract void onTouchDownEvent();

  public abstract void onTouchUpEvent();

  public BaseGigapixelBoardView(Context context) {
    super(context);
    mMatrixToDraw = new Matrix();
    init();
  }

  public BaseGigapixelBoardView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    mMatrixToDraw = new Matrix();
    init();
  }

  public BaseGigapixelBoardView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    mMatrixToDraw = new Matrix();
    init();
  }

  public float getScaleFactor() {
    return Helper.getScaleFactor(matrix);
  }

  /**
   * Stores the reference without copying, so later touch handling mutates the caller's matrix.
   */
  public void setMatrix(Matrix matrix) {
    this.matrix = matrix;
  }

  public Matrix getCurrentMatrix() {
    return matrix;
  }

  private void init() {
    DISTANCE_PX_TO_LAUNCH_DRAG_EVENT = Helper.dpToPx(getContext(), 40);
    matrix = new Matrix();
    setMatrix(matrix);
    invalidate();
  }

  /**
   * Returns 0 with fewer than two pointers, so the callers' more-than-10 px checks reject that
   * case.
   */
  private float spacing(MotionEvent event) {
    if (event.getPointerCount() >= 2) {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return (float) Math.sqrt(x * x + y * y);
    }
    return 0;
  }

  /**
   * Needs two pointers; it is only reached after spacing has confirmed that.
   */
  private void midPoint(PointF point, MotionEvent event) {
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  private float length(PointF p1, PointF p2) {
    return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    mMatrixToDraw.set(matrix);
    Helper.getScaleFactor(mMatrixToDraw);
    // setMatrix replaces the canvas transform instead of concatenating with it.
    canvas.setMatrix(mMatrixToDraw);
  }

  // Location of the board on screen, excluding the status bar height.
  public void getBoardLocationOnScreen(int[] coords) {
    getLocationOnScreen(coords);
    coords[1] -= Helper.getStatusBarHeight(getContext());
  }

  private void setCanvasDrawingRect(float scaleFactor, Matrix matrix, Canvas canvas) {
    // First we obtain the top-left coordinates of the drawing.
    // The X and Y from an original view are normally 0, but can be different when
    // a view is located in a Layout, so we use the getLocationOnScreen() method.
    int[] coords = new int[2];
    getBoardLocationOnScreen(coords);
    // Now we convert these coordinates to the corresponding coordinates of the zoomed picture.
    float[] mappedCords = {(float) (coords[0]), (float) (coords[1])};
    mappedCords = getPointerCoords(matrix, mappedCords);
    // Now being aware of a top-left drawing corner, we will set a clipping rect for the drawing.
    // The drawing size should be increased/decreased proportionally to a zoom, so we basically use
    // the original width/height of a view divided by the scale factor/
    RectF clippingRectF = new RectF();
    clippingRectF.left = mappedCords[0];
    clippingRectF.top = mappedCords[1];
    clippingRectF.right = clippingRectF.left + getWidth() / scaleFactor;
    clippingRectF.bottom = clippingRectF.top + getHeight() / scaleFactor;
    canvas.clipRect(clippingRectF, Region.Op.REPLACE);
  }

  private float[] getPointerCoords(Matrix matrix, float[] src) {
    float[] dst = src;
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    inverse.mapPoints(dst);
    return dst;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        Log.v("MotionEvent", "ActionDown");
        savedMatrix.set(matrix);
        int[] coords = new int[2];
        getLocationOnScreen(coords);
        // Raw screen coordinates keep the drag offset independent of the view's own position on
        // screen.
        start.set(event.getRawX(), event.getRawY());
        PointF downOrigin = Helper.getOriginPoint(matrix, this);
        // Resets the report anchor to the current origin, so the threshold is measured from where
        // this gesture began.
        dragFlag.set(downOrigin.x, downOrigin.y);
        mode = DRAG;
        onTouchDownEvent();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        oldDist = spacing(event);
        // If the fingers are 10 px or less apart, mode stays DRAG and the gesture keeps panning.
        if (oldDist > 10f) {
          savedMatrix.set(matrix);
          midPoint(mid, event);
          mode = ZOOM;
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        if (mode == ZOOM) {
          onZoomEndEvent(getScaleFactor(), Helper.getOriginPoint(matrix, this));
        }
        // After one finger lifts, the remaining finger moves nothing until a new ACTION_DOWN.
        mode = NONE;
        break;
      case MotionEvent.ACTION_UP:
        // Reports the final position on every lift, including after a pinch or a plain tap.
        onDragEndEvent(getScaleFactor(), Helper.getOriginPoint(matrix, this));
        onTouchUpEvent();
        mode = NONE;
        break;
      case MotionEvent.ACTION_MOVE:
        if (mode == DRAG) {
          matrix.set(savedMatrix);
          // Applies the full offset from start to the restored snapshot, then clamps it.
          correctDragImage(event.getRawX(), event.getRawY());
          PointF originPoint = Helper.getOriginPoint(matrix, this);
          // For example, if dpToPx returns 80, a report is sent once the origin has moved 81 px
          // from dragFlag, and dragFlag then moves to the new origin.
          if (length(dragFlag, originPoint) > DISTANCE_PX_TO_LAUNCH_DRAG_EVENT) {
            dragFlag.set(originPoint.x, originPoint.y);
            onDragEndEvent(getScaleFactor(), Helper.getOriginPoint(matrix, this));
          }
        } else if (mode == ZOOM) {
          float newDist = spacing(event);
          if (newDist > 10f) {
            matrix.set(savedMatrix);
            // For example, fingers that started 200 px apart and are now 300 px apart give a scale
            // of 1.5 around mid.
            float scale = (newDist / oldDist);
            matrix.postScale(scale, scale, mid.x, mid.y);
            correctZoomImage();
            PointF originPoint = Helper.getOriginPoint(matrix, this);
            if (length(dragFlag, originPoint) > DISTANCE_PX_TO_LAUNCH_DRAG_EVENT) {
              dragFlag.set(originPoint.x, originPoint.y);
              onDragEndEvent(getScaleFactor(), Helper.getOriginPoint(matrix, this));
            }
          }
        }
        break;
    }
    invalidate();
    return true;
  }


  public void correctZoomImage() {
    correctZoomImage(matrix);
  }

  /**
   * Rescales only when both displayed dimensions are out of range together. For a rotation that is
   * not a multiple of 180, the view's width and height are swapped. The lower bound per axis is
   * the larger of the picture size and the view size; the upper bound is maxScale times the
   * picture size, raised to the lower bound if needed. Example: picture 1000x500, view 800x600,
   * max scale 4 give bounds 1000x600 to 4000x2000; at scale 0.5 (500x250) the candidate factors
   * are 2 and 2.4, and the smaller one, 2, is applied.
   */
  public void correctZoomImage(Matrix matrix) {
    float scaleFactor = Helper.getScaleFactor(matrix);
    float scaledTotalWidth = getWidthPicture() * scaleFactor;
    float scaledTotalHeight = getHeightPicture() * scaleFactor;
    int width;
    int height;
    if (getGigapixelRotation() % 180 == 0) {
      width = getWidth();
      height = getHeight();
    } else {
      width = getHeight();
      height = getWidth();
    }
    float minWidth = Math.max(getWidthPicture(), width);
    float minHeight = Math.max(getHeightPicture(), height);
    float maxWidth = Math.max(minWidth, getMaxScale() * getWidthPicture());
    float maxHeight = Math.max(minHeight, getMaxScale() * getHeightPicture());
    float correctScale = 1.0F;
    float preScale = 1.0F;
    if (scaledTotalWidth > maxWidth && scaledTotalHeight > maxHeight) {
      preScale = maxWidth / scaledTotalWidth;
      preScale = maxHeight / scaledTotalHeight < preScale ?
          maxHeight / scaledTotalHeight : preScale;
      correctScale = preScale;
      matrix.postScale(correctScale, correctScale, mid.x, mid.y);
    } else if (scaledTotalWidth < minWidth && scaledTotalHeight < minHeight) {
      preScale = minWidth / scaledTotalWidth;
      preScale = minHeight / scaledTotalHeight < preScale ?
          minHeight / scaledTotalHeight : preScale;
      correctScale = preScale;
      matrix.postScale(correctScale, correctScale, mid.x, mid.y);
    }
  }

  /**
   * Builds a provisional matrix from the current one translated by the offset since start, and
   * compares the Helper min/max coordinates before and after the move. On each axis, if the moved
   * span exceeds the picture size, the correction reverses that axis's movement; otherwise it
   * pulls a negative minimum back, or else an overshooting maximum. The provisional matrix then
   * becomes the live one.
   */
  private void correctDragImage(float newX, float newY) {
    float[] delta = {0F, 0F};
    float twPicture = getWidthPicture();
    float thPicture = getHeightPicture();
    float dx = newX - start.x;
    float dy = newY - start.y;
    float[] minReal = Helper.getMinCoordsReales(getCurrentMatrix(), this);
    Matrix provisionalMatrix = new Matrix(getCurrentMatrix());
    provisionalMatrix.postTranslate(dx, dy);
    Log.i("correctDragImage", "Desplazamiento inicial. Dx=" + dx + ",Dy=" + dy);
    float[] maxReal = Helper.getMaxCoordsReales(provisionalMatrix, this);
    float[] minMoved = Helper.getMinCoordsReales(provisionalMatrix, this);

    Log.i("correctDragImage", "Max reales. x=" + maxReal[0] + ",y=" + maxReal[1]);
    Log.i("correctDragImage", "Min reales. x=" + minMoved[0] + ",y=" + minMoved[1]);

    if (-minMoved[0] + maxReal[0] > twPicture) {
      delta[0] -= minReal[0] - minMoved[0];
    } else {
      if (minMoved[0] < 0) {
        delta[0] += minMoved[0];
        Log.i("correctDragImage", "Se limita ancho por mínimas=" + delta[0]);
      } else {
        if (maxReal[0] > twPicture) {
          delta[0] += -twPicture + maxReal[0];
          Log.i("correctDragImage", "Se limita ancho por máximas=" + delta[0]);
        }
      }
    }
    if (-minMoved[1] + maxReal[1] > thPicture) {
      delta[1] -= minReal[1] - minMoved[1];
    } else {
      if (minMoved[1] < 0) {
        delta[1] += minMoved[1];
        Log.i("correctDragImage", "Se limita alto por mínimas=" + delta[1]);
      } else {
        if (maxReal[1] > thPicture) {
          delta[1] += -thPicture + maxReal[1];
          Log.i("correctDragImage", "Se limita alto por máximas=" + delta[1]);
        }
      }
    }
    if (delta[0] != 0 || delta[1] != 0) {
      float[] deltaBefore = new float[]{0, 0};
      matrix.mapPoints(deltaBefore);
      matrix.mapPoints(delta);
      // Mapping delta and (0,0) through matrix and subtracting them keeps only the scale and
      // rotation part. For example, at scale 2 a picture-space delta of (5,0) becomes a 10 px
      // screen translation.
      provisionalMatrix.postTranslate(-deltaBefore[0] + delta[0], -deltaBefore[1] + delta[1]);
      Log.i("correctDragImage", "CORRECCIÓN X=" + (deltaBefore[0] + delta[0]) + ",Y=" + (-deltaBefore[1] + delta[1]));
    }
    // The provisional matrix becomes the live matrix as a new object rather than being copied into
    // the old one.
    setMatrix(provisionalMatrix);
  }

  /**
   * Method to determinate if all picture is visible in view.
   *
   * @return array of booleans, the first one is for horizontal visibility, the second one is for vertical visibility.
   */
  public boolean[] isPictureFullVisible() {
    boolean[] isPictureFullVisible = new boolean[]{false, false};
    float scaleFactor = Helper.getScaleFactor(matrix);
    // Right padding is added before rounding. For example, width 1000 at scale 0.5 plus padding 20
    // gives 520, which counts as fully visible in an 800 px wide view.
    float scaledTotalWidth = Math.round(getWidthPicture() * scaleFactor + getCustomPaddingRight());
    float scaledTotalHeight = Math.round(getHeightPicture() * scaleFactor + getCustomPaddingBottom());
    int width;
    int height;
    if (getGigapixelRotation() % 180 == 0) {
      width = getWidth();
      height = getHeight();
    } else {
      width = getHeight();
      height = getWidth();
    }
    if (scaledTotalWidth <= width) {
      isPictureFullVisible[0] = true;
    }
    if (scaledTotalHeight <= height) {
      isPictureFullVisible[1] = true;
    }
    return isPictureFullVisible;
  }

}
