/*
 * A signing widget that stacks four full-size children in one RelativeLayout: an image view for
 * showing a finished result, a dot-grid background, a handwriting layer (AlmeTixView) and an
 * EditText for typed opinions. The use* and show* methods switch between the layers by changing
 * their visibility. The save* methods capture this whole view or a single layer through the
 * RevisionBitmapUtil singleton, then optionally crop it to its content and add a stamp. Per-field
 * caching needs setFieldName first, because it builds the file paths. After that, saveField*
 * writes PNG layers and remembers them, and getFieldBitmapByName merges whatever layers exist,
 * caches the composite and forgets the layers. Several static settings are read only while the
 * constructor runs, so they must be set before the view is created.
 */
package com.almetix.iapprevision;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.almetix.kinggridsign.AlmeTixView;
import com.almetix.kinggridsign.Point;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 签批控件，包含手写、键盘文字和图片显示三个部分<br/>
 */
public class iAppRevisionView extends RelativeLayout {
    /**
     * Drawing starts disabled in initSignView and stays off until setSignEnabled(true) is called.
     */
    private AlmeTixView signView; // 手签视图
    private EditText wordEditText;  // 手输文字对象
    private ImageView revisionImageView; // 簽字意见图片显示控件
    /**
     * Applied to the image view only inside showRevisionImage, so a change through
     * setImageScaleType takes effect on the next call there.
     */
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER;

    // 获取字段势力显示的内容，判断该位置是否有签字数据（手写、键盘输入、其他字段）
    private String finalFieldPath;  // 最终的字段图片
    private String finalHistoryPath;  // 最终的历史意见图片
    /**
     * These path fields stay null until setFieldName fills them from the app's files directory and
     * the field name.
     */
    private String tempSignPath;  // 手写缓存路径
    private String tempWordPath; // 键盘数据缓存路径
    private String tempSignaturePath; // 签章数据缓存路径

    private Context context;
    /**
     * Set by the matching saveField* method and reset to null at the end of every
     * getFieldBitmapByName call, so each saved layer is read by only one composition.
     */
    private File signFile; // 手签结果文件
    private File wordFile; // 键盘数据结果文件
    /**
     * Created in setFieldName. Its path equals finalFieldPath, so it points at the composite that
     * getFieldBitmapByName writes.
     */
    private File fieldFile; // 字段的图片
    private File signatureFile; // 签章的文件
    private File historyFile ;  // 簽批意見的文件

    private RevisionBitmapUtil bitmapHelper;
    /**
     * This one params object is passed to all four addView calls, so every child fills the whole
     * layout.
     */
    private RelativeLayout.LayoutParams layoutParams; // 统一创建，便于宽高控制

    /**
     * Pen type values passed as penType to configSign.
     */
    public static final int TYPE_BALLPEN = 0; // 圆珠笔
    public static final int TYPE_BRUSHPEN = 1; // 毛笔
    public static final int TYPE_PENCIL = 2; // 铅笔
    public static final int TYPE_WATERPEN = 3; // 水彩笔
    public static final int MSG_WHAT_AUTOSAVECONTENT = 2015;  // 自动保存内容

    public static boolean isRevisionImgCanZoom = true ;  // 图片是否允许支持放大
    /**
     * Read only in initEditText, so it must be set before constructing the view.
     */
    public static int wordGravity = Gravity.LEFT;  // 文字对齐方式   左对齐 Gravity.LEFT;   Gravity.CENTER 居中对齐  Gravity.RIGHT 居右对齐
    public static boolean isNeedHintText = true ;  // 是否需要提示文字
    public static String hintText = "请输入签批意见" ;  // 提示文字内容

    /**
     * Read once at construction and again in every clearWord and setCommonText call. Changing it
     * after creation makes those calls disagree with how the text was first filled.
     */
    public static boolean isFullTextMode = false ;  // 文字模板 是否填充固定文字模式

    /**
     * The number of "\b\t" pairs that fillFullText appends. The default 500 gives 1000 characters
     * of padding.
     */
    public static int fullModeTextSize = 500  ;   // 填充到最大值，默认值：500

