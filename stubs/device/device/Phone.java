// The phone's part, not the app's: Android itself (Robolectric) hosting the app, and its user. See the
// class comment below; the README's "The start" names it.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The phone's part, not the app's: hosts the app under Robolectric as a phone would and plays its
 * user. It starts the backend stand-in, points the app's settings at it, creates Picasso's
 * provider, launches the manifest's launcher activity, then reads commands from standard input and
 * prints the visible screen after each. The app's data folder is copied in at start and back at
 * the end, so a second start with the same folder is a later run; the backend keeps this user's
 * state there too (BACKEND_STATE), and the phone the permissions the user gave (PERMISSIONS).
 *
 * Commands: tap TEXT | tap @id | hold TEXT|@id | type @id TEXT | back | home (leave and come back)
 * | allow | deny | wait [SECONDS]
 * | swipe left|right|up|down [@id] | link [N] | gps LAT LNG | gps off | push JSON | shot FILE.png | screen | quit. Tests drive it the same
 * way: Phone.launch(), then command(...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	static PrintStream out = System.out;

	public static void main(String[] args) {
		// The test runs in Robolectric's own class loader: hand the folder over as a property.
		File data = new File(args.length > 0 ? args[0] : "phone-data").getAbsoluteFile();
		data.mkdirs();
		System.setProperty("phone.data", data.getPath());
		Result result = new JUnitCore().run(Phone.class);
		result.getFailures().forEach(f -> out.println("! " + f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Application app;
	/** What the phone did outside the app (browser, dialer, permission prompts), in order. */
	public final List<Intent> outside = new ArrayList<>();
	private final List<String> notes = new ArrayList<>();
	private static final long HOLD_MS = 4000;
	/** In the data folder, not the app's: the backend stand-in's record of this user from start to start. */
	private static final String BACKEND_STATE = "backend-user.json";
	private static final String PERMISSIONS = "phone-permissions.txt";

	/**
	 * Inside a Robolectric test: starts the backend stand-in, points the app at it, creates
	 * Picasso's provider and launches the launcher activity, as the phone does at a tap on the icon.
	 */
	public static Phone launch() {
		Phone phone = new Phone();
		phone.app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PicassoProvider.class, phone.app.getPackageName() + ".com.squareup.picasso");
		com.seldezo.androidstudiotemplate.AppConfig.setBaseURL(backend.Backend.shared().url());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(phone.app.getPackageName());
		ResolveInfo info = phone.app.getPackageManager().resolveActivity(launch, 0);
		launch.setComponent(new ComponentName(phone.app, info.activityInfo.name));
		phone.start(launch);
		phone.settle();
		return phone;
	}

	/** The start's session: commands from standard input, the screen after each. */
	@Test
	public void run() throws Exception {
		File dataFolder = new File(System.getProperty("phone.data"));
		copyTree(dataFolder.toPath(), RuntimeEnvironment.getApplication().getDataDir().toPath());
		out.println("backend " + backend.Backend.shared().url());
		Path userState = dataFolder.toPath().resolve(BACKEND_STATE);
		backend.Backend.shared().load(userState);
		// The permissions the user gave in an earlier run stay given, as on a phone.
		Path granted = dataFolder.toPath().resolve(PERMISSIONS);
		if (Files.exists(granted)) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Files.readAllLines(granted).toArray(new String[0]));
		Phone phone = launch();
		out.print(phone.takeNotes() + phone.screen());

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (!phone.stack.isEmpty() && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.equals("quit")) break;
			out.println("> " + line);
			try {
				String screen = phone.command(line);
				out.print(phone.takeNotes() + (line.startsWith("shot") ? "" : screen));
			} catch (RuntimeException e) {
				out.print(phone.takeNotes());
				out.println("! " + e);
			}
		}
		if (!phone.stack.isEmpty()) { // the user leaves the app before it is closed
			phone.stack.get(phone.stack.size() - 1).pause().stop();
			phone.settle();
		}
		QueuedWork.waitToFinish();
		copyTree(phone.app.getDataDir().toPath(), dataFolder.toPath());
		backend.Backend.shared().save(userState);
		List<String> given = new ArrayList<>();
		for (String name : phone.app.getPackageManager().getPackageInfo(phone.app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
			if (phone.app.checkSelfPermission(name) == android.content.pm.PackageManager.PERMISSION_GRANTED) given.add(name);
		}
		Files.write(granted, given);
	}

	private String takeNotes() {
		StringBuilder s = new StringBuilder();
		for (String n : notes) s.append(n).append('\n');
		notes.clear();
		return s.toString();
	}

	/** Does what the user typed, lets the app settle, and returns the screen. */
	public String command(String line) {
		String[] w = line.trim().split("\\s+", 3);
		String rest = line.trim().substring(w[0].length()).trim();
		switch (w[0]) {
			case "tap": tap(find(rest, true)); break;
			case "hold": hold(find(rest, true)); break;
			case "type": ((EditText) find(w[1], true)).setText(w.length > 2 ? w[2] : ""); break;
			case "back": back(); break;
			case "home": stack.get(stack.size() - 1).pause().stop(); settle(); stack.get(stack.size() - 1).restart().resume(); break;
			case "allow": answerPermissions(true); break;
			case "deny": answerPermissions(false); break;
			case "wait": advance(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : 1000); break;
			case "swipe": swipe(w); break;
			case "link": link(w); break;
			case "gps": if (w[1].equals("off")) locationOff(); else gps(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
			case "push": push(rest); break;
			case "shot": shot(new File(w[1])); break;
			case "screen": break;
			default: throw new IllegalArgumentException("? tap TEXT | tap @id | hold TEXT|@id | type @id TEXT | back | home | allow | deny | wait [S] | swipe left|right|up|down [@id] | link [N] | gps LAT LNG | gps off | push JSON | shot FILE | quit");
		}
		settle();
		if (stack.isEmpty()) notes.add("(the app has closed)");
		return stack.isEmpty() ? "" : screen();
	}

	// --- activities ---

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void start(Intent intent) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
		stack.add(c);
		if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
	}

	/** Starts what the app asked to start, closes what finished: the system's part of the stack. */
	private boolean followActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			Intent next;
			while ((next = shadowOf(a).getNextStartedActivity()) != null) {
				changed = true;
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					start(next);
				} else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) && allGranted(next)) {
					// The system answers at once for permissions the user already gave.
					answerPermissions(true);
				} else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
					outside.add(next);
					notes.add("(asks for permission: " + String.join(", ", next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + " - allow / deny)");
				} else {
					outside.add(next);
					notes.add("(opens outside the app: " + next.getAction() + " " + next.getDataString() + ")");
				}
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				changed = true;
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				try {
					c.pause().stop().destroy();
				} catch (RuntimeException e) {
					c.destroy();
				}
				if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
			}
		}
		return changed;
	}

	// --- time and network ---

	/** Lets the main looper run until the network answers have arrived and nothing more happens. */
	public void settle() {
		int quiet = 0;
		for (int i = 0; i < 800 && quiet < 6; i++) {
			// The phone's clock runs while it waits, one frame at a time: layouts and animations go on.
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			boolean changed = followActivities() | sizePages();
			sleep(25);
			cacheReadsDone();
			boolean busy = changed || !shadowOf(Looper.getMainLooper()).isIdle() || HTTP.getActiveCount() > 0;
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/**
	 * The app's HTTP threads, and its cache thread that reads a cached answer before a request goes
	 * out: work under way there keeps the phone waiting for the answer.
	 */
	private static final java.util.concurrent.ThreadPoolExecutor HTTP = (java.util.concurrent.ThreadPoolExecutor) jsonCacheManager("sHttp", com.loopj.android.http.AsyncHttpClient.class).getThreadPool();
	private static final java.util.concurrent.ExecutorService CACHE = jsonCacheManager("sCacheThread", java.util.concurrent.ExecutorService.class);

	private static <T> T jsonCacheManager(String field, Class<T> type) {
		try {
			java.lang.reflect.Field f = com.quanovo.libv2.net.JsonCacheManager.class.getDeclaredField(field);
			f.setAccessible(true);
			return type.cast(f.get(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the cache reads queued so far are done (they hand their request on, or answer). */
	private static void cacheReadsDone() {
		try {
			CACHE.submit(() -> { }).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The clock moves on: delayed work and due alarms run, as they would while the user waits. It
	 * jumps from one due event to the next, waiting for the network at each.
	 */
	private void advance(long ms) {
		long end = SystemClock.uptimeMillis() + ms;
		while (true) {
			long next = end;
			java.time.Duration task = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			if (task.toMillis() > 0) next = Math.min(next, task.toMillis());
			for (long due : alarmsDue().values()) next = Math.min(next, due);
			long now = SystemClock.uptimeMillis();
			if (next > now) shadowOf(Looper.getMainLooper()).idleFor(next - now, TimeUnit.MILLISECONDS);
			fireDueAlarms();
			settle();
			if (next >= end) return;
		}
	}

	/**
	 * When each scheduled alarm is due on the phone's clock. The app may compute wall-clock times
	 * from the JVM's real clock; on the phone, wall time passes with the phone's own clock.
	 */
	private final java.util.Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmDue = new java.util.IdentityHashMap<>();

	private java.util.Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsDue() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		java.util.Map<ShadowAlarmManager.ScheduledAlarm, Long> due = new java.util.IdentityHashMap<>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Long at = alarmDue.get(a);
			if (at == null) {
				boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
				at = SystemClock.uptimeMillis() + a.triggerAtTime - (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
			}
			due.put(a, at);
		}
		alarmDue.clear();
		alarmDue.putAll(due);
		return due;
	}

	private void fireDueAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (java.util.Map.Entry<ShadowAlarmManager.ScheduledAlarm, Long> a : alarmsDue().entrySet()) {
			if (a.getValue() <= SystemClock.uptimeMillis()) alarms.fireAlarm(a.getKey());
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// --- the user ---

	/** The top activity's window, then the windows over it (dialogs, popups), bottom to top. */
	private List<View> windows() {
		View decor = top().getWindow().getDecorView();
		List<View> roots = new ArrayList<>();
		roots.add(decor);
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v != decor && v.isShown() && v.getWindowToken() != null && owner(v.getContext()) == top()) roots.add(v);
		}
		return roots;
	}

	private static Activity owner(Context c) {
		while (c instanceof android.content.ContextWrapper) {
			if (c instanceof Activity) return (Activity) c;
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return null;
	}

	private List<View> visibleViews() {
		List<View> found = new ArrayList<>();
		for (View root : windows()) collect(root, found);
		return found;
	}

	/** The system's permission prompt: the user answers it with allow or deny. */
	private boolean allGranted(Intent request) {
		for (String name : request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) {
			if (app.checkSelfPermission(name) != android.content.pm.PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	private void answerPermissions(boolean allow) {
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
		if (request == null) throw new IllegalStateException("no permission was asked for");
		int[] results = new int[request.requestedPermissions.length];
		if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
		java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
		// Through the activity's own dispatch, as the system answers: that also ends its pending request.
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, top(), "dispatchRequestPermissionsResult",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, answer));
	}

	private static void collect(View v, List<View> found) {
		if (v.getVisibility() != View.VISIBLE || !shown(v, new Rect())) return;
		found.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), found);
		}
	}

	/** On screen, r its visible part. A WebView whose page takes no room shows where its parent does. */
	private static boolean shown(View v, Rect r) {
		return (v instanceof WebView && v.getHeight() == 0 ? (View) v.getParent() : v).getGlobalVisibleRect(r);
	}

	/** The first view, top to bottom, in the topmost window that shows it: a dialog covers the screen. */
	public View find(String what) {
		return find(what, false);
	}

	/**
	 * As find; for a finger (touch), the search ends at a window that takes every touch, as a
	 * dialog's does: what lies beneath it can't be reached. A window that is not focusable, or not
	 * touch-modal, lets touches outside it through (a PopupWindow that is not focusable).
	 */
	private View find(String what, boolean touch) {
		List<View> roots = windows();
		for (int w = roots.size() - 1; w >= 0; w--) {
			if (touch && w < roots.size() - 1 && takesEveryTouch(roots.get(w + 1))) break;
			List<View> views = new ArrayList<>();
			collect(roots.get(w), views);
			for (int pass = 0; pass < 2; pass++) {
				for (View v : views) {
					if (what.startsWith("@")) {
						if (pass == 0 && v.getId() != View.NO_ID && what.substring(1).equals(idName(v))) return v;
					} else {
						String t = text(v);
						if (t != null && (pass == 0 ? t.trim().equals(what) : t.contains(what))) return v;
					}
				}
			}
		}
		throw new IllegalArgumentException("nothing visible shows " + what);
	}

	private static boolean takesEveryTouch(View root) {
		if (!(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) return false;
		int flags = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).flags;
		return (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0;
	}

	private void tap(View v) {
		for (View c = v; c != null; ) {
			ViewParent p = c.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(c);
				if (!c.isClickable() || c == v && !v.hasOnClickListeners()) {
					list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
					return;
				}
			}
			if (c.isClickable() && c.isEnabled() && (c.hasOnClickListeners() || c instanceof Checkable)) {
				c.performClick();
				return;
			}
			c = p instanceof View ? (View) p : null;
		}
		v.performClick();
	}

	/**
	 * A finger pressed on the view, kept there HOLD_MS and lifted: long presses fire on the clock,
	 * press-and-hold timers (java.util.Timer) on the wall clock, so both move on.
	 */
	private void hold(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis(), until = System.currentTimeMillis() + HOLD_MS;
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		advance(HOLD_MS);
		sleep(Math.max(0, until - System.currentTimeMillis()));
		settle();
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private void back() {
		List<View> roots = windows();
		View front = roots.get(roots.size() - 1);
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow().getDecorView() == front) {
				d.onBackPressed();
				return;
			}
		}
		// The key goes down and up through the window, as the phone's back key does.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void swipe(String[] w) {
		View v = w.length > 2 ? find(w[2]) : null;
		if (w[1].equals("up") || w[1].equals("down")) {
			// the finger moves up: the first view that can scroll further down shows what is below
			int dir = w[1].equals("up") ? 1 : -1;
			if (v == null) for (View c : visibleViews()) if (v == null && c.canScrollVertically(dir)) v = c;
			if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(dir * 2 * v.getHeight() / 3);
			else if (v != null) v.scrollBy(0, dir * 2 * v.getHeight() / 3);
			return;
		}
		if (v == null) {
			for (View c : visibleViews()) if (c instanceof androidx.viewpager.widget.ViewPager) v = c;
		}
		androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) v;
		// a finger drags across three quarters of the pager, so a pull past its last page reaches what wraps it
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float from = at[0] + v.getWidth() * ("left".equals(w[1]) ? 0.85f : 0.1f), to = at[0] + v.getWidth() * ("left".equals(w[1]) ? 0.1f : 0.85f);
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, at[1] + v.getHeight() / 2f, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
		// the page slides as the screen redraws (nothing draws here): frame by frame until it settles
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
			pager.computeScroll();
		}
	}

	private static final Pattern LINK = Pattern.compile("(?is)<a\\s[^>]*?href=[\"']([^\"']*)[\"'][^>]*>(.*?)</a>");

	/** The links of the front web page: "link" lists them (a picture by its file name), "link N" taps the Nth. */
	private void link(String[] w) {
		WebView web = null;
		for (View v : visibleViews()) if (v instanceof WebView) web = (WebView) v;
		if (web == null) throw new IllegalArgumentException("no web page is visible");
		List<String> hrefs = new ArrayList<>();
		StringBuilder list = new StringBuilder("(links:");
		ShadowWebView s = shadowOf(web);
		Matcher m = LINK.matcher(html(web, ""));
		while (m.find()) {
			hrefs.add(m.group(1).replace("&amp;", "&"));
			String label = m.group(2).replaceAll("(?is)<img[^>]*?src=[\"'][^\"']*?([^/\"']*)[\"'][^>]*>", "[$1]").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			list.append(' ').append(hrefs.size()).append(' ').append(label.isEmpty() ? m.group(1) : label);
		}
		list.append(')');
		if (w.length < 2) {
			notes.add(list.toString());
			return;
		}
		int n = Integer.parseInt(w[1]);
		if (n < 1 || n > hrefs.size()) throw new IllegalArgumentException("no link " + n + " " + list);
		// as the web engine does on a tap: the page's client may take the link, else the page loads it
		WebViewClient client = s.getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(web, hrefs.get(n - 1))) web.loadUrl(hrefs.get(n - 1));
	}

	/** The finger moves up (the content on) or down by two thirds of the frontmost list or scroll view. */
	/** The device's position, as its GPS would report it: location on, a fix from GPS and network. */
	private void gps(double lat, double lng) {
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
			shadowOf(lm).setProviderEnabled(provider, true);
			android.location.Location l = new android.location.Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setAccuracy(10);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
	}

	/**
	 * A push from the brand's server, as Firebase Cloud Messaging delivers it: the payload's fields
	 * go as extras to the app's MESSAGING_EVENT service of the manifest; then the user taps the
	 * notification it posted, which brings its activity to the front with its intent.
	 */
	private void push(String json) {
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<android.app.Notification> before = shadowOf(nm).getAllNotifications();
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		try {
			org.json.JSONObject payload = new org.json.JSONObject(json);
			for (java.util.Iterator<String> k = payload.keys(); k.hasNext(); ) {
				String key = k.next();
				event.putExtra(key, payload.getString(key));
			}
			ResolveInfo info = app.getPackageManager().resolveService(event, 0);
			Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(android.app.Service.class), event)
					.create().startCommand(0, 1).destroy();
		} catch (org.json.JSONException | ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		for (android.service.notification.StatusBarNotification s : nm.getActiveNotifications()) {
			android.app.Notification n = s.getNotification();
			if (before.contains(n)) continue;
			notes.add("(notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + " - the user opens it)");
			if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(s.getTag(), s.getId());
			bringToFront(shadowOf(n.contentIntent).getSavedIntent());
			return;
		}
		notes.add("(no notification)");
	}

	/** The activity of a singleTask launch: those above it close, it gets the intent and resumes. */
	private void bringToFront(Intent intent) {
		int i = stack.size() - 1;
		while (i >= 0 && !stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) i--;
		if (i < 0) {
			start(intent);
			return;
		}
		boolean wasTop = i == stack.size() - 1;
		for (boolean first = true; stack.size() - 1 > i; first = false) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
			if (first) c.pause().stop();
			c.destroy();
		}
		ActivityController<? extends Activity> c = stack.get(i);
		if (wasTop) c.pause();
		c.newIntent(intent);
		if (!wasTop) c.restart();
		c.resume();
	}

	/** The user switches location off: no provider gives a position. */
	private void locationOff() {
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
	}

	private void shot(File file) {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : windows()) {
			// the test web engine draws nothing: a page is drawn in its WebView's place, under what lies above
			List<View> views = new ArrayList<>();
			collect(root, views);
			List<Runnable> undo = new ArrayList<>();
			for (View v : views) {
				if (!(v instanceof WebView) || v.getWidth() == 0 || v.getHeight() == 0) continue;
				Bitmap picture = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas page = new Canvas(picture);
				page.drawColor(android.graphics.Color.WHITE);
				page((WebView) v, v.getWidth(), page);
				android.graphics.drawable.Drawable old = v.getForeground();
				v.setForeground(new android.graphics.drawable.BitmapDrawable(v.getResources(), picture));
				undo.add(() -> v.setForeground(old));
			}
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
			undo.forEach(Runnable::run);
		}
		try (FileOutputStream os = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		notes.add("(wrote " + file + ")");
	}

	/**
	 * As a phone's web engine does, a WebView takes the frame it is laid out in, and one that wraps
	 * its content takes the height its page needs (the test engine does neither). True when one changed.
	 */
	private boolean sizePages() {
		boolean changed = false;
		for (View v : visibleViews()) {
			if (!(v instanceof WebView)) continue;
			if (framed.add((WebView) v)) {
				takeFrames((WebView) v);
				v.requestLayout();
				changed = true;
			}
			if (v.getMeasuredWidth() == 0 || v.getLayoutParams() == null || v.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) continue;
			int height = page((WebView) v, v.getMeasuredWidth(), null);
			if (v.getMinimumHeight() != height) {
				v.setMinimumHeight(height);
				changed = true;
			}
		}
		return changed;
	}

	private final java.util.Set<WebView> framed = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

	/** The WebView's engine hands the frame its view is laid out in back to the view, as Chromium does. */
	private static void takeFrames(WebView web) {
		android.webkit.WebViewProvider provider = org.robolectric.util.ReflectionHelpers.getField(web, "mProvider");
		android.webkit.WebViewProvider.ViewDelegate delegate = provider.getViewDelegate();
		WebView.PrivateAccess view = web.new PrivateAccess();
		Object framing = java.lang.reflect.Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[] {android.webkit.WebViewProvider.ViewDelegate.class},
				(proxy, method, args) -> method.getName().equals("setFrame") ? view.super_setFrame((int) args[0], (int) args[1], (int) args[2], (int) args[3]) : method.invoke(delegate, args));
		org.robolectric.util.ReflectionHelpers.setField(web, "mProvider", java.lang.reflect.Proxy.newProxyInstance(WebView.class.getClassLoader(),
				new Class<?>[] {android.webkit.WebViewProvider.class}, (proxy, method, args) -> method.getName().equals("getViewDelegate") ? framing : method.invoke(provider, args)));
	}

	/** The page's pictures, already fetched, by address: the page is laid out again at each settle. */
	private static final java.util.Map<String, Bitmap> PICTURES = new java.util.HashMap<>();

	/**
	 * Lays a web page's pictures and text out top to bottom at the given width, draws it on the
	 * canvas when there is one, and returns its height.
	 */
	private static int page(WebView web, int width, Canvas canvas) {
		android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(14 * web.getResources().getDisplayMetrics().density);
		Matcher m = Pattern.compile("(?i)<img\\s[^>]*?src=\"([^\"]*)\"[^>]*>|<[^>]*>|([^<]+)").matcher(html(web, "").replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", " "));
		float y = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				String url = m.group(1).replace("&amp;", "&");
				if (!PICTURES.containsKey(url)) {
					try (java.io.InputStream in = new java.net.URL(url).openStream()) {
						PICTURES.put(url, android.graphics.BitmapFactory.decodeStream(in));
					} catch (IOException | RuntimeException e) {
						PICTURES.put(url, null); // a picture that does not load takes no room, as on a page
					}
				}
				Bitmap b = PICTURES.get(url);
				if (b == null) continue;
				int h = b.getHeight() * width / b.getWidth();
				if (canvas != null) canvas.drawBitmap(b, null, new Rect(0, (int) y, width, (int) y + h), null);
				y += h;
			} else if (m.group(2) != null && !m.group(2).trim().isEmpty()) {
				// the text wraps at the page's width, a line at a time
				String text = m.group(2).trim();
				while (!text.isEmpty()) {
					int n = Math.max(1, paint.breakText(text, true, width - 24, null));
					if (canvas != null) canvas.drawText(text.substring(0, n), 12, y + paint.getTextSize() * 1.3f, paint);
					y += paint.getTextSize() * 2;
					text = text.substring(n);
				}
			}
		}
		return (int) Math.ceil(y);
	}

	// --- the screen ---

	/** Every visible view of each window, top to bottom: y, @id, class, "text", state. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		out.append("== ").append(top().getClass().getSimpleName()).append('\n');
		boolean first = true;
		for (View root : windows()) {
			if (!first) out.append("-- window\n");
			first = false;
			List<View> views = new ArrayList<>();
			collect(root, views);
			List<String[]> rows = new ArrayList<>();
			for (View v : views) {
				String t = text(v);
				String id = v.getId() != View.NO_ID ? idName(v) : null;
				if (t == null && (id == null || v instanceof ViewGroup)) continue;
				Rect r = new Rect();
				shown(v, r);
				StringBuilder s = new StringBuilder(String.format("%5d ", r.top));
				if (id != null) s.append('@').append(id).append(' ');
				s.append(v.getClass().getSimpleName());
				if (t != null && !t.isEmpty()) s.append(" \"").append(t.replace('\n', ' ')).append('"');
				if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
				if (!v.isEnabled()) s.append(" [disabled]");
				rows.add(new String[] {String.format("%08d%08d", r.top, r.left), s.toString()});
			}
			rows.sort(Comparator.comparing(a -> a[0]));
			for (String[] row : rows) out.append(row[1]).append('\n');
		}
		return out.toString();
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return t == null ? "" : t.toString();
		}
		if (v instanceof WebView) {
			String html = html((WebView) v, shadowOf((WebView) v).getLastLoadedUrl());
			if (html == null) return "";
			String plain = html.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			return plain.length() > 300 ? plain.substring(0, 300) + "…" : plain;
		}
		CharSequence d = v.getContentDescription();
		return d != null ? d.toString() : null;
	}

	/** The HTML the page was given as data, or orElse when it was loaded from an address. */
	private static String html(WebView web, String orElse) {
		ShadowWebView s = shadowOf(web);
		return s.getLastLoadDataWithBaseURL() != null ? s.getLastLoadDataWithBaseURL().data : s.getLastLoadData() != null ? s.getLastLoadData().data : orElse;
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return String.valueOf(v.getId());
		}
	}

	// --- the data folder ---

	private static void copyTree(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) return;
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path dest = to.resolve(from.relativize(p).toString());
				if (dest.equals(to.resolve(BACKEND_STATE)) || dest.equals(to.resolve(PERMISSIONS))) continue;
				if (Files.isDirectory(p)) Files.createDirectories(dest);
				else Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
