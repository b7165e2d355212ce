/*
 * Fills the collapsible panel with a list of links. onFinishInflate loads the
 * stub_ficha_info_signoguias layout into mRlDatos and finds rvSignoGuias in it. It then gives that
 * list a vertical layout manager with scrolling turned off and adds a fixed gap below each row.
 * setLinks binds the given list through a new RecordLinksAdapter.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.adapters.RecordLinksAdapter;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLink;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DetailInfoLinks extends DetailInfoBase{

    private RecyclerView mRvRecurso = null;

    public DetailInfoLinks(Context context) {
        super(context);
    }

    public DetailInfoLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailInfoLinks(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.stub_ficha_info_signoguias);
        // inflate replaces the stub with the chosen layout and returns its root. That root becomes
        // mRlDatos, the view the base class expands and collapses.
        mRlDatos = stub.inflate();

        mRvRecurso = mRlDatos.findViewById(R.id.rvSignoGuias);

        // Turning off vertical scrolling here keeps the list itself from scrolling.
        RecyclerView.LayoutManager _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvRecurso.setHasFixedSize(true);
        mRvRecurso.setLayoutManager(_layoutManager);
        // 6 dp, converted to pixels, is added below every row.
        mRvRecurso.addItemDecoration(new SpacesItemDecoration(Helper.dpToPx(getContext(), 6)));
    }

    /**
     * Only works after onFinishInflate has set mRvRecurso; each call replaces the previous adapter
     * with a new one.
     */
    public void setLinks(List<SCLink> listLink){
        RecordLinksAdapter adapter = new RecordLinksAdapter(getContext(), listLink);
        mRvRecurso.setAdapter(adapter);
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        private SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row, the last one included, gets the full gap below it; the other sides are
            // left unchanged.
            outRect.bottom = space;
        }
    }
}
