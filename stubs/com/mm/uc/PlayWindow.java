/*
 * Stand-in for the player SDK's play window (renderer, not available here): a plain ViewGroup
 * holding one cell per window, laid out 1/4/9/16 to a page. Each cell draws a solid placeholder
 * with its text, its player's state and marks (sound, record, fish-eye, PTZ, flashing toolbar
 * buttons); snapshots are PNGs of that drawing. Window events reach the IWindowListener on the
 * UI thread; players (see Player) log in through the camera's LoginParam on a worker thread.
 * A window leaving the shown page stops its stream and starts it again when shown.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.uc.IWindowListener.ControlType;
import com.mm.uc.IWindowListener.Direction;
import com.mm.uc.IWindowListener.ZoomType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class PlayWindow extends ViewGroup implements IWindowComponent {
	/** Read when a window is built: the door look has no toolbar buttons and no selection frame. */
	public static boolean isDoorMode;

	public static final int STATUS_NONE = -1;
	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_STOPPED = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_CONNECTING = 3;
	public static final int STATUS_FAILED = 4;

	private static final ScheduledExecutorService TICKER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "play-window-ticker");
		t.setDaemon(true);
		return t;
	});
	private static final long TICK_MS = 200;
	private static final int TOOLBAR_BUTTONS = 3;
	private static final float MAX_SCALE = 8f;

	private final boolean mDoorLook;
	private final Handler mUi = new Handler(Looper.getMainLooper());
	private final int mTouchSlop;
	private final GestureDetector mGestures;
	private final ScaleGestureDetector mPinch;
	private Cell[] mCells = new Cell[0];
	private int[] mWinAt = new int[0];
	private int mSplit = 1;
	/** The split to return to while a cell is maximised, else 0. */
	private int mRestoreSplit;
	private int mPage;
	private int mSelected;
	private boolean mFreeze;
	private IWindowListener mWindowListener;
	private IPlayerEventListener mPlayerListener;
	private ScheduledFuture<?> mTick;
	private boolean mTickWanted;

	private Cell mTouchCell;
	private float mDownX, mDownY;
	private Direction mSlip;
	private boolean mDragArmed, mDragging;
	private Cell mDropTarget;
	private boolean mMultiTouch;
	private Cell mPinchCell;
	private float mPinchFactor;

	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDoorLook = isDoorMode;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGestures = new GestureDetector(context, new Gestures());
		mPinch = new ScaleGestureDetector(context, new Pinch());
	}

	// ---- cells, pages and selection ----

	/** Builds winCount empty cells, split (1, 4, 9 or 16) to a page, showing page startPage. */
	public void init(int winCount, int split, int startPage) {
		removeAllViews();
		mCells = new Cell[winCount];
		mWinAt = new int[winCount];
		for (int i = 0; i < winCount; i++) {
			mCells[i] = new Cell(i);
			mWinAt[i] = i;
			addView(mCells[i]);
		}
		mSplit = split;
		mRestoreSplit = 0;
		showPage(Math.min(startPage, getPageCount() - 1));
	}

	public void setFreezeMode(boolean freeze) {
		mFreeze = freeze;
	}

	public void setWindowListener(IWindowListener listener) {
		mWindowListener = listener;
	}

	public void setPlayerEventListener(IPlayerEventListener listener) {
		mPlayerListener = listener;
	}

	/** The stand-in keeps its own layout and gestures whatever the policy. */
	public void setWindowPolicy(IWindowPolicy policy) {
	}

	/** The stand-in has one control mode; the values are not used. */
	public void setUIControlMode(int mode, int value) {
	}

	/** The stand-in raises its events through the listeners only; strategies are not used. */
	public void addStrategy(int event, int arg, int message) {
	}

	/** Selects a window without raising events. */
	public void setCellSelected(int winIndex) {
		if (cell(winIndex) != null) {
			select(winIndex);
		}
	}

	public int getSelectedWindowIndex() {
		return mSelected;
	}

	/** The current split; 1 while a cell is maximised. */
	public int getPageCellNumber() {
		return mSplit;
	}

	public int getCurrentPage() {
		return mPage;
	}

	public int getPageCount() {
		return Math.max(1, (mCells.length + mSplit - 1) / mSplit);
	}

	public int getWinIndex(int position) {
		return position >= 0 && position < mWinAt.length ? mWinAt[position] : position;
	}

	public int getWinPosition(int winIndex) {
		for (int p = 0; p < mWinAt.length; p++) {
			if (mWinAt[p] == winIndex) {
				return p;
			}
		}
		return winIndex;
	}

	public void setSplitMode(int split) {
		int preSplit = mSplit;
		int prePage = mPage;
		mRestoreSplit = 0;
		mSplit = split;
		showPage(getWinPosition(mSelected) / split);
		IWindowListener l = mWindowListener;
		if (l != null) {
			l.onSplitNumber(split, mPage, preSplit, prePage);
		}
	}

	public void maximizeWindow(int winIndex) {
		int old = mSelected;
		maximize(winIndex);
		selectionChanged(old);
	}

	public void resumeWindow(int winIndex) {
		int old = mSelected;
		restore(winIndex);
		selectionChanged(old);
	}

	private void maximize(int winIndex) {
		int prePage = mPage;
		int preSplit = mSplit;
		if (mRestoreSplit == 0) {
			mRestoreSplit = mSplit;
		}
		mSplit = 1;
		select(winIndex);
		showPage(getWinPosition(winIndex));
		IWindowListener l = mWindowListener;
		if (l != null) {
			l.onMaximineWindowSize(winIndex, prePage, preSplit);
		}
	}

	private void restore(int winIndex) {
		if (mRestoreSplit > 0) {
			mSplit = mRestoreSplit;
			mRestoreSplit = 0;
		}
		select(winIndex);
		showPage(getWinPosition(winIndex) / mSplit);
		IWindowListener l = mWindowListener;
		if (l != null) {
			l.onResumeWindowSize(winIndex, mPage, mSplit);
		}
	}

	private void selectionChanged(int old) {
		IWindowListener l = mWindowListener;
		if (l != null) {
			l.onSelectWinIndexChange(mSelected, old);
		}
	}

	private void select(int winIndex) {
		mSelected = winIndex;
		invalidateCells();
	}

	private boolean isShown(int winIndex) {
		int p = getWinPosition(winIndex);
		return p >= mPage * mSplit && p < (mPage + 1) * mSplit;
	}

	/** Shows a page: windows leaving it stop their stream, windows entering it start theirs. */
	private void showPage(int page) {
		Set<Integer> before = new HashSet<>();
		for (Cell c : mCells) {
			if (c.getVisibility() == VISIBLE) {
				before.add(c.win);
			}
		}
		mPage = Math.max(0, page);
		for (Cell c : mCells) {
			boolean shown = isShown(c.win);
			c.setVisibility(shown ? VISIBLE : GONE);
			Player p = c.active();
			if (p == null || shown == before.contains(c.win)) {
				continue;
			}
			if (!shown && p.status() != STATUS_STOPPED && p.status() != STATUS_FAILED) {
				p.stop();
			} else if (shown && p.autoPlay && p.status() == STATUS_STOPPED) {
				p.play();
			}
		}
		requestLayout();
	}

	private void swap(int winIndex, int otherWinIndex) {
		int a = getWinPosition(winIndex);
		int b = getWinPosition(otherWinIndex);
		mWinAt[a] = otherWinIndex;
		mWinAt[b] = winIndex;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = getDefaultSize(320, widthSpec);
		int h = getDefaultSize(240, heightSpec);
		setMeasuredDimension(w, h);
		int cols = columns();
		for (Cell c : mCells) {
			c.measure(MeasureSpec.makeMeasureSpec(w / cols, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h / cols, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns();
		int w = (r - l) / cols;
		int h = (b - t) / cols;
		for (Cell c : mCells) {
			int slot = getWinPosition(c.win) - mPage * mSplit;
			if (slot >= 0 && slot < mSplit) {
				c.layout(slot % cols * w, slot / cols * h, slot % cols * w + w, slot / cols * h + h);
			}
		}
	}

	private int columns() {
		return Math.max(1, (int) Math.round(Math.sqrt(mSplit)));
	}

	private Cell cell(int winIndex) {
		return winIndex >= 0 && winIndex < mCells.length ? mCells[winIndex] : null;
	}

	/** Changes a window's cell, if there is one, and redraws it (any thread). */
	private void update(int winIndex, Consumer<Cell> change) {
		Cell c = cell(winIndex);
		if (c != null) {
			change.accept(c);
			c.postInvalidate();
		}
	}

	private void withPlayer(int winIndex, Consumer<Player> action) {
		Player p = player(winIndex);
		if (p != null) {
			action.accept(p);
		}
	}

	private Player player(int winIndex) {
		Cell c = cell(winIndex);
		return c == null ? null : c.active();
	}

	// ---- cameras and flags ----

	/** The camera of the window's active player (the brother's while switched to it), or null. */
	public synchronized Camera getCamera(int winIndex) {
		Player p = player(winIndex);
		return p == null ? null : p.camera;
	}

	public synchronized Map<Integer, Camera> getAllCameras() {
		Map<Integer, Camera> all = new TreeMap<>();
		for (Cell c : mCells) {
			if (c.active() != null) {
				all.put(c.win, c.active().camera);
			}
		}
		return all;
	}

	public boolean isCameraMapEmpty() {
		return getAllCameras().isEmpty();
	}

	public boolean isCameraExist(int winIndex) {
		return getCamera(winIndex) != null;
	}

	/** Puts a camera in a window, replacing (and stopping) its players; a brother is dropped. */
	public void addCamera(int winIndex, Camera camera) {
		Cell c = cell(winIndex);
		if (c != null) {
			c.setCameras(camera == null ? null : new Player(this, camera, winIndex));
		}
	}

	/** Empties a window; its flags stay until replaced. */
	public void removeCamera(int winIndex) {
		addCamera(winIndex, null);
	}

	public void clearCameras() {
		for (Cell c : mCells) {
			c.setCameras(null);
		}
	}

	/** Events of the brother player carry winIndex + offset. */
	public void addBrotherCamera(int winIndex, int offset, Camera camera) {
		Cell c = cell(winIndex);
		if (c == null) {
			return;
		}
		Player old;
		synchronized (this) {
			old = c.brother;
			c.brother = new Player(this, camera, winIndex + offset);
		}
		if (old != null) {
			old.stop();
		}
		c.postInvalidate();
	}

	public synchronized Camera getBrotherCamera(int winIndex) {
		Cell c = cell(winIndex);
		return c == null || c.brother == null ? null : c.brother.camera;
	}

	/** Toggles between the window's camera and its brother; stopCurrent stops the one left. */
	public void switchPlayer(int winIndex, boolean stopCurrent) {
		Cell c = cell(winIndex);
		if (c == null || c.brother == null) {
			return;
		}
		Player current = c.active();
		if (stopCurrent && current != null) {
			current.stop();
		}
		synchronized (this) {
			c.brotherActive = !c.brotherActive;
		}
		c.postInvalidate();
	}

	public synchronized void addFlag(int winIndex, String key, Object value) {
		Cell c = cell(winIndex);
		if (c != null) {
			c.flags.put(key, value);
		}
	}

	public synchronized Object getFlag(int winIndex, String key) {
		Cell c = cell(winIndex);
		return c == null ? null : c.flags.get(key);
	}

	/** Text drawn in the cell (device and channel, or a message); null shows the camera. */
	public void setCellText(int winIndex, String text) {
		update(winIndex, c -> c.text = text);
	}

	// ---- playing ----

	public void playAsync(int winIndex) {
		withPlayer(winIndex, Player::play);
	}

	public void playCurPageAsync() {
		for (Cell c : mCells) {
			if (isShown(c.win)) {
				playAsync(c.win);
			}
		}
	}

	public void stop(int winIndex) {
		withPlayer(winIndex, p -> {
			p.autoPlay = false;
			p.stop();
		});
	}

	public void stopAsync(int winIndex) {
		stop(winIndex);
	}

	public void stopCurPageAsync() {
		for (Cell c : mCells) {
			if (isShown(c.win)) {
				stop(c.win);
			}
		}
	}

	/** A STATUS_* value; STATUS_NONE for an empty window. */
	public synchronized int getPlayerStatus(int winIndex) {
		Player p = player(winIndex);
		return p == null ? STATUS_NONE : p.status();
	}

	public synchronized boolean isStreamPlayed(int winIndex) {
		Player p = player(winIndex);
		return p != null && p.isPlayed();
	}

	/** Seconds: playback position, wall clock for a playing live stream, else 0. */
	public synchronized long getCurTime(int winIndex) {
		Player p = player(winIndex);
		return p == null ? 0 : p.curTime();
	}

	public void pause(int winIndex) {
		withPlayer(winIndex, p -> p.setPaused(true));
	}

	public void resume(int winIndex) {
		withPlayer(winIndex, p -> p.setPaused(false));
	}

	public void playNextFrame(int winIndex) {
		withPlayer(winIndex, Player::nextFrame);
	}

	/** Playback speed factor (1 = normal); raises onPlaySpeedChanged. */
	public void setPlaySpeed(int winIndex, float speed) {
		withPlayer(winIndex, p -> p.setSpeed(speed));
	}

	public synchronized float getPlaySpeed(int winIndex) {
		Player p = player(winIndex);
		return p == null ? 1f : p.speed();
	}

	/** Moves a playback to the given second (epoch seconds); false when not a playing playback. */
	public boolean seek(int winIndex, long seconds) {
		Player p = player(winIndex);
		return p != null && p.seek(seconds);
	}

	/** Turns sound on for one window. */
	public void playAudio(int winIndex) {
		update(winIndex, c -> c.audio = true);
	}

	public void closeAllAudio() {
		for (Cell c : mCells) {
			c.audio = false;
			c.postInvalidate();
		}
	}

	/** Starts recording into a new file in folder; returns its path, or null. */
	public String startRecord(int winIndex, String folder) {
		Player p = player(winIndex);
		return p == null ? null : p.startRecord(new File(folder));
	}

	/** Ends a recording; onRecordStop(win, 0) follows. */
	public void stopRecord(int winIndex) {
		withPlayer(winIndex, Player::stopRecord);
	}

	public synchronized boolean isRecording(int winIndex) {
		Player p = player(winIndex);
		return p != null && p.isRecording();
	}

	/** Writes a PNG of what the cell shows; false when its stream is not played. */
	public boolean snapShot(int winIndex, String path) {
		Cell c = cell(winIndex);
		if (c == null || !isStreamPlayed(winIndex)) {
			return false;
		}
		int w = c.getWidth() > 0 ? c.getWidth() : 352;
		int h = c.getHeight() > 0 ? c.getHeight() : 288;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		c.paint(new Canvas(bitmap), w, h, false);
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			bitmap.recycle();
		}
	}

	// ---- zoom, PTZ, fish-eye, toolbar ----

	public synchronized float getScale(int winIndex) {
		Cell c = cell(winIndex);
		return c == null ? 1f : c.scale;
	}

	/** Resets the e-zoom. */
	public void setIdentity(int winIndex) {
		update(winIndex, c -> c.scale = 1f);
	}

	public void enableEZoom(int winIndex) {
		update(winIndex, c -> c.eZoom = true);
	}

	public void disableEZoom(int winIndex) {
		update(winIndex, c -> c.eZoom = false);
	}

	/** While enabled, a swipe raises onSlipping* and a pinch onPTZZoom* instead of e-zoom and paging. */
	public void enablePTZ(int winIndex) {
		update(winIndex, c -> c.ptz = true);
	}

	public void disablePTZ(int winIndex) {
		update(winIndex, c -> {
			c.ptz = false;
			c.ptzDirection = null;
		});
	}

	/** Shows the PTZ direction in the cell until the swipe ends. */
	public void notifyPTZEvent(int winIndex, Direction direction) {
		update(winIndex, c -> c.ptzDirection = direction);
	}

	/** Dewarps the picture; false when the stream is not played. */
	public boolean enableFishEye(int winIndex) {
		Cell c = cell(winIndex);
		if (c == null || !isStreamPlayed(winIndex)) {
			return false;
		}
		c.fishEye = true;
		c.postInvalidate();
		return true;
	}

	public void disableFishEye(int winIndex) {
		update(winIndex, c -> c.fishEye = false);
	}

	@Override
	public void startToolbarBtnFlash(int winIndex, int button, FlashMode mode) {
		update(winIndex, c -> c.flashing.add(button));
	}

	@Override
	public void stopToolbarBtnFlash(int winIndex, int button, FlashMode mode) {
		update(winIndex, c -> c.flashing.remove(button));
	}

	// ---- player support ----

	IPlayerEventListener playerListener() {
		return mPlayerListener;
	}

	void cellChanged(Player p) {
		for (Cell c : mCells) {
			if (c.main == p || c.brother == p) {
				c.postInvalidate();
			}
		}
	}

	void postStatus(final Player p, final int status) {
		mUi.post(() -> {
			IPlayerEventListener l = mPlayerListener;
			if (l != null) {
				l.onPlayStatusChanged(p.eventIndex, status);
			}
		});
	}

	void postSpeed(final Player p, final float speed) {
		mUi.post(() -> {
			IPlayerEventListener l = mPlayerListener;
			if (l != null) {
				l.onPlaySpeedChanged(p.eventIndex, speed);
			}
		});
	}

	synchronized void startTicking() {
		mTickWanted = true;
		if (mTick == null) {
			mTick = TICKER.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
		}
	}

	/** Moves playbacks and grows recordings; stops when none needs it. A listener's exception is reported, not fatal to the clock. */
	private void tick() {
		synchronized (this) {
			mTickWanted = false;
		}
		boolean busy = false;
		for (Cell c : mCells) {
			for (Player p : new Player[] { c.main, c.brother }) {
				try {
					busy |= p != null && p.tick(TICK_MS / 1000.0, c.title());
				} catch (RuntimeException e) {
					busy = true;
					Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		}
		synchronized (this) {
			if (!busy && !mTickWanted && mTick != null) {
				mTick.cancel(false);
				mTick = null;
			}
		}
	}

	// ---- touch ----

	private Cell cellAt(float x, float y) {
		for (Cell c : mCells) {
			if (c.getVisibility() == VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop()
					&& y < c.getBottom()) {
				return c;
			}
		}
		return null;
	}

	private Direction direction(float dx, float dy) {
		float ax = Math.abs(dx);
		float ay = Math.abs(dy);
		if (ax < mTouchSlop && ay < mTouchSlop) {
			return null;
		}
		if (ax > 2 * ay) {
			return dx < 0 ? Direction.Left : Direction.Right;
		}
		if (ay > 2 * ax) {
			return dy < 0 ? Direction.Up : Direction.Down;
		}
		if (dy < 0) {
			return dx < 0 ? Direction.Left_up : Direction.Right_up;
		}
		return dx < 0 ? Direction.Left_down : Direction.Right_down;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		mPinch.onTouchEvent(e);
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchCell = cellAt(e.getX(), e.getY());
			mDownX = e.getX();
			mDownY = e.getY();
			mSlip = null;
			mDragArmed = false;
			mDragging = false;
			mMultiTouch = false;
		}
		mMultiTouch |= e.getPointerCount() > 1;
		IWindowListener l = mWindowListener;
		if (mDragArmed) {
			drag(e, action, l);
		} else if (mSlip != null) {
			if (mMultiTouch || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				Direction slip = mSlip;
				mSlip = null;
				mTouchCell.ptzDirection = null;
				mTouchCell.postInvalidate();
				if (l != null) {
					l.onSlippingEnd(slip);
				}
			}
		} else if (!mMultiTouch && mTouchCell != null && mTouchCell.ptz && action == MotionEvent.ACTION_MOVE) {
			mSlip = direction(e.getX() - mDownX, e.getY() - mDownY);
			if (mSlip != null && l != null) {
				l.onSlippingBegin(mSlip);
			}
		} else if (!mMultiTouch) {
			mGestures.onTouchEvent(e);
		}
		return true;
	}

	private void drag(MotionEvent e, int action, IWindowListener l) {
		int win = mTouchCell.win;
		if (action == MotionEvent.ACTION_MOVE) {
			if (!mDragging) {
				Direction d = direction(e.getX() - mDownX, e.getY() - mDownY);
				if (d == null) {
					return;
				}
				if (l != null && l.onWindowLongPressBegin(win, d)) {
					mDragArmed = false;
					return;
				}
				mDragging = true;
				if (l != null) {
					l.onMoveWindowBegin(win);
				}
			}
			mDropTarget = cellAt(e.getX(), e.getY());
			invalidateCells();
			if (l != null) {
				l.onMovingWindow(win, e.getRawX(), e.getRawY());
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mDragArmed = false;
			mDropTarget = null;
			invalidateCells();
			if (!mDragging) {
				return;
			}
			boolean handled = l != null && l.onMoveWindowEnd(win, e.getRawX(), e.getRawY());
			Cell target = cellAt(e.getX(), e.getY());
			if (!handled && action == MotionEvent.ACTION_UP && target != null && target != mTouchCell) {
				swap(win, target.win);
				if (l != null) {
					l.onSwapCell(win, target.win);
				}
			}
		}
	}

	private void invalidateCells() {
		for (Cell c : mCells) {
			c.postInvalidate();
		}
	}

	private void changePage(int page) {
		int prePage = mPage;
		int old = mSelected;
		showPage(page);
		select(getWinIndex(page * mSplit));
		IWindowListener l = mWindowListener;
		if (l != null) {
			l.onPageChange(page, prePage, 0);
			l.onSelectWinIndexChange(mSelected, old);
		}
	}

	private final class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Cell c = mTouchCell;
			if (c == null) {
				return false;
			}
			int old = mSelected;
			select(c.win);
			IWindowListener l = mWindowListener;
			if (l != null) {
				l.onWindowSelected(c.win);
				l.onSelectWinIndexChange(c.win, old);
			}
			ControlType control = c.control();
			float cx = c.getLeft() + c.getWidth() / 2f;
			float cy = c.getTop() + c.getHeight() / 2f;
			if (l != null && control != null && Math.hypot(e.getX() - cx, e.getY() - cy) <= c.controlRadius()) {
				l.onControlClick(c.win, control);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Cell c = mTouchCell;
			if (c == null) {
				return false;
			}
			int old = mSelected;
			select(c.win);
			IWindowListener l = mWindowListener;
			boolean maximised = mRestoreSplit > 0;
			if (l == null || !l.onWindowDBClick(c.win, maximised ? 1 : 0)) {
				if (maximised) {
					restore(c.win);
				} else {
					maximize(c.win);
				}
			}
			selectionChanged(old);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			mDragArmed = !mFreeze && mTouchCell != null && !mTouchCell.ptz;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			if (mFreeze || mTouchCell == null || mTouchCell.scale > 1f || Math.abs(vx) <= Math.abs(vy)) {
				return false;
			}
			int page = mPage + (vx < 0 ? 1 : -1);
			if (page >= 0 && page < getPageCount()) {
				changePage(page);
			}
			return true;
		}
	}

	private final class Pinch extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector d) {
			Cell c = cellAt(d.getFocusX(), d.getFocusY());
			if (c == null || !(c.ptz || c.eZoom && isStreamPlayed(c.win))) {
				return false;
			}
			mPinchCell = c;
			mPinchFactor = 1f;
			IWindowListener l = mWindowListener;
			if (c.ptz && l != null) {
				l.onPTZZoomBegin(c.win);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector d) {
			Cell c = mPinchCell;
			mPinchFactor *= d.getScaleFactor();
			if (!c.ptz) {
				c.scale = Math.max(1f, Math.min(MAX_SCALE, c.scale * d.getScaleFactor()));
				c.postInvalidate();
				IWindowListener l = mWindowListener;
				if (l != null) {
					l.onEZooming(c.win, c.scale);
				}
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector d) {
			Cell c = mPinchCell;
			mPinchCell = null;
			IWindowListener l = mWindowListener;
			if (l == null) {
				return;
			}
			if (c.ptz) {
				l.onPTZZoomEnd(c.win, mPinchFactor < 1f ? ZoomType.ZOOM_IN : ZoomType.ZOOM_OUT);
			} else {
				l.onEZoomEnd(c.win);
			}
		}
	}

	// ---- one cell ----

	private final class Cell extends View {
		final int win;
		final Map<String, Object> flags = new HashMap<>();
		final Set<Integer> flashing = Collections.synchronizedSet(new HashSet<Integer>());
		Player main;
		Player brother;
		boolean brotherActive;
		volatile String text;
		volatile boolean audio;
		boolean ptz;
		boolean eZoom = true;
		boolean fishEye;
		float scale = 1f;
		Direction ptzDirection;

		Cell(int win) {
			super(PlayWindow.this.getContext());
			this.win = win;
		}

		Player active() {
			return brotherActive && brother != null ? brother : main;
		}

		void setCameras(Player player) {
			Player oldMain;
			Player oldBrother;
			synchronized (PlayWindow.this) {
				oldMain = main;
				oldBrother = brother;
				main = player;
				brother = null;
				brotherActive = false;
			}
			for (Player p : new Player[] { oldMain, oldBrother }) {
				if (p != null) {
					p.stop();
				}
			}
			scale = 1f;
			fishEye = false;
			text = null;
			postInvalidate();
		}

		ControlType control() {
			int status = getPlayerStatus(win);
			if (status == STATUS_NONE) {
				return ControlType.Control_Open;
			}
			return status == STATUS_STOPPED || status == STATUS_FAILED ? ControlType.Control_Reflash : null;
		}

		float controlRadius() {
			return Math.min(getWidth(), getHeight()) / 5f;
		}

		/** The text the cell draws over its picture, for accessibility. */
		@Override
		public CharSequence getContentDescription() {
			return title();
		}

		String title() {
			String t = text;
			if (t != null && t.length() > 0) {
				return t;
			}
			Camera camera = getCamera(win);
			if (!(camera instanceof DirectBaseCamera)) {
				return "";
			}
			DirectBaseCamera c = (DirectBaseCamera) camera;
			return "device " + c.loginParam.deviceID + " channel " + c.channel;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			paint(canvas, getWidth(), getHeight(), true);
			if (!flashing.isEmpty()) {
				postInvalidateDelayed(500);
			}
		}

		/** The picture: placeholder, text and state; chrome adds the control, marks, toolbar and frame. */
		void paint(Canvas canvas, int w, int h, boolean chrome) {
			int status = getPlayerStatus(win);
			boolean playback = getCamera(win) instanceof DirectPBCamera;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			canvas.drawColor(background(status, playback));
			float size = Math.max(10f, Math.min(w, h) / 10f);
			paint.setTextSize(size);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFFFFF);
			canvas.save();
			canvas.scale(scale, scale, w / 2f, h / 2f);
			float radius = Math.min(w, h) / 5f;
			canvas.drawText(title(), w / 2f, h / 2f - radius - size / 2, paint);
			String state = stateText(status);
			if (playback && status != STATUS_NONE) {
				state += " " + new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(getCurTime(win) * 1000));
			}
			canvas.drawText(state, w / 2f, h / 2f + radius + size, paint);
			canvas.restore();
			if (!chrome) {
				return;
			}
			ControlType control = control();
			if (control != null) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(w / 2f, h / 2f, radius, paint);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(control == ControlType.Control_Open ? "+" : "Retry", w / 2f, h / 2f + size / 3, paint);
			}
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(size * 0.8f);
			StringBuilder marks = new StringBuilder();
			if (isRecording(win)) {
				marks.append("REC ");
			}
			if (audio) {
				marks.append("Sound ");
			}
			if (fishEye) {
				marks.append("Fisheye ");
			}
			if (ptz) {
				marks.append("PTZ ").append(ptzDirection == null ? "" : ptzDirection.name());
			}
			canvas.drawText(marks.toString(), size / 2, size, paint);
			if (!mDoorLook) {
				paintToolbar(canvas, paint, w, h, size);
				paintFrame(canvas, paint, w, h);
			}
		}

		private void paintToolbar(Canvas canvas, Paint paint, int w, int h, float size) {
			boolean blinkOn = SystemClock.uptimeMillis() / 500 % 2 == 0;
			for (int i = 0; i < TOOLBAR_BUTTONS; i++) {
				boolean lit = flashing.contains(i) && blinkOn;
				paint.setColor(lit ? 0xFFFF5252 : 0xFF9E9E9E);
				float right = w - size / 2 - (TOOLBAR_BUTTONS - 1 - i) * size * 1.2f;
				canvas.drawRect(right - size, h - size * 1.5f, right, h - size / 2, paint);
			}
		}

		private void paintFrame(Canvas canvas, Paint paint, int w, int h) {
			if (win != mSelected && this != mDropTarget) {
				return;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4f);
			paint.setColor(this == mDropTarget ? 0xFF00E5FF : 0xFFFFD600);
			canvas.drawRect(2, 2, w - 2, h - 2, paint);
			paint.setStrokeWidth(0f);
			paint.setStyle(Paint.Style.FILL);
		}
	}

	private static int background(int status, boolean playback) {
		switch (status) {
		case STATUS_PLAYING:
			return playback ? 0xFF0D47A1 : 0xFF1B5E20;
		case STATUS_PAUSED:
			return 0xFF4A148C;
		case STATUS_CONNECTING:
			return 0xFF5D4037;
		case STATUS_FAILED:
			return 0xFFB71C1C;
		case STATUS_STOPPED:
			return 0xFF37474F;
		default:
			return 0xFF212121;
		}
	}

	private static String stateText(int status) {
		switch (status) {
		case STATUS_PLAYING:
			return "Playing";
		case STATUS_PAUSED:
			return "Paused";
		case STATUS_CONNECTING:
			return "Connecting";
		case STATUS_FAILED:
			return "Failed";
		case STATUS_STOPPED:
			return "Stopped";
		default:
			return "Empty";
		}
	}
}
