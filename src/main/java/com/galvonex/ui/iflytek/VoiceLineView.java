/*
 * Custom view that animates a voice level, either as sine-like waves over a flat base line or as a
 * row of scrolling rectangles, chosen by the mode attribute. setVolume raises a target amplitude
 * when the level passes a threshold. Each frame update then grows amplitude toward that target and
 * afterwards lets it fall back to a floor of 10. onDraw draws the chosen mode and calls run, which
 * schedules the next frame, so once drawn the view keeps redrawing itself.
 */
package com.galvonex.ui.iflytek;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.hqy.yzj.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLineView extends View {
    /**
     * Values compared against mode; LINE is used when the attribute is absent.
     */
    private final int LINE = 0;
    private final int COLUMN = 1;
    //mode
    private int mode;

    private int flatLineColor = Color.BLACK;
    private int waveColor = Color.BLACK;
    private float flatLineWidth = 4f;
    Paint flatPaint;
    /**
     * Twenty paths, created only in line mode; in column mode it stays null and is not touched.
     */
    List<Path> wavePaths;
    Paint linePaint;

    /**
     * Together with maxVolume this sets the setVolume threshold: with defaults 100 and 4, a volume
     * must exceed 100*4/25 = 16.
     */
    private int sensibility = 4;
    private float maxVolume = 100f;
    //波的相位
    private float phase = 0f;
    //上升调标志
    private boolean volumeRising = false;
    //当前x处的振幅
    private float amplitudeCurve = 1f;
    //波峰
    private float amplitude = 10f;
    //波纹颗粒度
    private int fineness = 1;
    //增大的声音振幅
    private float targetAmplitude = 1f;

    /*************柱子**************/
    // 柱子的x轴偏移，相当于滚动
    private long columnOffset = 50;
    // column在rect的width
    private float columnWidth = 25f;
    // column的间距
    private float columnGap = 5f;
    // 高度
    private float columnHeight = 4f;
    // 存放所有柱子的rect
    private List<Rect> columnRects;
    /*****************************/

    private long lastTime = 0;
    /**
     * Minimum milliseconds between wave phase steps in line mode.
     */
    private int lineSpeed = 90;

    public VoiceLineView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Advances the wave phase by 1.5 radians at most once per lineSpeed ms and returns early
     * otherwise, so amplitude also changes only on those steps.
     */
    private void updateWaveFrame() {
        // 通过时间来控制移动
        if (lastTime == 0) {
            lastTime = System.currentTimeMillis();
            phase += 1.5;
        } else {
            long d = System.currentTimeMillis() - lastTime;
            if (d > lineSpeed) { // 控制波纹移动速度
                lastTime = System.currentTimeMillis();
                phase += 1.5;
            } else {
                return;
            }
        }
        // 调节振幅（平稳）
        if (amplitude < targetAmplitude && volumeRising) {
            // getHeight()/30 is integer division, so heights under 30 pixels give a step of 0; a
            // height of 300 gives 10 per step.
            amplitude += getHeight() / 30;
        } else {
            volumeRising = false;
            // Decay: 10 is the floor, amplitudes below height/30 drop by height/60, and larger
            // ones drop by height/30 per step.
            if (amplitude <= 10f) {
                amplitude = 10f;
            } else if (amplitude < getHeight() / 30) {
                amplitude -= getHeight() / 60;
            } else {
                amplitude -= getHeight() / 30;
            }
        }

    }

    /**
     * Column-mode frame step: scrolls 6 pixels every frame and applies the same amplitude rise and
     * decay as wave mode, without time throttling.
     */
    private void updateColumnFrame() {
        columnOffset += 6;
        // 调节振幅（平稳）
        if (amplitude < targetAmplitude && volumeRising) {
            amplitude += getHeight() / 30;
        } else {
            volumeRising = false;
            if (amplitude <= 10f) {
                amplitude = 10f;
            } else if (amplitude < getHeight() / 30) {
                amplitude -= getHeight() / 60;
            } else {
                amplitude -= getHeight() / 30;
            }
        }
    }

    // 读取属性
    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by styleable index. The column sizes are read only in column mode;
        // the line settings and wave paths only in line mode.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.voiceView);
        mode = a.getInt(8, LINE);
        waveColor = a.getColor(2, Color.BLACK);
        maxVolume = a.getFloat(7, 100);
        sensibility = a.getInt(9, 4);
        // 根据模型设置属性
        if (mode == COLUMN) {
            columnWidth = a.getDimension(4, 25f);
            columnGap = a.getDimension(5, 5f);
            columnHeight = a.getDimension(6, 4f);
        } else {
            flatLineColor = a.getColor(0, Color.BLACK);
            flatLineWidth = a.getDimension(1, 4f);
            lineSpeed = a.getInt(3, 90);
            fineness = a.getInt(10, 1);
            wavePaths = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                wavePaths.add(new Path());
            }
        }
        a.recycle();
    }

    // 绘制基线
    private void drawFlatLine(Canvas canvas) {
        if (flatPaint == null) {
            flatPaint = new Paint();
            flatPaint.setColor(flatLineColor);
            flatPaint.setAntiAlias(true);
        }

        canvas.save();
        // A filled bar flatLineWidth thick, centred on the vertical middle of the view.
        canvas.drawRect(0, getHeight() / 2 - flatLineWidth / 2, getWidth(), getHeight() / 2 + flatLineWidth / 2, flatPaint);
        canvas.restore();
    }

    // 绘制波浪
    private void drawWaveLines(Canvas canvas) {

        // May return early, in which case the paths are rebuilt with the unchanged phase and
        // amplitude.
        updateWaveFrame();

        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(waveColor);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2f);
        }

        canvas.save();

        float centerY = getHeight() / 2;
        for (int i = 0; i < wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            // Each path starts at the right edge on the centre line and is traced leftward.
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }

        // The envelope 4A(x/W)(1-x/W) is 0 at both edges and peaks at A in the middle; with W =
        // 400 and x = 200 it gives 4A*0.5*0.5 = A. fineness sets the x step.
        for (float x = getWidth() - 1; x >= 0; x -= fineness) {
            // 当fineness > 1具有一定的颗粒效果
            amplitudeCurve = (4 * amplitude * x / getWidth() - 4 * amplitude * x * x / getWidth() / getWidth());
            // 绘制多根曲线
            for (int k = 1; k <= wavePaths.size(); k++) {
                // Each path k shifts its phase slightly by 1.22^k degrees before conversion to
                // radians.
                float y = (float) Math.sin((x - Math.pow(1.22, k)) * Math.PI / 180 - phase) * amplitudeCurve;
                // y is scaled by (2k-15)/20 with 20 paths, so k = 1 gives -0.65y and k = 20 gives
                // 1.25y, mixing inverted and upright waves around the centre.
                wavePaths.get(k - 1).lineTo(x, y * 2 * k / wavePaths.size() - y * 15 / wavePaths.size() + centerY);
            }
        }
        // Alpha rises as j*130/20, so path 0 gets alpha 0 and is skipped, the middle paths stay
        // translucent, and the last path is drawn fully opaque.
        for (int j = 0; j < wavePaths.size(); j++) {
            // 最后为最不透明的曲线，再最后为绘制最底层的曲线
            if (j == wavePaths.size() - 1) {
                linePaint.setAlpha(255);
            } else {
                linePaint.setAlpha(j * 130 / wavePaths.size());
            }

            if (linePaint.getAlpha() > 0)
                canvas.drawPath(wavePaths.get(j), linePaint);
        }

        canvas.restore();
    }

    // 绘制柱子
    private void drawColumns(Canvas canvas) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(waveColor);
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2f);
        }

        if (columnRects == null) {
            columnRects = new LinkedList<>();
        }


        // Pitch of one column; the defaults give 30 pixels.
        int width = (int) (columnGap + columnWidth);
        // The offset grows 6 per frame, so offset % pitch falls below 6 once per pitch of
        // scrolling and one column is added then. With the 30 pixel pitch, starting from 50 the
        // offsets run 50, 56, 62, and the first column is added at 62 where 62 % 30 = 2.
        if (columnOffset % width < 6) {
            // 设置矩形参数
            int left = (int) (-columnWidth - 10 - columnOffset + ((columnOffset % width)));
            // Height is columnHeight plus the current amplitude, except at the floor of exactly
            // 10, where only columnHeight is used.
            int top = (int) (getHeight() / 2 - columnHeight / 2 - (amplitude == 10 ? 0 : amplitude / 2));
            int right = (int) (-10 - columnOffset + ((columnOffset % width)));
            int bottom = (int) (getHeight() / 2 + columnHeight / 2 + (amplitude == 10 ? 0 : amplitude / 2));
            Rect rect = new Rect(left, top, right, bottom); // 保存矩形
            // Keeps about one view-width of columns plus two; the oldest, now furthest right, is
            // dropped first.
            if (columnRects.size() > getWidth() / (columnGap + columnWidth) + 2) { // 防止数量过多，及时删除
                columnRects.remove(0);
            }
            columnRects.add(rect);
        }
        // 移动画布
        canvas.translate(columnOffset, 0);
        // 绘制矩形
        for (int i = columnRects.size() - 1; i >= 0; i--) {
            // linePaint is stroked, so columns are drawn as outlines.
            canvas.drawRect(columnRects.get(i), linePaint);
        }
        updateColumnFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == COLUMN) {
            drawColumns(canvas);
        } else {
            drawFlatLine(canvas);
            drawWaveLines(canvas);
        }
        // Schedules the next frame from within onDraw, which keeps the animation running for as
        // long as the view is drawn.
        run();
    }

    /**
     * 开启动画
     */
    public void run() {
        // Column mode redraws after 30 ms; line mode invalidates immediately and relies on the
        // time check in updateWaveFrame to pace the wave.
        if (mode == COLUMN) {
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }

    /**
     * 设置音量
     */
    public void setVolume(int volume) {
        // Only a volume above the threshold starts a rise. The target is half the height scaled by
        // volume/maxVolume, e.g. height 200 and volume 50 give 200*50/2/100 = 50 pixels. Quieter
        // input leaves the decay running.
        if (volume > maxVolume * sensibility / 25) {
            volumeRising = true;
            targetAmplitude = getHeight() * volume / 2 / maxVolume;
        }
    }

}
