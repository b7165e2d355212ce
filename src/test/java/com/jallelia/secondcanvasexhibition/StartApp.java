package com.jallelia.secondcanvasexhibition;


import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host (start.sh): Android's part, played by Robolectric, and no more. It opens the manifest's
 * launcher intent (or the admin URI's VIEW intent) on a landscape tablet screen, keeps the main looper running in real
 * time, starts the activities that the app asks for, grants the permissions that the app requests, and gives the
 * steps of the command line through {@link Host}, saving a PNG of the screen and of each open dialog under target/start/ and printing the
 * visible texts after each step. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land-mdpi", application = StartApp.Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  private static final File OUT = new File("target/start");
  /** The device's storage, kept between starts: the app's data and its external files. */
  private static final File DEVICE = new File(OUT, "device");
  private final Host host = new Host();
  private int shot;
  private CharSequence lastToast;

  /** The app's own Application, given back the device's storage before the app starts, as a device keeps it. */
  public static class Device extends ExhibApp {
    @Override
    public void onCreate() {
      try {
        copy(new File(DEVICE, "data"), getDataDir());
        copy(new File(DEVICE, "external"), getExternalCacheDir().getParentFile());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      super.onCreate();
    }
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    OUT.mkdirs();
    // Robolectric decodes no media: the device's player takes each sound and video to be 10 s long.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
    // After a restart the numbering goes on from the screens of the start before.
    shot = OUT.list((dir, name) -> name.endsWith(".png") && !name.contains("-dialog")).length;
    try {
      run(app);
    } finally {
      host.settle(500);
      copy(app.getDataDir(), new File(DEVICE, "data"));
      copy(app.getExternalCacheDir().getParentFile(), new File(DEVICE, "external"));
    }
  }

  private void run(Application app) throws Exception {
    Intent launch = Boolean.getBoolean("start.admin")
        ? new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.uri_modo_admin)))
        : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    launch.setPackage(app.getPackageName());
    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    host.open(launch, -1);
    host.settle(3000);
    report("start");
    String[] steps = System.getProperty("start.steps", "").split("\n");
    for (int i = 0; i < steps.length; i++) {
      String step = steps[i].trim();
      if (step.isEmpty()) {
        continue;
      }
      try {
        if (!perform(step)) {
          System.out.println("error: unknown step '" + step + "' (tap:ID item:ID:N type:ID:TEXT drag:ID:DX:DY pinch:ID:FACTOR"
              + " doubletap:ID back home button:ok|cancel|neutral wait:SECONDS)");
          return;
        }
      } catch (Throwable t) {
        System.out.println("error in step '" + step + "': " + t);
        t.printStackTrace(System.out);
        return;
      }
      if (ShadowProcess.wasKilled(Process.myPid())) {
        System.out.println("host: the app ended its process; the launcher intent that it scheduled starts it anew");
        StringBuilder rest = new StringBuilder();
        for (int j = i + 1; j < steps.length; j++) {
          rest.append(steps[j]).append('\n');
        }
        try (FileOutputStream o = new FileOutputStream(new File(OUT, "restart"))) {
          o.write(rest.toString().getBytes("UTF-8"));
        }
        return;
      }
      report(step);
    }
  }

  private boolean perform(String step) throws Exception {
    String[] p = step.split(":", 3);
    switch (p[0]) {
      case "tap":
        host.tap(host.find(p[1]));
        break;
      case "item":
        host.tap(host.item(host.find(p[1]), Integer.parseInt(p[2])));
        break;
      case "type":
        host.type(host.find(p[1]), p.length > 2 ? p[2] : "");
        break;
      case "drag":
        String[] by = p[2].split(":");
        host.drag(host.find(p[1]), Float.parseFloat(by[0]), Float.parseFloat(by[1]));
        break;
      case "pinch":
        View v = host.find(p[1]);
        float factor = Float.parseFloat(p[2]);
        float from = 0.8f * Math.min(v.getWidth(), v.getHeight()) / Math.max(factor, 1); // both spreads fit the view
        host.pinch(v, from, from * factor);
        break;
      case "doubletap":
        host.doubleTap(host.find(p[1]));
        break;
      case "back":
        host.back();
        break;
      case "home":
        host.home();
        break;
      case "button":
        host.button("ok".equals(p[1]) ? AlertDialog.BUTTON_POSITIVE
            : "cancel".equals(p[1]) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
        break;
      case "wait":
        host.settle((long) (Double.parseDouble(p[1]) * 1000));
        return true;
      default:
        return false;
    }
    host.settle(1500);
    return true;
  }

  private static void copy(File from, File to) throws Exception {
    File[] children = from.listFiles();
    if (children == null) {
      return;
    }
    to.mkdirs();
    for (File child : children) {
      if (child.isDirectory()) {
        copy(child, new File(to, child.getName()));
      } else {
        java.nio.file.Files.copy(child.toPath(), new File(to, child.getName()).toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  private void report(String step) throws Exception {
    shot++;
    String base = String.format("%02d-%s", shot, step.replaceAll("[^A-Za-z0-9_]+", "_"));
    Activity top = host.top();
    System.out.println("== " + shot + " " + step + (top == null ? "" : " -> " + top.getClass().getSimpleName()));
    if (top != null) {
      save(top.getWindow().getDecorView(), base);
      texts(top.getWindow().getDecorView(), "  ");
    }
    int n = 0;
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing()) {
        System.out.println("  dialog:");
        save(d.getWindow().getDecorView(), base + "-dialog" + (++n));
        texts(d.getWindow().getDecorView(), "    ");
      }
    }
    CharSequence toast = ShadowToast.getTextOfLatestToast();
    if (toast != null && toast != lastToast) {
      System.out.println("  toast: " + toast);
      lastToast = toast;
    }
  }

  private void save(View root, String name) throws Exception {
    if (root.getWidth() <= 0 || root.getHeight() <= 0) {
      return;
    }
    Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bm));
    File f = new File(OUT, name + ".png");
    try (FileOutputStream o = new FileOutputStream(f)) {
      bm.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
    System.out.println("  screenshot: " + f.getPath());
  }

  private void texts(View v, String indent) {
    if (!v.isShown()) {
      return;
    }
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(indent + Host.name(v) + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        texts(((ViewGroup) v).getChildAt(i), indent);
      }
    }
  }

}
