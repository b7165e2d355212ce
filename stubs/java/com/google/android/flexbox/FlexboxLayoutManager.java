package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for com.google.android.flexbox.FlexboxLayoutManager (flexbox 1.0.0 for the support library, which
 * no registry here serves; the AndroidX flexbox cannot drive a support RecyclerView). Own small code with only
 * the members the app calls: the items are laid out left to right in rows, a row wraps when the next item
 * does not fit the width, and with JustifyContent.CENTER every row is centred. FlexDirection.ROW is the only
 * direction. It does not scroll; with wrap_content the RecyclerView takes the height of the rows.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int mJustifyContent = -1;   // -1: rows start at the left edge

    public FlexboxLayoutManager(Context context) {
    }

    /**
     * Rows are the only direction laid out, so FlexDirection.ROW changes nothing.
     */
    public void setFlexDirection(int flexDirection) {
    }

    public void setJustifyContent(int justifyContent) {
        mJustifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        // With an unspecified width (0) everything goes in one row.
        int anchoDisponible = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> fila = new ArrayList<>();
        int anchoFila = 0;
        int altoFila = 0;

        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int ancho = anchoConMargenes(view);

            if (!fila.isEmpty() && anchoDisponible > 0 && anchoFila + ancho > anchoDisponible) {
                colocaFila(fila, anchoFila, altoFila, top);
                top += altoFila;
                fila.clear();
                anchoFila = 0;
                altoFila = 0;
            }
            fila.add(view);
            anchoFila += ancho;
            altoFila = Math.max(altoFila, altoConMargenes(view));
        }
        if (!fila.isEmpty())
            colocaFila(fila, anchoFila, altoFila, top);
    }

    private void colocaFila(List<View> fila, int anchoFila, int altoFila, int top) {
        int left = getPaddingLeft();
        if (mJustifyContent == JustifyContent.CENTER)
            left += Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - anchoFila) / 2);

        for (View view : fila) {
            int ancho = anchoConMargenes(view);
            layoutDecoratedWithMargins(view, left, top, left + ancho, top + altoConMargenes(view));
            left += ancho;
        }
    }

    private int anchoConMargenes(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int altoConMargenes(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }
}
