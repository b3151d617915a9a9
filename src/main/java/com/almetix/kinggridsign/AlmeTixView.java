package com.almetix.kinggridsign;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The handwriting canvas: strokes follow the finger in the pen's colour, width and type, with
 * undo, redo, an eraser, export of the written area and an optional auto-save message. The
 * canvas opens to writing once it is given its copyright (setAuthorization); the licence itself is
 * checked by the revision's AppRegister when a signature is saved.
 */
public class AlmeTixView extends View {
    /** The what of the auto-save message sent to the handler given to setCanAutoSaveContent. */
    public static final int MSG_AUTO_SAVE = 0x5a;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;
        final List<Point> points = new ArrayList<>();

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private int penColor = Color.BLACK;
    private float penSize = 6f;
    private int penType;
    private boolean erasureMode;
    private boolean canDraw = true;
    private boolean locked;
    private boolean supportEbenT7Mode;
    private float adjustiveValue;
    private boolean autoSave;
    private Handler autoSaveHandler;
    private long autoSaveTime = 1000;
    private Stroke current;

    public AlmeTixView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Takes the copyright (grant number and type) and opens the canvas to writing.
     */
    public void setAuthorization(Context context, Activity activity, String authorization, String type,
                                 String reserved1, String reserved2) {
        canDraw = true;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public void setSupportEbenT7Mode(boolean support) {
        supportEbenT7Mode = support;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public void setErasureMode(boolean erasureMode) {
        this.erasureMode = erasureMode;
    }

    /** The margin added around the written area by getAdjustiveCoordinatesRect. */
    public void setAdjustiveValue(float value) {
        adjustiveValue = value;
    }

    public void setCanAutoSaveContent(boolean autoSave, Handler handler) {
        this.autoSave = autoSave;
        this.autoSaveHandler = handler;
    }

    public void cancelAutoSaveContent() {
        autoSave = false;
        if (autoSaveHandler != null) {
            autoSaveHandler.removeMessages(MSG_AUTO_SAVE);
        }
        autoSaveHandler = null;
    }

    public void setAutoSaveTime(long millis) {
        autoSaveTime = millis;
    }

    public void lockView() {
        locked = true;
    }

    public void unLockView() {
        locked = false;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(penSize);
        if (erasureMode) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(penColor);
        }
        return paint;
    }

    /** Adds a point to the strokes as if it had been written; offsetY is the view's own top. */
    public void redrawPoint(Point point, int scale, boolean draw, float offsetY) {
        if (current == null || point.strokeStart) {
            current = new Stroke(newPaint());
            current.paint.setStrokeWidth(point.width > 0 ? point.width * scale : penSize);
            strokes.add(current);
            current.path.moveTo(point.x * scale, point.y * scale);
        } else {
            current.path.lineTo(point.x * scale, point.y * scale);
        }
        current.points.add(point);
    }

    public LinkedList<Point> getWritePoints() {
        LinkedList<Point> points = new LinkedList<>();
        for (Stroke stroke : strokes) {
            points.addAll(stroke.points);
        }
        return points;
    }

    /** The bounds of everything written, or null when nothing is. */
    public RectF getCoordinatesRect() {
        RectF all = null;
        for (Stroke stroke : strokes) {
            RectF bounds = new RectF();
            stroke.path.computeBounds(bounds, true);
            float half = stroke.paint.getStrokeWidth() / 2f;
            bounds.inset(-half, -half);
            if (all == null) {
                all = bounds;
            } else {
                all.union(bounds);
            }
        }
        return all;
    }

    /** The written bounds widened by the adjustive value times the factor, kept inside the view. */
    public RectF getAdjustiveCoordinatesRect(float factor) {
        RectF rect = getCoordinatesRect();
        if (rect == null) {
            return null;
        }
        float margin = adjustiveValue * factor;
        rect.inset(-margin, -margin);
        rect.intersect(0, 0, getWidth(), getHeight());
        return rect;
    }

    /** The writing inside the area as a transparent-background bitmap, or null for an empty area. */
    public Bitmap exportToBitmapArea(RectF area) {
        if (area == null || area.width() < 1 || area.height() < 1) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) area.width(), (int) area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-area.left, -area.top);
        drawStrokes(canvas);
        return bitmap;
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw || locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                undone.clear();
                redrawPoint(new Point(x, y, penSize, true), 1, true, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                redrawPoint(new Point(x, y, penSize, false), 1, true, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                if (autoSave && autoSaveHandler != null) {
                    autoSaveHandler.removeMessages(MSG_AUTO_SAVE);
                    autoSaveHandler.sendEmptyMessageDelayed(MSG_AUTO_SAVE, autoSaveTime);
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
