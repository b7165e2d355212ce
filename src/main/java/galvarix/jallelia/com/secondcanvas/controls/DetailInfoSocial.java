/*
 * Shows a hashtag inside the collapsible panel and reports taps on it to the host. The two- and
 * three-argument constructors require the context to implement OnSocialFichaListener.
 * onFinishInflate loads stub_ficha_info_share into mRlDatos and wires tvHashTagLink. setHashTag
 * stores the value as both the text and the tag, and a tap forwards the tag to the listener.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DetailInfoSocial extends DetailInfoBase{

    private OnSocialFichaListener mListener;
    private TextView mTvHashTag;

    public DetailInfoSocial(Context context) {
        super(context);
    }

    public DetailInfoSocial(Context context, AttributeSet attrs){
        super(context, attrs);
        // Throws RuntimeException during construction if the context does not implement
        // OnSocialFichaListener.
        init(context);
    }

    public DetailInfoSocial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){

        if (context instanceof OnSocialFichaListener) {
            mListener = (OnSocialFichaListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSocialFichaListener");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.stub_ficha_info_share);
        mRlDatos = stub.inflate();

        mTvHashTag = mRlDatos.findViewById(R.id.tvHashTagLink);
        ExhibitionProject.setCMSFont(mTvHashTag);
        mTvHashTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hashtag is read from the view's tag, not its text; setHashTag writes the
                // same value into both.
                final String hashTag = mTvHashTag.getTag() != null ? String.valueOf(mTvHashTag.getTag()) : null;

                // A missing or empty tag makes the tap do nothing.
                if(mListener != null && hashTag != null && !TextUtils.isEmpty(hashTag)) {
                    mListener.onSocialFichaClick(hashTag);
                }
            }
        });
    }

    /**
     * Only a non-empty value gets the link colour. Passing null clears the tag, so later taps are
     * ignored.
     */
    public void setHashTag(String hasTag){
        if(!TextUtils.isEmpty(hasTag)){
            mTvHashTag.setTextColor(Helper.getColor(getContext(), R.color.colorLinks));
        }
        mTvHashTag.setText(hasTag);
        mTvHashTag.setTag(hasTag);
    }

    /**
     * Called with the non-empty hashtag held in the tag when it is tapped.
     */
    public interface OnSocialFichaListener {

        void onSocialFichaClick(String hashTag);

    }
}
