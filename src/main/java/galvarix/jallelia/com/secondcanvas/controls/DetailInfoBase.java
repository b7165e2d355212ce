/*
 * Builds a collapsible info panel with a shared header row (title, optional sign icon, toggle
 * icon) and a content view that subclasses provide. Each subclass calls super.onFinishInflate
 * first, then inflates its own stub layout and assigns the result to mRlDatos. Tapping the header
 * calls collapse or expand on mRlDatos, depending on mIsExpanded. expand grows the content from 1
 * px to its measured height over 100 ms, while collapse shrinks it from its current height to 0
 * and hides it. When either animation ends, it notifies the optional OnDetailInfoBaseListener.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;

public abstract class DetailInfoBase extends FrameLayout {

    private ImageView mIvDesplegar;
    private TextView mTvTexto;
    protected ImageView mIvSigno;
    protected View mRlDatos;
    /**
     * Set when an animation starts, not when it ends, so a second tap during the 100 ms animation
     * already reverses direction.
     */
    private boolean mIsExpanded = true;

    public boolean isExpanded() {
        return mIsExpanded;
    }

    /**
     * May stay null; the end-of-animation callbacks are then skipped.
     */
    private OnDetailInfoBaseListener onDetailInfoBaseListener = null;

    public void setOnDetailInfoBaseListener(OnDetailInfoBaseListener onDetailInfoBaseListener) {
        this.onDetailInfoBaseListener = onDetailInfoBaseListener;
    }

    public DetailInfoBase(Context context) {
        super(context);
        init(context);
    }

    public DetailInfoBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailInfoBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor and attaches the shared layout directly to this FrameLayout, so
     * the header views and the stub exist before onFinishInflate looks them up.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ctrl_ficha_info_base, this, true);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvSigno = findViewById(R.id.ivSigno);
        mTvTexto = findViewById(R.id.tvTexto);
        ExhibitionProject.setCMSFont(mTvTexto);
        mIvDesplegar = findViewById(R.id.ivDesplegar);
        RelativeLayout rlCabecera = findViewById(R.id.rlCabecera);
        // mRlDatos is read when the header is tapped, not when the listener is set, so a subclass
        // can assign it after super.onFinishInflate returns.
        rlCabecera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsExpanded){
                    collapse(mRlDatos);
                }
                else{
                    expand(mRlDatos);
                }
            }
        });
        // The panel starts open, with the close icon shown, matching the content as it was
        // inflated.
        mIvDesplegar.setImageResource(R.drawable.ficha_info_desp_close);
        mIsExpanded = true;
    }

    public void setTitle(String texto){
        mTvTexto.setText(texto);
    }

    /**
     * The no-argument forms act on mRlDatos and so only work once a subclass has set it in
     * onFinishInflate.
     */
    public void expand(){
        expand(mRlDatos);
    }

    public void collapse(){
        collapse(mRlDatos);
    }

    public void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Because collapse leaves the view GONE, it has to be made visible again, starting from a
        // 1 px height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with targetHeight 200, a frame at 0.25 sets 50 px. The final frame
                // switches to WRAP_CONTENT, so the content can later resize without being held at
                // 200 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
                // A list keeps the row heights it was squeezed to while folded unless its rows
                // are measured again.
                if (interpolatedTime == 1 && v instanceof ViewGroup)
                    for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                        ((ViewGroup) v).getChildAt(i).forceLayout();
            }

            // Returning true marks the animation as one that changes the view's bounds on each
            // frame.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if(onDetailInfoBaseListener != null)
                    onDetailInfoBaseListener.onEndExpand();
                // Clears the hardware layer that was set on this panel just before the expansion
                // began.
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        a.setDuration(100);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        v.startAnimation(a);
        // The icon and the flag change as soon as the animation starts, not when it ends.
        mIvDesplegar.setImageResource(R.drawable.ficha_info_desp_close);
        mIsExpanded = true;
    }

    public void collapse(final View v) {
        // Starts from the last measured height. For example, 200 px gives 100 px at 0.5 and 0 px
        // at the end.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if(onDetailInfoBaseListener != null)
                    onDetailInfoBaseListener.onEndCollapse();
                // The listener runs before the view is set to GONE. Once GONE, the 0-height view
                // takes no layout space, and expand makes it visible again.
                v.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        a.setDuration(100);
        v.startAnimation(a);
        mIvDesplegar.setImageResource(R.drawable.ficha_info_desp_open);
        mIsExpanded = false;
    }

    /**
     * Both callbacks are fired from onAnimationEnd of the matching animation.
     */
    public interface OnDetailInfoBaseListener{
        void onEndExpand();
        void onEndCollapse();
    }
}
