package com.jallelia.secondcanvasexhibition;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Grid of rows x columns on the start screen. Each position holds the index of an artwork of the
 * selected exhibition, or -1 when it is free. There is one instance per process (ExhibApp.scRejilla),
 * and getInstance changes it in place, so whoever holds it always sees the live grid.
 */
public class SCRejilla {

    private static final String DIR_PORTADAS = "portadas";

    private static SCRejilla instance;

    private int filas;
    private int columnas;
    private int[] obras;

    private SCRejilla(int filas, int columnas) {
        configura(filas, columnas);
    }

    /**
     * Creates the grid on the first call. Other dimensions reconfigure the same instance: every position
     * becomes free and the covers, cropped for the old cell size, are deleted. Rows or columns below 1
     * are ignored.
     */
    public static SCRejilla getInstance(Context context, int filas, int columnas) {
        if (filas < 1 || columnas < 1) {
            Log.w("SCRejilla", "Rejilla no válida: " + filas + "x" + columnas);
            return instance;
        }
        if (instance == null) {
            instance = new SCRejilla(filas, columnas);
        } else if (instance.filas != filas || instance.columnas != columnas) {
            instance.configura(filas, columnas);
            borraPortadas(context);
        }
        return instance;
    }

    private void configura(int filas, int columnas) {
        this.filas = filas;
        this.columnas = columnas;
        obras = new int[filas * columnas];
        Arrays.fill(obras, -1);
    }

    /**
     * @return {rows, columns}
     */
    public int[] getConfiguracion() {
        return new int[]{filas, columnas};
    }

    /**
     * @return number of cells, assigned or not
     */
    public int getSize() {
        return obras.length;
    }

    /**
     * @return index of the artwork in the position, or -1 when it is free or outside the grid
     */
    public int getIArtworkInPosition(int pos) {
        if (pos < 0 || pos >= obras.length)
            return -1;
        return obras[pos];
    }

    /**
     * Puts the artwork in the position; -1 frees it.
     */
    public void setIArtworkInPosition(int iArtwork, int pos) {
        if (pos >= 0 && pos < obras.length)
            obras[pos] = iArtwork;
    }

    /**
     * The grid fills the whole screen (the system UI is hidden), split into columns and rows.
     * RejillaAdapter gives its cells this size, and the cover crop uses the same ratio.
     *
     * @return {width, height} of one cell in px
     */
    public int[] getDimensionesCeldaRejilla(Context context) {
        Point pantalla = Helper.getScreenRealSize(context);
        return new int[]{Math.max(1, pantalla.x / columnas), Math.max(1, pantalla.y / filas)};
    }

    /**
     * File of a cell's cropped cover. The artwork index is part of the name, so a cover is not shown once
     * the cell holds another artwork.
     */
    public static File getFicheroPortada(Context context, int rejillaPos, int iArtwork) {
        File dir = new File(context.getFilesDir(), DIR_PORTADAS);
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, "portada_" + rejillaPos + "_" + iArtwork + ".jpg");
    }

    public static void borraPortadas(Context context) {
        File[] portadas = new File(context.getFilesDir(), DIR_PORTADAS).listFiles();
        if (portadas == null)
            return;
        for (File portada : portadas)
            portada.delete();
    }
}
