/*
 * Shows a list of videos inside the collapsible panel and turns on the header's sign icon.
 * onFinishInflate loads the stub_ficha_info_signoguias layout into mRlDatos and sets up
 * rvSignoGuias as a vertical non-scrolling list with a 6 dp gap below each row. setSignoGuias
 * creates a RecordVideosAdapter and keeps it. update refreshes that same adapter, and dispose
 * detaches it.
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

public class DetailInfoSignoGuias extends DetailInfoBase implements IDisposable{

    private RecyclerView mRvRecurso = null;
    /**
     * Kept so that update can refresh the rows without building a new adapter.
     */
    private RecordVideosAdapter mAdapter;

    public DetailInfoSignoGuias(Context context) {
        super(context);
    }

    public DetailInfoSignoGuias(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailInfoSignoGuias(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.stub_ficha_info_signoguias);
        mRlDatos = stub.inflate();

        mRvRecurso = mRlDatos.findViewById(R.id.rvSignoGuias);

        RecyclerView.LayoutManager _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvRecurso.setHasFixedSize(true);
        mRvRecurso.setLayoutManager(_layoutManager);
        // The base class holds the sign icon but does not set it; here it is made visible and
        // given its image.
        mIvSigno.setVisibility(VISIBLE);
        mIvSigno.setImageResource(R.drawable.icn_signoguia);

        mRvRecurso.addItemDecoration(new SpacesItemDecoration(Helper.dpToPx(getContext(), 6)));
    }

    public void setSignoGuias(List<SCLinkVideo> listVideo){
        // The cast requires this view's context to be an Activity; any other context throws
        // ClassCastException.
        mAdapter = new RecordVideosAdapter((Activity)getContext(), listVideo);
        mRvRecurso.setAdapter(mAdapter);
    }

    /**
     * Rebinds every row from the adapter's current data. It does nothing before setSignoGuias has
     * been called.
     */
    public void update(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dispose() {
        // Setting the adapter to null detaches it from the list. The kept mAdapter reference is
        // left as it is, so update still reaches it.
        if(mRvRecurso != null){
            mRvRecurso.setAdapter(null);
        }
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        private SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds the full gap below every row, the last one included.
            outRect.bottom = space;
        }
    }
}
