/*
 * Shows a list of videos inside the collapsible panel. onFinishInflate loads
 * stub_ficha_info_videos into mRlDatos and sets up rvVideos as a vertical non-scrolling list with
 * a 6 dp gap below each row. setVideos creates and keeps a RecordVideosAdapter. update refreshes
 * that adapter, and dispose detaches it.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.adapters.RecordVideosAdapter;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLinkVideo;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DetailInfoVideos extends DetailInfoBase implements IDisposable{

    private RecyclerView mRvRecurso = null;
    /**
     * Kept so that update can refresh the rows without building a new adapter.
     */
    private RecordVideosAdapter mAdapter;

    public DetailInfoVideos(Context context) {
        super(context);
    }

    public DetailInfoVideos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailInfoVideos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.stub_ficha_info_videos);
        mRlDatos = stub.inflate();

        mRvRecurso = mRlDatos.findViewById(R.id.rvVideos);

        RecyclerView.LayoutManager _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvRecurso.setHasFixedSize(true);
        mRvRecurso.setLayoutManager(_layoutManager);
        mRvRecurso.addItemDecoration(new SpacesItemDecoration(Helper.dpToPx(getContext(), 6)));

    }

    public void setVideos(List<SCLinkVideo> videos){
        // The cast requires this view's context to be an Activity, otherwise it throws
        // ClassCastException. Each call replaces the kept adapter.
        mAdapter = new RecordVideosAdapter((Activity)getContext(), videos);
        mRvRecurso.setAdapter(mAdapter);
    }

    @Override
    public void dispose() {
        if(mRvRecurso != null){
            mRvRecurso.setAdapter(null);
        }
    }

    /**
     * Rebinds every row from the adapter's current data. It does nothing before setVideos has been
     * called.
     */
    public void update(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        private SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
            // Adds the full gap below every row, the last one included.
            outRect.bottom = space;
        }
    }
}