    /**
     * Static, so setBgIsWhite on any instance changes the crop and merge background for every
     * instance.
     */
    public static boolean isImageBgWhite = true;

    /**
     * Null until setFieldName runs. saveField* and getFieldBitmapByName call
     * this.fieldName.equals, so they require setFieldName to have been called first.
     */
    private String fieldName;
    /**
     * Holds 0 until enterEarseMode stores the real pen color. Color.TRANSPARENT is also 0.
     */
    private int savedPenColor;
    /**
     * Once a save method fills in a default here, the text stays set, so later stamped saves reuse
     * the same signer and date text until setStampText replaces it.
     */
    private String stampText;
    /**
     * When true, getFieldBitmapByName skips all composition and returns null.
     */
    private boolean readOnly = false ; // 只读模式
    public iAppRevisionView(Context context) {
        super(context);
        initView(context);
    }

    public iAppRevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public iAppRevisionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        setPadding(0,0,0,0);
        // The helper and the shared params must exist before the init calls below, because every
        // one of them uses them.
        bitmapHelper = RevisionBitmapUtil.getInstance();
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        this.context = context;
        // 图片显示模块
        initImageView(context);
        // 手写模块
        initSignView(context);
        // 文字模块
        initEditText(context);

    }


    private ImageView gridImageView;
    private void initSignView(Context context) {
        // The grid sits just below the handwriting layer and stays hidden until
        // setGridStyle(true).
        gridImageView = new ImageView(context);
        addView(gridImageView, layoutParams);
        gridImageView.setVisibility(GONE);
        signView = new AlmeTixView(context);
        addView(signView, layoutParams);
        signView.setBackgroundColor(Color.TRANSPARENT);
        signView.setVisibility(VISIBLE);
        signView.setCanDraw(false);
    }

    private void initImageView(Context context) {
        revisionImageView = new ImageView(context);
        addView(revisionImageView, layoutParams);
        bitmapHelper.setupImageZoom(revisionImageView);
        revisionImageView.setPadding(0,0,0,0);
        revisionImageView.setBackgroundColor(Color.TRANSPARENT);

        revisionImageView.setVisibility(GONE);
    }

    private void initEditText(Context context) {
        wordEditText = new EditText(context);
        addView(wordEditText,layoutParams);
        // In fill mode the gravity and hint settings are skipped entirely.
        if (isFullTextMode) { // 使用填充模式
            fillFullText();
        }else{
            wordEditText.setGravity(wordGravity);
            if (isNeedHintText){ // 如果需要显示提示信息
                wordEditText.setHint(hintText);
            }
        }
        wordEditText.setBackgroundColor(Color.TRANSPARENT);
        wordEditText.setVisibility(GONE);
    }

    private void fillFullText() {
        // Padding makes the text non-empty, so in fill mode isEmpty() returns false and
        // saveWord/saveValidWord capture the field even when nothing has been typed.
        wordEditText.setText("");
        wordEditText.setDrawingCacheEnabled(true);
        for (int i = 0; i < fullModeTextSize; i++) {
            wordEditText.append("\b\t");
        }
    }

    /**
     * 设置手写是否支持EbenT7模式
     * @param supportEbenT7Mode
     */
    public void setSignSupportEbenMode(boolean supportEbenT7Mode){
        signView.setSupportEbenT7Mode(supportEbenT7Mode);
    }

    public void setSignEnabled(boolean enable){
        signView.setCanDraw(enable);
    }

    /**
     * 设置签章的版权信息
     * @param activity
     * @param authorization
     */
    public void setCopyRight(Activity activity, String authorization) {
        if (activity != null) {
            signView.setAuthorization(activity, activity, authorization, "4", "", "");
        }
    }

    /**
     * 配置手写信息
     * @param penColor 画笔颜色
     * @param penSize 画笔像素
     * @param penType 画笔类型，iAppRevisionView中定义好的常量
     */
    public void configSign(int penColor, float penSize, int penType){
        signView.setPenColor(penColor);
        signView.setPenSize(penSize);
        signView.setPenType(penType);
    }

    /**
     * 配置文字信息
     * @param textColor 字体颜色
     * @param textSize 字体像素
     * @param typeface 字体
     */
    public void configWord(int textColor, float textSize, Typeface typeface) {
        wordEditText.setTextColor(textColor);
        wordEditText.setTextSize(textSize);
        wordEditText.setTypeface(typeface);
    }

    /**
     * 开始使用手写模式
     */
    public void useWriteSign() {
        signView.setVisibility(VISIBLE);
        wordEditText.setVisibility(GONE);
    }

    /**
     * 开始使用键盘模式
     */
    public void useWordSign(){
        signView.setVisibility(GONE);
        wordEditText.setVisibility(VISIBLE);
        wordEditText.setCursorVisible(true);

        // Typing hides the grid. useWriteSign does not show it again, so it has to be shown again
        // through setGridStyle(true).
        if (gridImageView!=null&&gridImageView.getVisibility()==VISIBLE){
            gridImageView.setVisibility(GONE);
        }

    }

    /**
     * 手写撤销
     */
    public void undoSign(){
        // Undo, redo and clear only act while the handwriting layer is visible. Otherwise they do
        // nothing.
        if (signView.getVisibility() == VISIBLE){
            signView.undo();
        }
    }

    /**
     * 手写恢复
     */
    public void redoSign(){
        if (signView.getVisibility() == VISIBLE){
            signView.redo();
        }
    }

    /**
     * 手写清空
     */
    public void clearSign(){
        if (signView.getVisibility() == VISIBLE){
            signView.clear();
        }
    }

    /**
     * 键盘输入——文字清空
     */
    public void clearWord(){
        if (wordEditText.getVisibility() == VISIBLE){
            // In fill mode clearing restores the padding instead of emptying the field, which
            // keeps setCommonText able to overwrite characters in place.
            if(isFullTextMode){
                fillFullText(); // used by full text
            }else{
                wordEditText.setText("");
            }

        }
    }

    /**
     *  获取保存图片时加盖的文字
     */
    public String getStampText() {
        return stampText;
    }

    /**
     * 配置保存图片时加盖的文字
     * 如果没有配置，那么将使用签字人和签字的日期
     *
     * @param stampText
     */
    public void setStampText(String stampText) {
        this.stampText = stampText;
    }


    /**
     * 启用手写擦除模式
     * @param isErasureMode 是否启用擦除模式
     */
    public void setEarseMode(boolean isErasureMode){
        signView.setErasureMode(isErasureMode);
    }

    /**
     * 进入擦除模式
     */
    public void enterEarseMode(){
        if(signView.getVisibility() == VISIBLE){
            // The real color is saved before the pen turns transparent, so cancelEarseMode can
            // restore it. Calling cancel first without enter sets the pen to 0.
            savedPenColor = signView.getPenColor();
            signView.setPenColor(Color.TRANSPARENT);
        }
    }

    /**
     * 取消擦除模式
     */
    public void cancelEarseMode(){
        if(signView.getVisibility() == VISIBLE){
            signView.setPenColor(savedPenColor);
        }
    }

    /**
     * 判断手签或者键盘输入数据是否为空
     */
    public boolean isEmpty(){
        // 如果两个都是空了，那么就是空，否者就不是空
        return signView.isEmpty() && TextUtils.isEmpty(wordEditText.getText().toString());
    }

    /**
     * 启用点阵自动保存的功能
     * @param handler 用来接收自动保存消息
     */
    public void setRevisionHandler(Handler handler){
        // Uses the pen size as it is at call time, so configSign should run before this call if
        // the pen size is to be reflected.
        signView.setAdjustiveValue(signView.getPenSize());
        signView.setCanAutoSaveContent(true, handler);
    }

    /**
     *取消点阵自动保存的功能的功能
     */
    public void cancelRevisionHandler(){
        signView.cancelAutoSaveContent();
    }

    /**
     * 显示点阵背景图片
     * @param isNeedGrid 是否显示点阵背景
     */
    public void setGridStyle(boolean isNeedGrid){
        // Passing false changes nothing, so a grid that is already showing stays visible. The
        // image view is also made visible along with the grid.
        if (isNeedGrid){
            gridImageView.setVisibility(VISIBLE);
            Bitmap gridBitmap = bitmapHelper.loadAssetBitmap(this.context,"almetix_matts.png");
            gridImageView.setImageBitmap(gridBitmap);
            revisionImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置点阵自动保存的频率
     * @param autoSaveTime
     */
    public void setGridStyleAutoSaveTime(long autoSaveTime){
        // Ignored unless the handwriting layer is currently visible.
        if (signView.getVisibility()==VISIBLE){
            signView.setAutoSaveTime(autoSaveTime);
        }
    }

    /**
     * 获取手写结果的笔迹
     * @return 手写笔迹，没有手写时返回null
     */
    public LinkedList<Point> exportHandwritePoints(){
        if (!signView.isEmpty()){
            return signView.getWritePoints();
        }else{
            return null;
        }

    }

    public Bitmap saveRevisionImage(String signerName, boolean needStamp){
            // Captures the whole layout with every visible layer. The signer name and stamp flag
            // are not used in this variant.
            Bitmap rootBitmap = bitmapHelper.captureView(this); // 获取正个视图的图片
            if (rootBitmap != null){
                return Bitmap.createBitmap(rootBitmap);
            }else{
                return null;
            }
    }

    /**
     * 获取整个view截图，去除空白区域
     *
     * @param signerName 签字人
     * @param needStamp 是否需要盖章
     */
    public Bitmap saveRevisionValidImage(String signerName, boolean needStamp){
        // Steps: capture the whole view, crop it to its content against the current background
        // color, recycle the full capture, then either stamp the cropped image or copy it.
        Bitmap rootBitmap = bitmapHelper.captureView(this); // 获取正个视图的图片
        if (rootBitmap != null){
            Bitmap  newbitmap = bitmapHelper.cropToContent(rootBitmap,isImageBgWhite);
            if (rootBitmap!=null&&!rootBitmap.isRecycled()) // 删除之前的
                rootBitmap.recycle();
            Bitmap  revisionBitmap = null; // 结果图片
            if (newbitmap!=null){
                if (needStamp){
                    if (TextUtils.isEmpty(stampText)){
                        // Default stamp text is the signer name, CRLF, then today's date in
                        // yyyy-MM-dd. Because it is stored in stampText, later calls reuse it.
                        stampText =  signerName + "\r\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    }
                    revisionBitmap = bitmapHelper.addStamp(newbitmap,stampText,isImageBgWhite); // 图片盖章
                }else{
                    // A copy is made before the cropped bitmap is recycled, so the returned bitmap
                    // stays usable.
                    revisionBitmap = Bitmap.createBitmap(newbitmap);
                    if (newbitmap!=null&&!newbitmap.isRecycled())  // 修订图片
                        newbitmap.recycle();
                }
            }
            return revisionBitmap;

        }else{
            return null;
        }
    }

    /**
     * 视图生成图片,并且把图片加章
     * @param stampImage 签章图片
     * @param signRange 当前签字的范围
     */
    public Bitmap saveStampRevisionImage(Bitmap stampImage, RectF signRange) {
        Bitmap rootBitmap = bitmapHelper.captureView(this); // 获取正个视图的图片
        Bitmap signatureBitmap = null; // 加盖章后的图片
        if (rootBitmap!=null){
            if (TextUtils.isEmpty(stampText)){
                // This variant's default has no signer name, only CRLF and the date. It is stored
                // in stampText and reused by every later save.
                stampText = "\r\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            }
            // The float range is truncated to int, so a width of 120.7 gives a 120-pixel stamp.
            Bitmap stampBitmap = bitmapHelper.createStampBitmap((int)signRange.width(),(int)signRange.height(),stampImage,stampText); // 添加签章
            float pivotX = 0,pivotY = 0 ;
            // The stamp starts at offset 0,0 and is merged at the top-left corner of signRange
            // within the captured view.
            signatureBitmap = bitmapHelper.mergeWithOffsets(rootBitmap, stampBitmap,isImageBgWhite, new float[]{pivotX,pivotY},new float[]{signRange.left,signRange.top }); // 施加签章

        }
        return signatureBitmap;
    }


    /**
     *  视图生成图片,并且只给文字加章
     * @param signerName
     * @param signRange
     */
    public Bitmap saveStampRevisionImage(String signerName, RectF signRange){

        Bitmap rootBitmap = bitmapHelper.captureView(this); // 获取正个视图的图片
        Bitmap signatureBitmap = null; // 加盖章后的图片
        if (rootBitmap!=null){
            if (TextUtils.isEmpty(stampText)){
                stampText =  signerName + "\r\n" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            }
            // Same flow as the image overload, but the stamp is built from text only.
            Bitmap stampBitmap = bitmapHelper.createTextStampBitmap( (int)signRange.width(),(int)signRange.height(),stampText); // 添加签章
            float pivotX = 0,pivotY = 0 ;
            signatureBitmap = bitmapHelper.mergeWithOffsets(rootBitmap, stampBitmap,isImageBgWhite, new float[]{pivotX,pivotY},new float[]{signRange.left,signRange.top }); // 施加签章
        }

        return signatureBitmap;
    }

    /**
     * 获取手签的数据区域
     */
    public RectF exportSignValidArea(){
        if (!signView.isEmpty()){
            return signView.getCoordinatesRect();
        }else{
            return null;
        }

    }

    /**
     * 设置视图的宽高（宽高相同）
     * @param showSize
     */
    public void setShowSize(int showSize){
        // Requires layout params to exist already, which means the view was inflated or added to a
        // parent. Otherwise getLayoutParams returns null.
        ViewGroup.LayoutParams params =  getLayoutParams();
        params.width = showSize;
        params.height = showSize;
        setLayoutParams(params);
    }

    /**
     * @return 保存手写数据
     */
    public Bitmap saveSign(){
        if (signView.getVisibility() == VISIBLE){
            if (!signView.isEmpty()){
                // Exports the full size of the handwriting layer, including empty space. Returns
                // null when the layer is hidden or has no strokes.
                return signView.exportToBitmapArea(new RectF(0, 0, signView.getWidth(), signView.getHeight()));
            }
        }
        return null;
    }

    /**
     * 去除空白区域的手写数据结果
     * @return 用不包含空白部分的图像保存手写的内容
     */
    public Bitmap saveValidSign(){
        if (signView.getVisibility() == VISIBLE){
            if (!signView.isEmpty()){
                // Exports only the rect that getAdjustiveCoordinatesRect(2f) returns instead of
                // the full layer.
                return signView.exportToBitmapArea(signView.getAdjustiveCoordinatesRect(2f));
            }
        }
        return null;
    }


    /**
     * @return 保存文字数据
     */
    public Bitmap saveWord(){
        Bitmap wordBitmap = null;
        if (wordEditText.getVisibility() == VISIBLE && !TextUtils.isEmpty(wordEditText.getText().toString())){
            // The cursor is hidden so it stays out of the capture. It remains hidden until
            // useWordSign turns it back on.
            wordEditText.setCursorVisible(false); // 隐藏光标
            Bitmap ibitmap = bitmapHelper.captureView(wordEditText);
            if (ibitmap != null){
                // The capture is written as PNG to one fixed cache file and then read back, so the
                // result is decoded from disk. Every instance shares this one temp.png path.
                String filePath = context.getCacheDir() + File.separator + "temp.png";
                // The captured bitmap is passed with the recycle flag set to true.
                bitmapHelper.saveBitmap(filePath,ibitmap, Bitmap.CompressFormat.PNG,true);
                wordBitmap = bitmapHelper.loadBitmapFromFile(new File(filePath));
            }
        }

        return wordBitmap;

    }

    /**
     * 去除空白区域的word数据结果
     * @return 用不包含空白部分的图像保存文字的内容
     */
    public Bitmap saveValidWord(){
        Bitmap wordBitmap = null;
        if (wordEditText.getVisibility() == VISIBLE && !TextUtils.isEmpty(wordEditText.getText().toString())){
            wordEditText.setCursorVisible(false); // 隐藏光标
            Bitmap  ibitmap = bitmapHelper.captureView(wordEditText);
            if (ibitmap != null){
                // Unlike saveWord, this skips the file round trip and returns the cropped capture
                // directly.
                wordBitmap = bitmapHelper.cropToContent(ibitmap,isImageBgWhite);
            }
        }
        return wordBitmap;
    }

    public int getTime_textColor(){
        return bitmapHelper.getTextColor();
    }

    /**
     * Add time
     * @param spacing  Stamp Text spacing
     * @param textSize  Stamp Text Size
     * @param topPadding  Stamp Text padding_top
     */
    public void setTimeTextInfo( int textSize,int textColor, int bottomPadding, int topPadding, int spacing, Paint.Align textAlign){
            // The helper receives the arguments in this order: size, color, bottom padding, top
            // padding, spacing, alignment.
            bitmapHelper.setStampConfig(textSize, textColor, bottomPadding, topPadding, spacing, textAlign);
    }


    public int getTimeTextHeight(){
        // Returns the helper's spacing value.
        return   bitmapHelper.getSpacing();
    }

    public int getTimeTextSpace(){
        // Returns the helper's top padding.
        return   bitmapHelper.getTopPadding();
    }

    public int getTimeTextWidth(){
        // Returns the helper's minimum width.
        return   bitmapHelper.getMinWidth();
    }

    public int getTime_textSize(){
        return bitmapHelper.getTextSize();
    }

    public Paint.Align getTime_textAlign(){
        return   bitmapHelper.getTextAlign();
    }


    /**
     * Add Stamp Text spacing
     * @param space 距离底部 padding Bottom
     */
    public void setStampTextBottomSpace(int space){
            bitmapHelper.setBottomPadding(space);
    }

    /**
     * 显示笔迹
     * @param points 显示的笔迹
     */
    @SuppressLint("NewApi")
    public void drawHandwritePoints(LinkedList<Point> points){
        // Points are replayed only onto an empty handwriting layer. Otherwise the call does
        // nothing. Each point uses the layer's current Y position, and the layer redraws once
        // after the loop.
        if (signView.isEmpty()){
            for (Point point : points){
                Log.d("RevisionView","almeTixView Y = " + signView.getY());
                signView.redrawPoint(point, 1, true,signView.getY());
            }
            signView.invalidate();
        }
    }

    /**
     * @param revisionBitmap 显示的图片
     * @param isResetBitmap 为true时图片控件不可操作
     */
    public void showRevisionImage(Bitmap revisionBitmap, boolean isResetBitmap){
        // Shows the image and hides the typing, handwriting and grid layers. Passing false does
        // not re-enable an image view that an earlier call disabled.
        revisionImageView.setVisibility(VISIBLE);
        revisionImageView.setImageBitmap(revisionBitmap);
        revisionImageView.setScaleType(imageScaleType);
        // 是否允许图片可以放大缩小
        if (isResetBitmap) { // 重新布局图片要求不能放大和缩小
            revisionImageView.setEnabled(false);
        }

        wordEditText.setVisibility(GONE);
        signView.setVisibility(GONE);

        if (gridImageView!=null&&gridImageView.getVisibility()==VISIBLE){
            gridImageView.setVisibility(GONE);
        }

    }

    public String getWord() {
        // Returns an empty string while the text layer is hidden. In fill mode the result includes
        // the padding characters.
        if (wordEditText.getVisibility() == VISIBLE){
            return wordEditText.getText().toString();
        }else{
            return "";
        }
    }


    /**
     * 公共文字设置
     * @param word
     */
    public void setCommonText(String word){

        if (isFullTextMode){ // 添加到指定光标的位置，替换同样长度的填充字符
            // Overwrites as many padding characters as the word has, starting at the cursor. For
            // example, with the cursor at 4, "同意" deletes positions 4 to 6 and inserts 2
            // characters, so the length stays 1000. With the cursor at 999 and a 3-character word,
            // only 1 character is deleted, so the length grows to 1002.
            int currentCarbonPost = wordEditText.getSelectionStart();// 获取当前的光标
                Editable accountEdit = wordEditText.getText();
                accountEdit.delete(currentCarbonPost, Math.min(word.length() + currentCarbonPost, accountEdit.length()));
                accountEdit.insert(currentCarbonPost,word);
        }else{ // 叠加模式
            // Outside fill mode the word is appended at the end, wherever the cursor is.
            wordEditText.append(word);
        }
    }

    /**
     * get the field name which render the view
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * init the view by specify the field name
     * @param fieldName
     */
    public void setFieldName(String fieldName){
        this.fieldName = fieldName;
        // Paths are the files directory, a separator, the field name and a fixed suffix, for
        // example fieldName "opinion" gives .../opinionfinalFieldBitmap.png. Field names that
        // differ only in a way that produces the same string share files.
        tempSignPath = context.getFilesDir() + File.separator + fieldName + "tempSignBitmap.png";
        tempWordPath = context.getFilesDir() + File.separator + fieldName + "tempWordBitmap.png";
        tempSignaturePath = context.getFilesDir() + File.separator + fieldName + "tempSignatureBitmap.png";
        finalFieldPath = context.getFilesDir() + File.separator + fieldName + "finalFieldBitmap.png";
        finalHistoryPath = context.getFilesDir() + File.separator + fieldName + "finalHistoryBitmap.png";
        fieldFile = new File(finalFieldPath);
        // An existing composite is deleted so that an earlier session's result is not merged into
        // the next getFieldBitmapByName call.
        if (fieldFile.exists()){
            fieldFile.delete();
        }
    }

    /**
     * cache field sign bitmap，match with get operator, need to reset.
     * @param fieldName
     * @param signBitmap
     */
    public void saveFieldSignBitmap(String fieldName, Bitmap signBitmap){
        // A field name that does not match is silently ignored. The bitmap is passed with the
        // recycle flag set to true.
        if (this.fieldName.equals(fieldName)){
            bitmapHelper.saveBitmap(tempSignPath,signBitmap, Bitmap.CompressFormat.PNG,true);
            signFile = new File(tempSignPath);
        }
    }

    /**
     *  历史批阅 意见
     * @param fieldName
     * @param historyBitmap
     */
    public void saveFieldHistoryBimtap(String fieldName, Bitmap historyBitmap){
        if (this.fieldName.equals(fieldName)){
            // History goes straight to its final path rather than a temp path.
            bitmapHelper.saveBitmap(finalHistoryPath,historyBitmap, Bitmap.CompressFormat.PNG,true);
            historyFile = new File(finalHistoryPath);
        }
    }

    /**
     *  历史签章 意见
     * @param fieldName
     * @param signatureBitmap
     */
    public void saveFieldSignatureBitmap(String fieldName, Bitmap signatureBitmap){
        if (this.fieldName.equals(fieldName)){
            bitmapHelper.saveBitmap(tempSignaturePath,signatureBitmap, Bitmap.CompressFormat.PNG,true);
            signatureFile = new File(tempSignaturePath);
        }
    }

    /**
     * cache field word bitmap,match with get operator,need to reset
     * @param fieldName
     * @param wordBitmap
     */
    public void saveFieldWordBitmap(String fieldName, Bitmap wordBitmap){
        if(this.fieldName.equals(fieldName)){
            bitmapHelper.saveBitmap(tempWordPath,wordBitmap, Bitmap.CompressFormat.PNG,true);
            wordFile = new File(tempWordPath);
        }
    }

    /**
     *  read temp and cache files,match with save field .
     * @param fieldName
     * @return Bitmap
     */
    public Bitmap getFieldBitmapByName(String fieldName){
        Bitmap finalFieldBitmap =null;
        // Layer order: handwriting merged with typed text, then the cached field composite, then
        // the signature, then history. Each earlier result is passed as the second bitmap. For
        // example, if only wordFile and a field composite exist, the result is
        // mergeWithOffsets(field, word).
        if (!readOnly && this.fieldName.equals(fieldName)){
            // 1.如果字段为手写保存的文件
            // 2.如果字段为键盘输入保存得文件
            if (signFile != null && signFile.exists() && wordFile!=null && wordFile.exists()){
                Bitmap signBitmap = bitmapHelper.loadBitmapFromFile(signFile);
                Bitmap wordBitmap = bitmapHelper.loadBitmapFromFile(wordFile);
                finalFieldBitmap = bitmapHelper.mergeWithOffsets(signBitmap, wordBitmap, isImageBgWhite, new float[]{0, 0}, new float[]{0, 0});
            }else if (wordFile!=null && wordFile.exists()){
                finalFieldBitmap = bitmapHelper.loadBitmapFromFile(wordFile);
            }else if (signFile != null && signFile.exists()){
                finalFieldBitmap = bitmapHelper.loadBitmapFromFile(signFile);
            }

            // fieldFile shares the path that is written at the end of this method, so each
            // successful call merges its new layers onto the previous composite until setFieldName
            // deletes it.
            if (fieldFile.exists() && finalFieldBitmap!=null){
                Bitmap sourceBitmap = bitmapHelper.loadBitmapFromFile(fieldFile);
                finalFieldBitmap = bitmapHelper.mergeWithOffsets(sourceBitmap, finalFieldBitmap, isImageBgWhite, new float[]{0, 0}, new float[]{0, 0});
            }else if (fieldFile.exists()){
                finalFieldBitmap = bitmapHelper.loadBitmapFromFile(fieldFile);
            }

            // 支持盖章的追加文本
            if (finalFieldBitmap!=null){
                if (signatureFile!=null&&signatureFile.exists()){ // 如果存在签章文件
                    Bitmap signatureBitmap = bitmapHelper.loadBitmapFromFile(signatureFile);
                    finalFieldBitmap = bitmapHelper.mergeWithOffsets(signatureBitmap, finalFieldBitmap, isImageBgWhite, new float[]{0,0},new float[]{0,0});
                }
            }else{
                if (signatureFile!=null&&signatureFile.exists()){ // 如果存在签章文件
                    finalFieldBitmap = bitmapHelper.loadBitmapFromFile(signatureFile);
                }
            }

            if (finalFieldBitmap!=null){
                if (historyFile!=null&&historyFile.exists()){ // 如果存在历史修订意见
                    Bitmap historyBitmap = bitmapHelper.loadBitmapFromFile(historyFile);
                    finalFieldBitmap = bitmapHelper.mergeWithOffsets(historyBitmap, finalFieldBitmap, isImageBgWhite, new float[]{0,0},new float[]{0,0});
                }
            }else { // 直接读取
                if (historyFile!=null&&historyFile.exists()){ // 如果存在历史修订意见
                    finalFieldBitmap = bitmapHelper.loadBitmapFromFile(historyFile);
                }
            }

            // 只有当字段不为空是，我们进行字段文件的缓存操作
            if (finalFieldBitmap!=null){
                // Only a non-null result is cached. The result is passed with the recycle flag set
                // to true.
                bitmapHelper.saveBitmap(finalFieldPath, finalFieldBitmap, Bitmap.CompressFormat.PNG,true);
            }
        }

        // Runs even on a name mismatch or in read-only mode, so saved layers are dropped after one
        // call. The temp PNG files stay on disk.
        signFile = null;
        wordFile = null;
        signatureFile = null;
        historyFile = null;
        return finalFieldBitmap;
    }

    /**
     *  指定图片的缩放方式
     * @param scaleType
     */
    public void setImageScaleType(ImageView.ScaleType scaleType){
        imageScaleType = scaleType;
    }


    /**
     * 设置批注功能是否是操作或者读取状态
     * @param onlyRead 是否是只读状态
     */
    public void setOnlyRead(boolean onlyRead){
        readOnly = onlyRead ;
        if (readOnly){
            // Read-only locks the handwriting layer, disables text editing and makes
            // getFieldBitmapByName return null.
            signView.lockView();
            wordEditText.setEnabled(false);
        }else{
            signView.unLockView();
            wordEditText.setEnabled(true);
        }
    }

    /**
     * 设置图片背景是否为白色
     * @param bgIsWhite
     */
    public void setBgIsWhite(boolean bgIsWhite) {
        // Writes the static field, so the change applies to every instance, not just this one.
        iAppRevisionView.isImageBgWhite = bgIsWhite;
    }
}
