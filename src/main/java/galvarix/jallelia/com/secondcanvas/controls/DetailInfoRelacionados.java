/*
 * Shows a list of related items inside the collapsible panel. onFinishInflate loads
 * stub_ficha_info_related into mRlDatos, sets a vertical non-scrolling layout on rvRelacionados
 * and adds a decoration that spreads 15 dp between neighbouring rows. setRelated binds a new
 * RecordRelatedAdapter, and dispose later detaches it from the list.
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
import galvarix.jallelia.com.secondcanvas.adapters.RecordRelatedAdapter;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCRelated;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DetailInfoRelacionados extends DetailInfoBase implements IDisposable{

    private RecyclerView mRvRelacionados = null;

    public DetailInfoRelacionados(Context context) {
        super(context);
    }

    public DetailInfoRelacionados(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailInfoRelacionados(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.stub_ficha_info_related);
        mRlDatos = stub.inflate();
        mRvRelacionados = mRlDatos.findViewById(R.id.rvRelacionados);
        RecyclerView.LayoutManager layout = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mRvRelacionados.setLayoutManager(layout);
        // This is the full gap between two neighbours, which the decoration splits into halves
        // above and below.
        mRvRelacionados.addItemDecoration(new SpacesItemDecoration(Helper.dpToPx(getContext(), 15)));
    }

    /**
     * Needs onFinishInflate to have run first; each call builds a new adapter for the given list.
     */
    public void setRelated(List<SCRelated> listRelated){
        RecordRelatedAdapter recordRelatedAdapter = new RecordRelatedAdapter(getContext(), listRelated);
        mRvRelacionados.setAdapter(recordRelatedAdapter);
    }

    @Override
    public void dispose() {
        if(mRvRelacionados != null){
            mRvRelacionados.setAdapter(null);
        }
    }

    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        private SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * Splits the gap between items. With 15 dp at 30 px, a middle item gets 15 px above and
         * below, so neighbours sit 30 px apart; the last item gets 15 px above and none below.
         * Positions are compared with the item count from the layout state, not the number of
         * attached children.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // When no children are attached, the offsets are left as they are.
            if(parent.getChildCount() > 0){
                // The first row sits flush at the top; with 30 px it gets 15 px below. For an odd
                // space such as 31, integer division gives 15 on each side, so 1 px is dropped. A
                // list with a single row also takes this branch, so that row gets the half gap
                // below even though it is last.
                if(parent.getChildLayoutPosition(view) == 0){
                    outRect.top = 0;
                    outRect.bottom = space/2;
                }
                else if(parent.getChildLayoutPosition(view) != state.getItemCount()-1){
                    outRect.top = space/2;
                    outRect.bottom = space/2;
                }
                else{
                    outRect.top = space/2;
                    outRect.bottom = 0;
                }
            }
        }
    }
}
