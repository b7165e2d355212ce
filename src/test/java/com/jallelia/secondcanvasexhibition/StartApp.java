package com.jallelia.secondcanvasexhibition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command's host (start.sh): Android's part, played by Robolectric, and no more. It opens the manifest's
 * launcher intent (or the admin URI's VIEW intent) on a landscape tablet screen, keeps the main looper running in real
 * time, starts the activities that the app asks for, grants the permissions that the app requests, and gives the
 * steps of the command line, saving a PNG of the screen and of each open dialog under target/start/ and printing the
 * visible texts after each step. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land-mdpi", application = StartApp.Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  private static final File OUT = new File("target/start");
  /** The device's storage, kept between starts: the app's data and its external files. */
  private static final File DEVICE = new File(OUT, "device");
  private final Deque<Screen> stack = new ArrayDeque<>();
  private int shot;
  private CharSequence lastToast;
  private final List<ShadowActivity.PermissionsRequest> handled = new ArrayList<>();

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

  /** One activity of the task, with the request code it was started for (-1: none). */
  private static class Screen {
    final ActivityController<? extends Activity> controller;
    final int requestCode;

    Screen(ActivityController<? extends Activity> controller, int requestCode) {
      this.controller = controller;
      this.requestCode = requestCode;
    }
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    OUT.mkdirs();
    try {
      run(app);
    } finally {
      settle(500);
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
    open(launch, -1);
    settle(3000);
    report("start");
    String[] steps = System.getProperty("start.steps", "").split("\n");
    for (int i = 0; i < steps.length; i++) {
      String step = steps[i].trim();
      if (step.isEmpty()) {
        continue;
      }
      try {
        if (!perform(step)) {
          System.out.println("error: unknown step '" + step + "' (tap:ID item:ID:N type:ID:TEXT back button:ok|cancel|neutral wait:SECONDS)");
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
        tap(find(p[1]));
        settle(1500);
        return true;
      case "item":
        tap(item(find(p[1]), Integer.parseInt(p[2])));
        settle(1500);
        return true;
      case "type":
        View field = find(p[1]);
        field.requestFocus();
        ((TextView) field).setText(p.length > 2 ? p[2] : "");
        settle(300);
        return true;
      case "back":
        View target = topDialog() != null ? topDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(1500);
        return true;
      case "button":
        Dialog d = topDialog();
        if (!(d instanceof AlertDialog) && !(d instanceof android.support.v7.app.AlertDialog)) {
          throw new IllegalStateException("no alert dialog is open");
        }
        int which = "ok".equals(p[1]) ? AlertDialog.BUTTON_POSITIVE
            : "cancel".equals(p[1]) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
            : ((android.support.v7.app.AlertDialog) d).getButton(which);
        tap(button);
        settle(1500);
        return true;
      case "wait":
        settle((long) (Double.parseDouble(p[1]) * 1000));
        return true;
      default:
        return false;
    }
  }

  /** Runs the main looper in real time for ms milliseconds, acting as the host for what the app asks of it. */
  private void settle(long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
      host();
    } while (System.currentTimeMillis() < end);
  }

  private void host() {
    Activity top = stack.isEmpty() ? null : top();
    if (top != null) {
      ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
      if (request != null && !handled.contains(request)) {
        System.out.println("host: permission dialog, allowed: " + String.join(", ", request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        handled.add(request);
      }
      ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
      if (next != null) {
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, also listed there
        open(next.intent, next.requestCode);
        return;
      }
    }
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (started != null) {
      open(started, -1);
      return;
    }
    if (top != null && top.isFinishing()) {
      Screen done = stack.pop();
      done.controller.pause().stop().destroy();
      if (!stack.isEmpty()) {
        Screen back = stack.peek();
        if (done.requestCode >= 0) {
          shadowOf(back.controller.get()).receiveResult(done.controller.getIntent(),
              shadowOf(done.controller.get()).getResultCode(), shadowOf(done.controller.get()).getResultIntent());
        }
        back.controller.restart().resume().visible();
      } else {
        System.out.println("host: the last activity finished; the app is closed");
      }
    }
  }

  /** Starts an intent as the launcher and activity manager would. */
  private void open(Intent intent, int requestCode) {
    if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
      return; // the permission dialog: answered above from the activity's request
    }
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
    ComponentName component = intent.getComponent();
    if (component == null && !found.isEmpty()) {
      component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }
    if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
      System.out.println("host: opened outside the app, then back: " + intent);
      if (requestCode >= 0 && !stack.isEmpty()) {
        shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
      }
      return;
    }
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
    while (!stack.isEmpty() && clearTask) {
      stack.pop().controller.pause().stop().destroy();
    }
    if (!stack.isEmpty()) {
      stack.peek().controller.pause().stop();
    }
    System.out.println("host: opens " + cls.getSimpleName());
    stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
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

  private Activity top() {
    return stack.peek().controller.get();
  }

  private Dialog topDialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i).isShowing()) {
        return shown.get(i);
      }
    }
    return null;
  }

  private View find(String idName) {
    Application app = RuntimeEnvironment.getApplication();
    int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
    Dialog d = topDialog();
    View v = id == 0 ? null : (d != null ? d.getWindow() : top().getWindow()).getDecorView().findViewById(id);
    if (v == null) {
      throw new IllegalArgumentException("no view with id '" + idName + "' in the top window");
    }
    return v;
  }

  private View item(View list, int position) throws Exception {
    if (list instanceof RecyclerView) {
      RecyclerView rv = (RecyclerView) list;
      rv.scrollToPosition(position);
      settle(200);
      RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
      if (holder == null) {
        throw new IllegalArgumentException("no item " + position + " in " + list);
      }
      return holder.itemView;
    }
    AdapterView<?> av = (AdapterView<?>) list;
    av.setSelection(position);
    settle(200);
    return av.getChildAt(position - av.getFirstVisiblePosition());
  }

  /** A finger down and up at the middle of the view, through its window. */
  private void tap(View v) throws Exception {
    if (!v.isShown()) {
      throw new IllegalStateException("the view " + name(v) + " is not shown");
    }
    int[] at = new int[2];
    v.getLocationInWindow(at);
    float x = at[0] + v.getWidth() / 2f;
    float y = at[1] + v.getHeight() / 2f;
    View root = v.getRootView();
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
    root.dispatchTouchEvent(down);
    root.dispatchTouchEvent(up);
    down.recycle();
    up.recycle();
  }

  private void report(String step) throws Exception {
    shot++;
    String base = String.format("%02d-%s", shot, step.replaceAll("[^A-Za-z0-9_]+", "_"));
    Activity top = stack.isEmpty() ? null : top();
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
      System.out.println(indent + name(v) + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        texts(((ViewGroup) v).getChildAt(i), indent);
      }
    }
  }

  private static String name(View v) {
    try {
      return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return v.getClass().getSimpleName();
    }
  }
}
