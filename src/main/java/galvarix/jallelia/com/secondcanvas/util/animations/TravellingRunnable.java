/*
 * Animates the board to a target origin and scale, blocking the thread that runs it. The target
 * comes either from a hotspot, sized to its final box or to the board's narrower side, clamped to
 * a scale range, aligned and kept from exposing empty board, or from an explicit origin and scale.
 * run and getMatrixAfterTravelling compute the same target; run interpolates toward it over
 * durationMilis, writing the board's shared current matrix each frame and reporting start, each
 * frame and end to the listener. getMatrixAfterTravelling instead returns one matrix at the
 * progress given by the elapsed time.
 */
package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.params.TravellingParameter1;
import galvarix.jallelia.com.secondcanvas.pojo.params.TravelllingParameter2;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class TravellingRunnable implements Runnable {

	private IGigapixelBoard mBoardView;
	
	/**
	 * Set only by the first constructor; when null, the originFinal and scaleFinal from the second
	 * constructor are the target.
	 */
	private Hotspot hotspot;


	private float durationMilis;
	private Interpolator mInterpolator; 
	
	private Enumerations.TravellingHorizontalAlign mHorizontalAlign;
	private Enumerations.TravellingVerticalAlign mVerticalAlign;
	
	private PointF originFinal;
	private float scaleFinal;

	/**
	 * When positive, stops the loop early and sets the progress of getMatrixAfterTravelling's
	 * matrix.
	 */
	private final int mElapsedTime;
	
	private OnTravellingListener mTravellingListener;
	public interface OnTravellingListener {
		void onStartTravelling();		
		void onFrameTravelling(float currentscalefactor, PointF currentorigin);		
		void onEndTravelling(float finalscalefactor, PointF finalorgin, boolean isCancel);
	}


	/**
	 * Volatile so a setCancel from another thread is seen at the loop's next frame.
	 */
	private volatile boolean cancel = false;
	
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public TravellingRunnable(TravellingParameter1 travellingParameter1){
		hotspot = travellingParameter1.getHotspot();
		durationMilis = travellingParameter1.getDurationMilis();
		mBoardView = travellingParameter1.getBoardView();
		mInterpolator = travellingParameter1.getInterpolator();
		mTravellingListener = travellingParameter1.getTravellingListener();
		mHorizontalAlign = travellingParameter1.getHorizontalAlign();
		mVerticalAlign = travellingParameter1.getVerticalAlign();
		mElapsedTime = travellingParameter1.getElapsedTime();
	}


	public TravellingRunnable(TravelllingParameter2 travelllingParameter2){
		durationMilis = travelllingParameter2.getDurationMilis();
		mBoardView = travelllingParameter2.getBoardView();
		mInterpolator = travelllingParameter2.getInterpolator();
		mTravellingListener = travelllingParameter2.getTravellingListener();
		mHorizontalAlign = travelllingParameter2.getHorizontalAlign();
		mVerticalAlign = travelllingParameter2.getVerticalAlign();
		originFinal = travelllingParameter2.getOriginFinal();
		scaleFinal = travelllingParameter2.getScaleFinal();
		mElapsedTime = travelllingParameter2.getElapsedTime();
	}

	
	
	@Override
	public void run() {	
		try {
			if (mTravellingListener != null) {
				// do some stuff when start traslating
				mTravellingListener.onStartTravelling();
			}
			
			if (hotspot == null) {
				makeTravelling(scaleFinal, originFinal, false);
			} else {				
				float scaleFinal = getScaleFinal(hotspot);

				PointF originFinal = null;
				if (hotspot.getWidthFinal() > 0 && hotspot.getHeightFinal() > 0) {
					originFinal = getFinalOriginPointAlignedOnBothAxes(hotspot, scaleFinal);
				} else {
					originFinal = getFinalOriginPoint(hotspot, scaleFinal);
				}

				makeTravelling(scaleFinal, originFinal, true);
			}			

		} finally {
			// IsMoving(true) is set only when makeTravelling animates, but the flag is cleared on
			// every exit.
			mBoardView.IsMoving(false);		
		}
	}
	
	private void makeTravelling(float scaleFinal, PointF originFinal, boolean isHotspot) {
		PointF lastOrigin = mBoardView.getOriginPoint();
		float lastScale = mBoardView.getScaleFactor();
		
		int []boardloc = new int[2];
		// Only hotspot targets get the board's screen location added, since correctFinalPoint
		// returns their origin relative to the board; an explicit origin is used as given.
		if (isHotspot) {
			mBoardView.getBoardLocationOnScreen(boardloc);
		}

		// tinh gia tri tinh tien cua origin
		float diffX = boardloc[0] + originFinal.x - lastOrigin.x;
		float diffY = boardloc[1] + originFinal.y - lastOrigin.y;
		
		float[] originDiff = new float[] {diffX, diffY};
		
		float scaleDiff = scaleFinal - lastScale;
		
		// animate only if the origin or the scale changes
		if (Helper.Round(originDiff[0], 3) != 0 || Helper.Round(originDiff[1], 3) != 0 || Helper.Round(scaleDiff, 3) != 0) {
			mBoardView.IsMoving(true);
			doTraslateAnimation(originDiff, scaleDiff, lastScale, lastOrigin);
		}
		
		// Fires even when nothing moved or the loop was cancelled, reporting the board's actual
		// state.
		PointF finalorigin = mBoardView.getOriginPoint();
		float finalscalefactor = mBoardView.getScaleFactor(); 
		if (mTravellingListener != null) {
			// do some stuff when end traslating
			mTravellingListener.onEndTravelling(finalscalefactor, finalorigin, cancel);
		}
	}
	
	
	public Matrix getMatrixAfterTravelling(PointF originCurrent, float scaleCurrent) {	
		PointF originFinal = null;
		float scaleFinal = 1;
		
		boolean isHotspot = false;
		if (hotspot == null) {
			scaleFinal = this.scaleFinal;
			originFinal = this.originFinal;
		} else {
			isHotspot = true;
			scaleFinal = getScaleFinal(hotspot);

			if (hotspot.getWidthFinal() > 0 && hotspot.getHeightFinal() > 0) {
				originFinal = getFinalOriginPointAlignedOnBothAxes(hotspot, scaleFinal);
			} else {
				originFinal = getFinalOriginPoint(hotspot, scaleFinal);
			}			
		}		
		
		// tinh gia tri tinh tien cua origin
		int []boardloc = new int[2];
		if (isHotspot) {
			mBoardView.getBoardLocationOnScreen(boardloc);
		}
		
		float diffX = boardloc[0] + originFinal.x - originCurrent.x;
		float diffY = boardloc[1] + originFinal.y - originCurrent.y;
		
		float[] originDiff = new float[] {diffX, diffY};
		
		float scaleDiff = scaleFinal - scaleCurrent;		
		
		// No change at three decimals yields null rather than an identity matrix.
		boolean status = Helper.Round(originDiff[0], 3) == 0 && Helper.Round(originDiff[1], 3) == 0 && Helper.Round(scaleDiff, 3) == 0;
		
		if(status) {
			return null;
		}
		
		Matrix matrix = new Matrix();
		float rate = 1;
		// Without a positive elapsed time, or once it reaches durationMilis, rate stays 1 and the
		// matrix is the target. E.g. 500 of 1000 ms, linear interpolator: rate 0.5, so origin
		// (0,0) toward (100,0) and scale 1 toward 2 give (50,0) and 1.5.
		if (mElapsedTime > 0) {
			if (durationMilis > 0 && durationMilis > mElapsedTime) {
				float percentTime = Math.min((float) mElapsedTime / durationMilis, 1.0f);
				rate = mInterpolator.getInterpolation(percentTime);
			}
		}
		
		PointF updated = new PointF(originCurrent.x + (originDiff[0] * rate), originCurrent.y + (originDiff[1]) * rate);
		float newScale = scaleCurrent + (scaleDiff) * rate;
		
		// Translating then scaling about the new origin maps picture point p to origin + scale *
		// p, placing the picture's top-left at the origin.
		matrix.postTranslate(updated.x, updated.y);
		matrix.postScale(newScale, newScale, updated.x, updated.y);
		
		return matrix;
	}
	

	/**
	 * anchor final scale
	 */
	private float getScaleFinal(Hotspot hotspot) {
		float scaleFinal = 1;
		// A final box takes the smaller ratio so the hotspot fits inside; otherwise a portrait
		// board fits hotspot width to board width, any other fits height to height, e.g. width
		// 1080 over hotspot width 540 gives 2. Both are then clamped.
		if (hotspot.getWidthFinal() > 0 && hotspot.getHeightFinal() > 0) {
			float scaleW = hotspot.getWidthFinal() / hotspot.getWidth0();
			float scaleH = hotspot.getHeightFinal() / hotspot.getHeight0();
			scaleFinal = Math.min(scaleW, scaleH);
		} else {
			float scaleW;
			if (mBoardView.getWidth() < mBoardView.getHeight()) {
				scaleW = (float) mBoardView.getWidth() / hotspot.getWidth0();
			} else {
				scaleW = (float) mBoardView.getHeight() / hotspot.getHeight0();
			}
			
			float scaleH = scaleW;
			scaleFinal = Math.min(scaleW, scaleH);
		}
		
		return correctFinalScale(scaleFinal);
	}	
	
	
	/**
	 * Works on absolute scales. Picture 1000x500, board 1080x1920, max scale 4 give bounds
	 * 1080x1920 to 4000x2000; scale 0.5 makes 500x250, below both minimums, so it becomes
	 * min(1.08, 3.84) = 1.08.
	 */
	private float correctFinalScale(float scaleFinal) {
		float imgW = mBoardView.getWidthPicture() * scaleFinal;
		float imgH = mBoardView.getHeightPicture() * scaleFinal;
		
		float minW = Math.max(mBoardView.getWidthPicture(), mBoardView.getWidth());
		float minH = Math.max(mBoardView.getHeightPicture(), mBoardView.getHeight());
		
		float maxW = Math.max(minW, mBoardView.getMaxScale() * mBoardView.getWidthPicture());
		float maxH = Math.max(minH, mBoardView.getMaxScale() * mBoardView.getHeightPicture());
		
		if (imgW > maxW && imgH > maxH) {			
			scaleFinal = Math.min(maxW / mBoardView.getWidthPicture(), maxH / mBoardView.getHeightPicture());			
		} else if (imgW < minW && imgH < minH) {			
			scaleFinal = Math.min(minW / mBoardView.getWidthPicture(), minH / mBoardView.getHeightPicture());
		}
		
		return scaleFinal;
	}
	
	
	
	// origin point when the hotspot has a final width and height
	private PointF getFinalOriginPointAlignedOnBothAxes(Hotspot hotspot, float scaleFinal) {
		// Minus the hotspot origin times the scale puts the hotspot's top-left at the board's;
		// alignment adds all or half the space beside it, e.g. board width 1000 and hotspot width
		// 200 at scale 2 leave 600, so CENTER adds 300.
		PointF originFinal = new PointF(-hotspot.getOrigin0X() * scaleFinal, -hotspot.getOrigin0Y() * scaleFinal);
		
		switch (mHorizontalAlign) {
		case CENTER:
			originFinal.x += (mBoardView.getWidth() - hotspot.getWidth0() * scaleFinal) / 2; 
			break;
		case RIGHT:
			originFinal.x += mBoardView.getWidth() - hotspot.getWidth0() * scaleFinal;
			break;
		default:
			break;
		}
		
		switch (mVerticalAlign) {
		case CENTER:
			originFinal.y += (mBoardView.getHeight() - hotspot.getHeight0() * scaleFinal) / 2;
			break;
		case BOTTOM:
			originFinal.y += mBoardView.getHeight() - hotspot.getHeight0() * scaleFinal;
			break;
		default:
			break;
		}
		
		originFinal = correctFinalPoint(originFinal, scaleFinal);
		
		return originFinal;
	}
	
	
	private PointF getFinalOriginPoint(Hotspot hotspot, float scaleFinal) {
		PointF originFinal = new PointF(-hotspot.getOrigin0X() * scaleFinal, -hotspot.getOrigin0Y() * scaleFinal);
		
		switch (mHorizontalAlign) {
		case CENTER: 
			// Horizontal alignment applies only on a landscape board and vertical only on a
			// portrait one, the axes getScaleFinal does not fill; a square board gets neither.
			if (mBoardView.getWidth() > mBoardView.getHeight()) {
				originFinal.x += (mBoardView.getWidth() - hotspot.getWidth0() * scaleFinal) / 2;
			}			
			break;
		case RIGHT:
			if (mBoardView.getWidth() > mBoardView.getHeight()) {
				originFinal.x += mBoardView.getWidth() - hotspot.getWidth0() * scaleFinal;
			}
			break;
		default:
			break;
		}
		
		switch (mVerticalAlign) {
		case CENTER: 
			if (mBoardView.getWidth() < mBoardView.getHeight()) {
				originFinal.y += (mBoardView.getHeight() - hotspot.getHeight0() * scaleFinal) / 2;
			}			
			break;
		case BOTTOM:
			if (mBoardView.getWidth() < mBoardView.getHeight()) {
				originFinal.y += mBoardView.getHeight() - hotspot.getHeight0() * scaleFinal;
			}			
			break;
		default:
			break;
		}
		
		originFinal = correctFinalPoint(originFinal, scaleFinal);
		
		return originFinal;
	}
	
	private Matrix doTraslateAnimation(float[] originDiff, float scaleDiff, float lastScale, PointF lastOrigin) {

		long startTime = System.currentTimeMillis();
		PointF updated;
		
		boolean isAnimating = true;
		Matrix matrix = null;
		
		while (isAnimating) {
			if (cancel) {
				break;
			}
	
			matrix = new Matrix();			
			
			long elapsedTime = System.currentTimeMillis() - startTime;	
			float percentTime;
			// A non-positive duration jumps to progress 1, giving one frame at the target.
			if (durationMilis > 0) {
				percentTime = (float) elapsedTime / durationMilis;
			} else {
				percentTime = 2;
			}
			
			if (percentTime > 1.0f) {
				percentTime = 1.0f;
				isAnimating = false;
			}
	
			// Origin and scale move linearly by the same interpolated ratio, each frame built
			// fresh from the starting values.
			float interpolatedRatio = mInterpolator.getInterpolation(percentTime);
	
			float tempScale = lastScale + scaleDiff * (interpolatedRatio);
			updated = new PointF(lastOrigin.x + originDiff[0] * interpolatedRatio, lastOrigin.y + originDiff[1] * interpolatedRatio);
	
			matrix.postTranslate(updated.x, updated.y);
			matrix.postScale(tempScale, tempScale, updated.x, updated.y);
	
			// update new matrix
			mBoardView.getCurrentMatrix().set(matrix);
			
			// notify the listener of the new frame
			if (mTravellingListener != null) {
				mTravellingListener.onFrameTravelling(tempScale, updated);
			}
			
			// The loop stops on the first frame past the elapsed time, leaving the board partway.
			if (mElapsedTime > 0) {
				// stop once the allowed elapsed time has passed
				if (elapsedTime > mElapsedTime) {
					break;
				}
			}
	
			// but don't sleep in the last frame
			if (percentTime < 1.0f) {
				try {
					Thread.sleep(5);
					Thread.yield();
				} catch (InterruptedException e) {
	
				}
			}	
		}
		
		return matrix;
	}
	
	
	/**
	 * 
	 * correct final origin point when zoom together with traslating 
	 * 
	 */
	private PointF correctFinalPoint(PointF origin, float scaleFactor) {
		// Modifies and returns the given point, working in screen coordinates by adding the board
		// location. Per axis, a picture (plus right or bottom padding) no larger than the board is
		// centred, overriding alignment; a larger one is pulled so no empty board shows, e.g.
		// board width 1000, picture 2000 at origin -1500 ends at 500, so origin becomes -1000.
		int[] boardloc = new int[2];
		mBoardView.getBoardLocationOnScreen(boardloc);
		
		float newW = (mBoardView.getWidthPicture() * scaleFactor + mBoardView.getCustomPaddingRight());
		float newH = (mBoardView.getHeightPicture() * scaleFactor + mBoardView.getCustomPaddingBottom());

		origin.set(origin.x + boardloc[0], origin.y + boardloc[1]);

		if (newW > mBoardView.getWidth()) {
			// picture wider than the board: don't leave an empty area on the right
			if (origin.x + newW < boardloc[0] + mBoardView.getWidth()) {
				origin.x = boardloc[0] + mBoardView.getWidth() - newW;
			}
			// nor on the left
			if (origin.x > boardloc[0]) {
				origin.x = boardloc[0]; 
			}
		} else {
			origin.x = boardloc[0] + (mBoardView.getWidth() - newW)/2;
		}

		if (newH > mBoardView.getHeight()) {
			if (origin.y + newH < boardloc[1] + mBoardView.getHeight()) {
				origin.y = boardloc[1] + mBoardView.getHeight() - newH;
			}
			if (origin.y > boardloc[1]) {
				origin.y = boardloc[1];
			}
		} else {
			origin.y = (mBoardView.getHeight() - newH)/2 + boardloc[1];
		}
		
		origin.set(origin.x - boardloc[0], origin.y - boardloc[1]);

		return origin;
	}

}
