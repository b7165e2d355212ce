package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicBoolean;

import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.interfaces.IImageBoard;
import galvarix.jallelia.com.secondcanvas.pojo.ImageData;
import galvarix.jallelia.com.secondcanvas.presenters.ImageBoardPresenterImpl;

/**
 * Vista que muestra una sola imagen descargada, con zoom y desplazamiento. El presenter descarga
 * la imagen, la ajusta a la vista y la vuelve a centrar tras cada zoom.
 */
public class ImageBoardView extends BaseImageViewBoardView implements IImageBoard, IDisposable {

    /**
     * Callbacks this view forwards to its owner. Every call is skipped while no listener is set,
     * and the download ones may arrive off the UI thread.
     */
    public interface OnImageBoardActionListener {
        void onStartImagesInternetDownload();

        void onErrorImagesInternetDownload();

        void onEndImagesInternetDownload();

        void onStartCentering();

        void onCentering(float scale, PointF point);

        void onDragEndEvent(float scale, PointF point);

        void onEndCentering();
    }

    /**
     * Upper zoom limit, as a multiple of the picture size.
     */
    private static final float MAX_SCALE = 4;

    private OnImageBoardActionListener actionListener;

    public void setActionListener(OnImageBoardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    // propiedad que avisa sobre que hay una animacion moviendo la matriz; mientras tanto los
    // toques se ignoran.
    private final AtomicBoolean mIsMoving = new AtomicBoolean(false);
    // Copy of the matrix in use. The centering animation replaces it from a worker thread and reads
    // it back at once, before the view itself has been updated on the UI thread.
    private final Matrix mCurrentMatrix = new Matrix();

    private ImageBoardPresenterImpl mImageBoardPresenterImpl;


    public ImageBoardView(Context context) {
        super(context);
        init();
    }

    public ImageBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor no presenter is created. Methods that can run there check it for
        // null.
        if (isInEditMode()) return;

        mImageBoardPresenterImpl = new ImageBoardPresenterImpl(getContext(), this);
    }

    @Override
    public void initialize(final ImageData imageData) {
        if (mImageBoardPresenterImpl == null) return;

        // The picture is fitted to the view's size, so the download starts only once the view has
        // been measured. Before the first layout, or with a layout pending, it waits for it.
        if (isLaidOut() && !isLayoutRequested()) {
            mImageBoardPresenterImpl.initialize(imageData.getUrl(), imageData.getMethodToDownload());
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    mImageBoardPresenterImpl.initialize(imageData.getUrl(), imageData.getMethodToDownload());
                }
            });
        }
    }

    @Override
    public void dispose() {
        if (mImageBoardPresenterImpl != null) {
            // The presenter drops the bitmap and cancels its work but stays usable, so initialize
            // can be called again on this view.
            mImageBoardPresenterImpl.cancelAnimations();
            mImageBoardPresenterImpl.dispose();
        }
    }

    @Override
    public float getWidthPicture() {
        // The size comes from the presenter, which knows the bitmap before it is set on the view.
        if (mImageBoardPresenterImpl != null)
            return mImageBoardPresenterImpl.getBitmapWidth();
        return 0;
    }

    @Override
    public float getHeightPicture() {
        if (mImageBoardPresenterImpl != null)
            return mImageBoardPresenterImpl.getBitmapHeight();
        return 0;
    }

    @Override
    public float getMaxScale() {
        return MAX_SCALE;
    }

    @Override
    public void onZoomEndEvent(float newScale, PointF newOrigin) {
        if (mImageBoardPresenterImpl != null)
            mImageBoardPresenterImpl.centerPostZoom(newScale, newOrigin, true);
    }

    @Override
    public void onDragEndEvent(float newScale, PointF newOrigin) {
        // The listener gets its own copy of the origin.
        if (actionListener != null)
            actionListener.onDragEndEvent(newScale, new PointF(newOrigin.x, newOrigin.y));
    }

    @Override
    public void onTouchDownEvent() {
        // A new touch stops any centering, so the gesture starts from the matrix as it is.
        if (mImageBoardPresenterImpl != null)
            mImageBoardPresenterImpl.cancelAnimations();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the centering animation moves the matrix, every touch is consumed here.
        if (mIsMoving.get())
            return true;
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Null while the base constructor runs, before this class's fields exist.
        if (mCurrentMatrix != null && matrix != null) {
            synchronized (mCurrentMatrix) {
                mCurrentMatrix.set(matrix);
            }
        }
    }

    @Override
    public Matrix getCurrentMatrix() {
        synchronized (mCurrentMatrix) {
            return new Matrix(mCurrentMatrix);
        }
    }

    @Override
    public void setCurrentMatrix(Matrix rMatrix) {
        final Matrix matrix = new Matrix(rMatrix);
        synchronized (mCurrentMatrix) {
            mCurrentMatrix.set(matrix);
        }
        // The view itself is only touched on the UI thread. The copy above is already current for
        // a worker that reads it back straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageBoardView.super.setImageMatrix(matrix);
            }
        });
    }

    @Override
    public void IsMoving(boolean isMoving) {
        mIsMoving.set(isMoving);
    }

    /**
     * Shows the bitmap, or nothing when it is null. The flag tells a newly placed picture (true)
     * from the same picture set again after centering (false); both are shown the same way.
     */
    @Override
    public void setImage(final Bitmap bitmap, boolean rBoard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void needInvalidate() {
        // invalidate must be called from the UI thread; needPostInvalidate is the variant for
        // other threads.
        invalidate();
    }

    @Override
    public void needPostInvalidate() {
        postInvalidate();
    }

    @Override
    public void onStartImageDownload(boolean rHighQuality) {
        if (actionListener != null)
            actionListener.onStartImagesInternetDownload();
    }

    @Override
    public void onEndImageDownload(boolean rError) {
        if (actionListener != null)
            actionListener.onEndImagesInternetDownload();
    }

    @Override
    public void onErrorImageDownload() {
        if (actionListener != null)
            actionListener.onErrorImagesInternetDownload();
    }

    @Override
    public void onStartCentering() {
        if (actionListener != null)
            actionListener.onStartCentering();
    }

    @Override
    public void onCentering(float scale, PointF point) {
        if (actionListener != null)
            // Passes a copy, so the listener cannot change the presenter's point.
            actionListener.onCentering(scale, new PointF(point.x, point.y));
    }

    @Override
    public void onEndCentering() {
        if (actionListener != null)
            actionListener.onEndCentering();
    }

    /**
     * Runs the action at once on the UI thread, or posts it there from any other thread, so calls
     * keep their order.
     */
    private void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper())
            action.run();
        else
            post(action);
    }
}
