package com.jallelia.secondcanvasexhibition.cropcover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jallelia.secondcanvasexhibition.R;

/**
 * Shows an image fitted in the view with a crop frame of a fixed ratio over it. One finger moves the
 * frame, two fingers make it bigger or smaller; the frame always stays inside the image. getRecorte
 * returns the framed part of the image at its own resolution.
 */
public class RecortePortadaView extends View {

    /**
     * The smallest frame is this fraction of the biggest one that fits.
     */
    private static final float MARCO_MINIMO = 0.25f;

    private Bitmap mImagen;
    private float mProporcion = 1f;                 // width / height of the frame
    private final RectF mMarco = new RectF();       // in image px
    private final RectF mDestino = new RectF();     // the image in view px
    private final RectF mMarcoVista = new RectF();  // the frame in view px
    private float mEscala = 1f;                     // view px per image px

    private final Paint mPaintImagen = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mPaintVelo = new Paint();
    private final Paint mPaintMarco = new Paint();

    private final ScaleGestureDetector mScaleDetector;
    private float mUltimoX, mUltimoY;

    public RecortePortadaView(Context context) {
        this(context, null);
    }

    public RecortePortadaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintVelo.setColor(ContextCompat.getColor(context, R.color.recorte_velo));
        mPaintMarco.setColor(ContextCompat.getColor(context, R.color.recorte_marco));
        mPaintMarco.setStyle(Paint.Style.STROKE);
        mPaintMarco.setStrokeWidth(context.getResources().getDimension(R.dimen.recorte_marco_grosor));

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                escalaMarco(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImagen(Bitmap imagen) {
        mImagen = imagen;
        iniciaMarco();
        invalidate();
    }

    public void setProporcion(int x, int y) {
        if (x > 0 && y > 0)
            mProporcion = (float) x / y;
        iniciaMarco();
        invalidate();
    }

    /**
     * @return the framed part of the image, or null with no image
     */
    public Bitmap getRecorte() {
        if (mImagen == null)
            return null;
        int left = Math.max(0, Math.round(mMarco.left));
        int top = Math.max(0, Math.round(mMarco.top));
        int width = Math.max(1, Math.min(Math.round(mMarco.width()), mImagen.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(mMarco.height()), mImagen.getHeight() - top));
        return Bitmap.createBitmap(mImagen, left, top, width, height);
    }

    /**
     * The biggest frame of the ratio that fits in the image, centred.
     */
    private void iniciaMarco() {
        if (mImagen == null)
            return;
        float ancho = anchoMaximoMarco();
        float alto = ancho / mProporcion;
        mMarco.set((mImagen.getWidth() - ancho) / 2, (mImagen.getHeight() - alto) / 2,
                (mImagen.getWidth() + ancho) / 2, (mImagen.getHeight() + alto) / 2);
    }

    private float anchoMaximoMarco() {
        return Math.min(mImagen.getWidth(), mImagen.getHeight() * mProporcion);
    }

    private void escalaMarco(float factor) {
        if (mImagen == null)
            return;
        float maximo = anchoMaximoMarco();
        float ancho = Math.max(maximo * MARCO_MINIMO, Math.min(maximo, mMarco.width() * factor));
        float alto = ancho / mProporcion;
        float cx = mMarco.centerX();
        float cy = mMarco.centerY();
        mMarco.set(cx - ancho / 2, cy - alto / 2, cx + ancho / 2, cy + alto / 2);
        mueveMarco(0, 0);
    }

    /**
     * Moves the frame by the given image px and keeps it inside the image.
     */
    private void mueveMarco(float dx, float dy) {
        mMarco.offset(dx, dy);
        mMarco.offset(Math.max(0, -mMarco.left), Math.max(0, -mMarco.top));
        mMarco.offset(Math.min(0, mImagen.getWidth() - mMarco.right), Math.min(0, mImagen.getHeight() - mMarco.bottom));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImagen == null)
            return false;

        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mUltimoX = event.getX();
                mUltimoY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the frame from where it is
                int queda = event.getActionIndex() == 0 ? 1 : 0;
                mUltimoX = event.getX(queda);
                mUltimoY = event.getY(queda);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1)
                    mueveMarco((event.getX() - mUltimoX) / mEscala, (event.getY() - mUltimoY) / mEscala);
                mUltimoX = event.getX();
                mUltimoY = event.getY();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mImagen == null)
            return;

        // The image fitted in the view and centred
        mEscala = Math.min((float) getWidth() / mImagen.getWidth(), (float) getHeight() / mImagen.getHeight());
        float left = (getWidth() - mImagen.getWidth() * mEscala) / 2;
        float top = (getHeight() - mImagen.getHeight() * mEscala) / 2;
        mDestino.set(left, top, left + mImagen.getWidth() * mEscala, top + mImagen.getHeight() * mEscala);
        canvas.drawBitmap(mImagen, null, mDestino, mPaintImagen);

        mMarcoVista.set(left + mMarco.left * mEscala, top + mMarco.top * mEscala,
                left + mMarco.right * mEscala, top + mMarco.bottom * mEscala);

        // Veil over the parts of the image left out, then the frame
        canvas.drawRect(mDestino.left, mDestino.top, mDestino.right, mMarcoVista.top, mPaintVelo);
        canvas.drawRect(mDestino.left, mMarcoVista.bottom, mDestino.right, mDestino.bottom, mPaintVelo);
        canvas.drawRect(mDestino.left, mMarcoVista.top, mMarcoVista.left, mMarcoVista.bottom, mPaintVelo);
        canvas.drawRect(mMarcoVista.right, mMarcoVista.top, mDestino.right, mMarcoVista.bottom, mPaintVelo);
        canvas.drawRect(mMarcoVista, mPaintMarco);
    }
}
