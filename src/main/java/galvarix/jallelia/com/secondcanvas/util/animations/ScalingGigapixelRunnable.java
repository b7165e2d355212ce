/*
 * Animates a zoom of the board, blocking the thread that runs it. run turns the requested scale
 * into a multiplier on the board's current matrix, clamped to a picture-size range, and
 * precomputes the shift that centres the zoomed picture or keeps it against the board edges.
 * doAnimation then rewrites the board's shared current matrix once per frame until the duration
 * ends or setCancel stops it. The listener hears the start and the resulting scale, origin and
 * cancel flag, and the moving flag is cleared however run exits.
 */
package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.params.ScalingGigapixelParameter;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class ScalingGigapixelRunnable implements Runnable {

	private IGigapixelBoard mBoardView;

	private Point mScreenDimension;
	private final float mFinalScale;
	private final float duration;
	private Interpolator mInterpolator;

	/**
	 * Volatile because setCancel is called from another thread while the loop reads it once per
	 * frame.
	 */
	private volatile boolean cancel = false;

	private final OnGigapixelScalingListener mScalingListener;

	public interface OnGigapixelScalingListener {
		void onStartScaling();

		void onEndScaling(float finalscalefactor, PointF finalorigin, boolean isCancel);
	}

	public ScalingGigapixelRunnable(ScalingGigapixelParameter scalingParameter){
		// run casts the board to View to read its origin point, so other implementations are
		// refused here.
		if (!View.class.isAssignableFrom(scalingParameter.getBoardView().getClass())) {
			throw new RuntimeException("boardView must extend View");
		}
		mScreenDimension = scalingParameter.getScreenDimension();
		mFinalScale = scalingParameter.getFinalScale();
		duration = scalingParameter.getDuration();
		mInterpolator = scalingParameter.getInterpolator();
		mBoardView = scalingParameter.getBoardView();

		mScalingListener = scalingParameter.getScalingListener();
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
 
	@Override
	public void run() {		
		try {
			if(mScalingListener != null){
				mScalingListener.onStartScaling();
			}

			// correct final scale factor
			float finalScale = correctFinalScale(mFinalScale);
			float[] fl = getIncsFloats(finalScale);
			
			// A multiplier that rounds to zero is never animated, but the end callback still
			// fires.
			if (Helper.Round(finalScale, 3) != 0) {
				mBoardView.IsMoving(true);
				doAnimation(fl, finalScale);
			}		
			
			if (mScalingListener != null){				
				PointF finalorigin = Helper.getOriginPoint(mBoardView.getCurrentMatrix(), (View) mBoardView);
				float finalscalefactor = Helper.getScaleFactor(mBoardView.getCurrentMatrix());
				
				mScalingListener.onEndScaling(finalscalefactor, finalorigin, cancel);
			}
		} finally {
			mBoardView.IsMoving(false);
		}
	}

	
	/**
	 * Returns a multiplier, not an absolute scale: in range it is finalScale over the current
	 * scale, so current 2 and requested 3 give 1.5. Only if both final dimensions exceed the
	 * maximum, or both fall below the minimum (at least picture or board size), does it become the
	 * multiplier reaching the nearer bound.
	 */
	private float correctFinalScale(float finalScale) {
		float imgW = mBoardView.getWidthPicture() * mBoardView.getScaleFactor();
		float imgH = mBoardView.getHeightPicture() * mBoardView.getScaleFactor();

		float imgWFinal = mBoardView.getWidthPicture() * finalScale;
		float imgHFinal = mBoardView.getHeightPicture() * finalScale;
		
		float minW = Math.max(mBoardView.getWidthPicture(), mBoardView.getWidth());
		float minH = Math.max(mBoardView.getHeightPicture(), mBoardView.getHeight());
		
		float maxW = Math.max(minW, mBoardView.getMaxScale() * mBoardView.getWidthPicture());
		float maxH = Math.max(minH, mBoardView.getMaxScale() * mBoardView.getHeightPicture());
		
		if (imgWFinal > maxW && imgHFinal > maxH) {
			
			finalScale = Math.min(maxW / imgW, maxH / imgH);
			
		} else if (imgWFinal < minW && imgHFinal < minH) {
			
			finalScale = Math.min(minW / imgW, minH / imgH);
			
		} else {
			finalScale = Math.min(imgWFinal / imgW, imgHFinal / imgH);
		}
		
		return finalScale;
	}
	

	private void doAnimation(float[] fl, float finalScale) {
		int[] boardloc = new int[2];
		mBoardView.getBoardLocationOnScreen(boardloc);
		
		long startTime = System.currentTimeMillis();
		
		Matrix lastMatrix = new Matrix(mBoardView.getCurrentMatrix());
		
		boolean isAnimating = true;
		
		Matrix updated = new Matrix();
		
		while (isAnimating) {
			if (cancel) {
				break;
			}
			
			// every frame starts from the matrix at the beginning of the animation
			updated.set(lastMatrix);
			
			long elapsedTime = System.currentTimeMillis() - startTime;
			float percentTime = (float) elapsedTime / duration;

			// Progress past 1 is clamped and ends the loop, so an uncancelled animation finishes
			// exactly on the target.
			if (percentTime > 1.0f) {
				percentTime = 1.0f;
				isAnimating = false;
			}

			float interpolationFactori = mInterpolator.getInterpolation(percentTime);
			// Runs from 1 to the full multiplier; multiplier 1.5 at interpolation 0.5 scales by
			// 1.25.
			float interpolationFactors = 1 + (finalScale - 1) * interpolationFactori;

			updated.postScale(interpolationFactors, interpolationFactors,
					boardloc[0] + mScreenDimension.x / 2,
					boardloc[1] + mScreenDimension.y / 2);

			float tranX = fl[0] * interpolationFactori;
			float tranY = fl[1] * interpolationFactori;
			updated.postTranslate(tranX, tranY);

			mBoardView.getCurrentMatrix().set(updated);
			mBoardView.needPostInvalidate();

			// give the thread back to the system,
			// but don't sleep in the last frame
			if (percentTime < 1.0f) {
				try {
					Thread.sleep(5);
					Thread.yield();
				} catch (InterruptedException e) {

				}
			}
		}
	}
	
	
	/**
	 * 
	 * get translate point for zooming
	 * 
	 */
	private float[] getIncsFloats(float finalScale) {
		int[] boardloc = new int[2]; 
		mBoardView.getBoardLocationOnScreen(boardloc);
		
		// Applies the full multiplier with the same pivot as the animation to find where the
		// picture lands.
		Matrix finalmatrix = new Matrix(mBoardView.getCurrentMatrix());
		finalmatrix.postScale(finalScale, finalScale,
				boardloc[0] + mScreenDimension.x / 2,
				boardloc[1] + mScreenDimension.y / 2);
		
		PointF finalorigin = Helper.getOriginPoint(finalmatrix, (View) mBoardView);
		float finalscalefactor = Helper.getScaleFactor(finalmatrix);

		float actualNewW = mBoardView.getWidthPicture() * finalscalefactor;
		float actualNewH = mBoardView.getHeightPicture() * finalscalefactor;
		
		float incY = 0;		
		float incX = 0;
		
		// Per axis, a picture no larger than the board is centred; a larger one is moved so
		// neither edge exposes empty board. E.g. board height 1000 at y 0, picture height 800 at y
		// 50 gives incY 50.
		if(actualNewH <= mBoardView.getHeight()) {
			incY = boardloc[1] - finalorigin.y + (mBoardView.getHeight() - actualNewH) / 2;
		} else if (finalorigin.y > boardloc[1]) {
			incY = boardloc[1] - finalorigin.y;
		} else if (boardloc[1] + mBoardView.getHeight() > finalorigin.y + actualNewH) {
			incY = boardloc[1] + mBoardView.getHeight() - finalorigin.y - actualNewH;
		}
		
		if(actualNewW <= mBoardView.getWidth()) {
			incX = boardloc[0] - finalorigin.x + (mBoardView.getWidth() - actualNewW) / 2;
		} else if (finalorigin.x > boardloc[0]) {
			incX = boardloc[0] - finalorigin.x;
		} else if (boardloc[0] + mBoardView.getWidth() > finalorigin.x + actualNewW) {
			incX = boardloc[0] + mBoardView.getWidth() - finalorigin.x - actualNewW;
		}
		return new float[] { incX, incY };
	}
	
	
}
