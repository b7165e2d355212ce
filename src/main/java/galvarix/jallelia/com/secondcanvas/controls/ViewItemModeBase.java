/*
 * An abstract vertical list item that inflates ctrl_item_mode and lets a subclass style it through
 * configItem. It then shows a caption and an image, where the image comes either from a bitmap
 * given to the constructor or from a URL fetched on a background thread. The mBitmap field is
 * shared by the constructor, the download callback, getBitmap and dispose. Callers should call
 * dispose when the item is discarded, because it recycles whichever bitmap the item holds at that
 * moment.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderImageRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;

public abstract class ViewItemModeBase extends LinearLayout implements IDisposable {

    protected View mVwMode;
    protected RelativeLayout mRlMode;
    protected ImageView mIvMode;
    protected TextView mTvMode;

    /**
     * Only the URL constructor sets mUrl, and only the bitmap constructor sets mBitmap. A finished
     * download also overwrites mBitmap.
     */
    private String mUrl;
    private String mText;
    private Bitmap mBitmap;

    public ViewItemModeBase(Context context, String url, String text){
        super(context);
        this.mUrl = url;
        this.mText = text;

        // init runs inside the superclass constructor, so configItem executes before any field
        // initializers or constructor body of a subclass.
        init(context);
    }

    public ViewItemModeBase(Context context, Bitmap bitmap, String text) {
        super(context);
        this.mBitmap = bitmap;
        this.mText = text;

        init(context);
    }

    @Override
    public void dispose(){

        if(this.mIvMode != null)
            this.mIvMode.setImageBitmap(null);

        if(this.mBitmap != null)
            this.mBitmap.recycle();
    }

    private void init(Context context){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ctrl_item_mode, this);

        this.mVwMode = findViewById(R.id.vwMode);
        this.mRlMode = (RelativeLayout)findViewById(R.id.rlMode);
        this.mIvMode = (ImageView)findViewById(R.id.ivMode);
        this.mTvMode = (TextView)findViewById(R.id.tvMode);

        ExhibitionProject.setCMSFont(this.mTvMode);

        // Called only after the child views are looked up, so subclasses can rely on mVwMode and
        // mRlMode being set.
        configItem();

        this.mTvMode.setText(this.mText);

        // getDimension returns pixels as a float, which is truncated here and used as both the
        // requested width and height.
        int size = (int) getResources().getDimension(R.dimen.img_modos_botonera);

        // A non-empty URL wins. Otherwise the given bitmap is shown, and if that is null the
        // ImageView gets no image.
        if(!TextUtils.isEmpty(this.mUrl))
            downloadImage(new FileToDownload( this.mUrl,  ExhibitionProject.getArtworkLocalPathFromUrl(this.mUrl),size,size  ));
        else
            this.mIvMode.setImageBitmap(this.mBitmap);


        this.mIvMode.invalidate();

        this.setOrientation(LinearLayout.VERTICAL);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Only onDownloaded acts on the result. On error or cancel nothing is set, and mBitmap stays
     * null.
     */
    private void downloadImage(FileToDownload fileToDownload){
        //Bajamos la imagen en otro hilo
        ThreadExecutor.getInstance().getThreadService().submit(new DownloaderImageRunnable(
                fileToDownload,
                Request.Method.GET,
                getContext(),
                new DownloaderImageRunnable.OnImageDownloadedListener() {
                    @Override
                    public void onDownloaded(Bitmap bitmap) {
                        // Kept in mBitmap so that getBitmap and dispose work with the downloaded
                        // image.
                        mBitmap = bitmap;
                        mIvMode.setImageBitmap(mBitmap);
                        mIvMode.invalidate();
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onStartImageDownload() {

                    }

                    @Override
                    public void onEndImageDownload() {

                    }
                }));
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        // Passes the selection on to mRlMode so its selector background drawable can show the
        // selected state.
        mRlMode.setSelected(selected);
    }

    /**
     * Subclass hook, invoked once from init during construction.
     */
    abstract void configItem();

    /**
     * For a URL item this returns null until the download callback has run.
     */
    public Bitmap getBitmap(){
        return this.mBitmap;
    }
}
