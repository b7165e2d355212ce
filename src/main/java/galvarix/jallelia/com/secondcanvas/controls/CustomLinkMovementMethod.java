/*
 * Handles finger lifts over URLSpans in a TextView. Links whose text contains web, phone or mail
 * markers, and whose scheme is not "scgpcvl", open through an ACTION_VIEW intent started from the
 * stored context. Links containing "scgpcvl" pass their "layer" query value, parsed as an int, to
 * the listener. Every other touch, and any lift not over a link, gets the standard
 * LinkMovementMethod handling.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

  public interface OnCustomLinkMovementMethodListener {
    void customLinkClicked(int layerId);
  }

  private static final String URI_PROTOCOL = "scgpcvl";
  private static final String URI_LAYER_PARAMETER = "layer";

  private OnCustomLinkMovementMethodListener mOnCustomLinkMovementMethodListener;
  private Context movementContext;

  public CustomLinkMovementMethod(Context context) {
    movementContext = context;
  }

  public void setOnCustomLinkMovementMethodListener(
      OnCustomLinkMovementMethodListener mOnCustomLinkMovementMethodListener) {
    this.mOnCustomLinkMovementMethodListener = mOnCustomLinkMovementMethodListener;
  }

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Converts the touch point into text-layout coordinates by removing padding and adding the
      // current scroll.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      Layout layout = widget.getLayout();
      int line = layout.getLineForVertical(y);
      int off = layout.getOffsetForHorizontal(line, x);

      URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
      if (link.length != 0) {
        // Only the first span at the touched offset is used.
        String uri = link[0].getURL();

        // These are substring matches anywhere in the URI. A URI whose scheme is the layer
        // protocol is never treated as external, even if it contains any of them.
        boolean isExternalLink = uri.contains("https");
        isExternalLink |= uri.contains("tel");
        isExternalLink |= uri.contains("mailto");
        isExternalLink |= uri.contains("http");
        isExternalLink |= uri.contains("https");
        isExternalLink |= uri.contains("www");
        isExternalLink &= !URI_PROTOCOL.equalsIgnoreCase(Uri.parse(uri).getScheme());

        if (isExternalLink) {
          Intent openAppNavegador = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
          movementContext.startActivity(openAppNavegador);
        } else {
          //Si contiene URI_PROTOCOL es un link de una capa.
          boolean isLayerLink = uri.contains(URI_PROTOCOL);
          if (isLayerLink && mOnCustomLinkMovementMethodListener != null) {
            Uri uriObject = Uri.parse(uri);
            String layerId = uriObject.getQueryParameter(URI_LAYER_PARAMETER);
            if (!TextUtils.isEmpty(layerId)) {
              // A non-numeric layer value makes Integer.parseInt throw NumberFormatException.
              mOnCustomLinkMovementMethodListener.customLinkClicked(Integer.parseInt(layerId));
            }
          }
        }
        // Consumes the lift even when nothing was opened or reported, so the default link click
        // never runs for these spans.
        return true;
      }
    }
    return super.onTouchEvent(widget, buffer, event);
  }
}
