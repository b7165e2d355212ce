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
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Android's part under Robolectric, for the start command and the tests: keeps the main looper running in real time,
 * starts the activities that the app asks for (its own ones; others count as opened outside and closed again),
 * finishes them back to the one below with their result, grants the permissions that the app requests as a user
 * who allows them, and gives taps, gestures, keys and typing through the top window.
 */
public class Host {
  private final Deque<Screen> stack = new ArrayDeque<>();
  private final List<ShadowActivity.PermissionsRequest> handled = new ArrayList<>();
  private Bitmap frame;
  /** The intents that the app opened outside itself, in order. */
  public final List<Intent> outside = new ArrayList<>();

  public Host() {
    // Robolectric's native graphics look up their NIO classes on first use. Done here, on the main thread, a worker
    // interrupted in its first decode (a cancelled thumbnail task) can no longer fail that lookup and abort the JVM.
    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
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

  /** Runs the main looper in real time for ms milliseconds, acting as the host for what the app asks of it. */
  public void settle(long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
      host();
      draw();
    } while (System.currentTimeMillis() < end);
  }

  /** Settles until the condition holds, for at most ms milliseconds; tells whether it held. */
  public boolean settleUntil(java.util.function.BooleanSupplier condition, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      settle(50);
    }
    return true;
  }

  private void host() {
    Activity top = top();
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

  /** Draws the top window as the display does on each frame (Robolectric draws none), so views' onDraw runs. */
  private void draw() {
    View root = top() == null ? null : top().getWindow().getDecorView();
    if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
      return;
    }
    if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
      frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    }
    root.draw(new Canvas(frame));
  }

  /** The last frame drawn of the top window: what the visitor sees. */
  public Bitmap frame() {
    return frame;
  }

  /** Starts an intent as the launcher and activity manager would. */
  public void open(Intent intent, int requestCode) {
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
      outside.add(intent);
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
    for (boolean first = true; !stack.isEmpty() && clearTask; first = false) {
      ActivityController<? extends Activity> cleared = stack.pop().controller; // those below the top are stopped
      (first ? cleared.pause().stop() : cleared).destroy();
    }
    if (!stack.isEmpty()) {
      stack.peek().controller.pause().stop();
    }
    System.out.println("host: opens " + cls.getSimpleName());
    stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
  }

  /** The process ends: its activities are destroyed as they are, with no pause that would start the app's timers. */
  public void close() {
    while (!stack.isEmpty()) {
      stack.pop().controller.destroy();
    }
  }

  /** The activity on top of the task, or null. */
  public Activity top() {
    return stack.isEmpty() ? null : stack.peek().controller.get();
  }

  public Dialog topDialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int i = shown.size() - 1; i >= 0; i--) {
      if (shown.get(i).isShowing()) {
        return shown.get(i);
      }
    }
    return null;
  }

  /** The view with the id in the top window: where several share it, the one that is shown on the screen. */
  public View find(String idName) {
    Application app = RuntimeEnvironment.getApplication();
    int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
    Dialog d = topDialog();
    List<View> found = new ArrayList<>();
    if (id != 0) {
      withId((d != null ? d.getWindow() : top().getWindow()).getDecorView(), id, found);
    }
    for (View v : found) {
      if (v.isShown() && v.getGlobalVisibleRect(new Rect())) { // not hidden, nor moved or scrolled out of sight
        return v;
      }
    }
    if (found.isEmpty()) {
      throw new IllegalArgumentException("no view with id '" + idName + "' in the top window");
    }
    return found.get(0);
  }

  private static void withId(View v, int id, List<View> found) {
    if (v.getId() == id) {
      found.add(v);
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        withId(((ViewGroup) v).getChildAt(i), id, found);
      }
    }
  }

  public View item(View list, int position) throws Exception {
    if (list instanceof RecyclerView) {
      RecyclerView rv = (RecyclerView) list;
      // as a user does, waits for the list to fill (a download may fill it)
      settleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position, 15000);
      rv.scrollToPosition(position);
      settle(200);
      RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
      if (holder == null) {
        throw new IllegalArgumentException("no item " + position + " in " + list);
      }
      return holder.itemView;
    }
    if (list instanceof AdapterView) {
      AdapterView<?> av = (AdapterView<?>) list;
      av.setSelection(position);
      settle(200);
      return av.getChildAt(position - av.getFirstVisiblePosition());
    }
    View row = ((ViewGroup) list).getChildAt(position); // a plain group of rows, such as a menu
    if (row == null) {
      throw new IllegalArgumentException("no item " + position + " in " + name(list));
    }
    return row;
  }

  /** The middle of a shown view, in its window. */
  private static float[] middle(View v) {
    if (!v.isShown()) {
      throw new IllegalStateException("the view " + name(v) + " is not shown");
    }
    int[] at = new int[2];
    v.getLocationInWindow(at);
    return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
  }

  /** One finger's event at (x, y) of the view's window, given through the window. */
  public static void touch(View v, int action, long down, long at, float x, float y) {
    MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
    v.getRootView().dispatchTouchEvent(e);
    e.recycle();
  }

  /** A finger down and up at the middle of the view, through its window. */
  public void tap(View v) throws Exception {
    float[] p = middle(v);
    long now = SystemClock.uptimeMillis();
    touch(v, MotionEvent.ACTION_DOWN, now, now, p[0], p[1]);
    touch(v, MotionEvent.ACTION_UP, now, now + 50, p[0], p[1]);
  }

  /** Two taps in quick succession at the middle of the view, through its window. */
  public void doubleTap(View v) throws Exception {
    float[] p = middle(v);
    doubleTap(v, p[0], p[1]);
  }

  /** Two taps in quick succession at (x, y) of the view's window, through the window. */
  public void doubleTap(View v, float x, float y) {
    long now = SystemClock.uptimeMillis();
    for (long t = now; t <= now + 150; t += 150) {
      touch(v, MotionEvent.ACTION_DOWN, t, t, x, y);
      touch(v, MotionEvent.ACTION_UP, t, t + 50, x, y);
    }
  }

  /** A finger put down at the middle of the view, moved by (dx, dy) in ten steps and lifted once still (no fling). */
  public void drag(View v, float dx, float dy) throws Exception {
    float[] p = middle(v);
    long now = SystemClock.uptimeMillis();
    touch(v, MotionEvent.ACTION_DOWN, now, now, p[0], p[1]);
    for (int s = 1; s <= 10; s++) {
      touch(v, MotionEvent.ACTION_MOVE, now, now + s * 30, p[0] + dx * s / 10, p[1] + dy * s / 10);
    }
    touch(v, MotionEvent.ACTION_UP, now, now + 600, p[0] + dx, p[1] + dy);
  }

  /** Two fingers about the view's middle, spread apart (or pinched together) from one distance to another, and lifted. */
  public void pinch(View v, float from, float to) throws Exception {
    float[] p = middle(v);
    PointerProperties[] ids = {new PointerProperties(), new PointerProperties()};
    PointerCoords[] at = {new PointerCoords(), new PointerCoords()};
    ids[1].id = 1;
    float[] spread = {from, from, (from + to) / 2, to, to, to};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, MotionEvent.ACTION_MOVE,
        MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << 8, MotionEvent.ACTION_UP};
    long now = SystemClock.uptimeMillis();
    for (int s = 0; s < actions.length; s++) {
      for (int i = 0; i < 2; i++) {
        at[i].x = p[0] + (i * 2 - 1) * spread[s] / 2;
        at[i].y = p[1];
      }
      int fingers = s == 0 || s == actions.length - 1 ? 1 : 2;
      MotionEvent e = MotionEvent.obtain(now, now + s * 20, actions[s], fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
      v.getRootView().dispatchTouchEvent(e);
      e.recycle();
    }
  }

  static String name(View v) {
    try {
      return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return v.getClass().getSimpleName();
    }
  }

  /** The home key: the top activity goes to the background and no activity of the app comes back. */
  public void home() {
    stack.peek().controller.pause().stop();
  }

  /** The back key, to the top window. */
  public void back() throws Exception {
    View target = (topDialog() != null ? topDialog().getWindow() : top().getWindow()).getDecorView();
    target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /** Taps a button (AlertDialog.BUTTON_*) of the open alert dialog. */
  public void button(int which) throws Exception {
    Dialog d = topDialog();
    if (d instanceof AlertDialog) {
      tap(((AlertDialog) d).getButton(which));
    } else if (d instanceof android.support.v7.app.AlertDialog) {
      tap(((android.support.v7.app.AlertDialog) d).getButton(which));
    } else {
      throw new IllegalStateException("no alert dialog is open");
    }
  }

  /** Types text into a field, replacing what it held; a number picker is turned to the number, as its wheel is. */
  public void type(View field, String text) {
    if (field instanceof NumberPicker) {
      ((NumberPicker) field).setValue(Integer.parseInt(text));
      return;
    }
    field.requestFocus();
    ((TextView) field).setText(text);
  }
}
