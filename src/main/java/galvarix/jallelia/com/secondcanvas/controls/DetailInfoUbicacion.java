/*
 * Shows one line of location text inside the collapsible panel. onFinishInflate loads
 * stub_ficha_info_ubication into mRlDatos and applies the CMS font to tvUbicacion.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.TextView;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;

public class DetailInfoUbicacion extends DetailInfoBase{

    private TextView mTvUbicacion;

    public DetailInfoUbicacion(Context context) {
        super(context);
    }

    public DetailInfoUbicacion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailInfoUbicacion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.stub_ficha_info_ubication);
        mRlDatos = stub.inflate();
        mTvUbicacion = mRlDatos.findViewById(R.id.tvUbicacion);
        ExhibitionProject.setCMSFont(mTvUbicacion);
    }

    /**
     * Only works once onFinishInflate has found mTvUbicacion.
     */
    public void setUbicacion(String texto){
        mTvUbicacion.setText(texto);
    }
}
