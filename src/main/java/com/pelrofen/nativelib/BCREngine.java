package com.pelrofen.nativelib;

import android.content.Context;

import com.pelrofen.sdk.BCRSDK;

import java.io.FileDescriptor;
import java.util.Arrays;

/**
 * <p>
 * 名片识别引擎的本地接口，全部为静态方法，同一时间只使用一个引擎
 **/
public class BCREngine {

    // 由本地代码调用，返回回调的结果，未设置回调时返回1
    public static int onBCRProgress(int step) {
        // Native code reads this return value during recognition. With no callback set it always
        // gets 1.
        return sCallback != null ? sCallback.onProgress(step) : 1;
    }

    static {
        // Runs when the class is first loaded, so every native method below needs the BCREngine
        // library. Loading fails with UnsatisfiedLinkError if the library is missing.
        System.loadLibrary("BCREngine");
    }

    /**
     * 用于引擎初始化
     * 
     * @param ConfigPath 配置文件的路径
     * @param authID 身份ID
     * @param secKey 安全密匙
     * @param tools 工具名称
     * @param cardtype 卡片类型
     * @return 0标识正确，其他标识失败
     */
    public static int InitEngine(Context context, String ConfigPath, String authID, String secKey,
            String tools, String cardtype) {

        // analytis has an empty body, so this call has no effect before native initialization.
        analytis(context);

        // The native return value is passed through unchanged: 0 means success, any other value is
        // a failure code.
        return InitEngineByPath(context, ConfigPath, authID, secKey, tools, cardtype);
    }

    // 引擎初始化
    private static native int InitEngineByPath(Context context, String ConfigPath, String authID,
            String secKey, String tools, String cardtype);

    // 引擎初始化
    @Deprecated
    private static native int InitEngineByFD(FileDescriptor fd, long offset, long length );

    // 引擎初始化
    @Deprecated
    private static int InitEngineByFD(Context context, FileDescriptor fd, long offset, long length ) {
      
        analytis(context);
        return InitEngineByFD(fd, offset, length);
    }

    // 统计，空实现
    static void analytis(Context context) {
    }

    // 引擎释放取消
    public static native void ReleaseEngine();

    /**
     * 获取的OCR引擎版本号
     * 
     * @return 引擎版本
     */
    public static native String GetVersion();

    /***
     * 识别名片的方法、
     * 
     * @param filename 带识别文件的路径
     * @return 结果码，识别内容写入result
     */
    private static native int RecognizeCard(String filename, Result result, int isAutoCrop);

    /**
     * Always returns a Result, even on failure. Check getResultCode before reading items, which
     * native code fills in. The 1 turns on automatic cropping.
     */
    public static Result RecognizeCard(String filename) {
        Result res = new Result();
        res.result = RecognizeCard(filename, res, 1);
        return res;
    }

    /***
     * 识别名片的方法、
     * 
     * @param recog_data 图片数据
     * @return 识别结果
     */
    public static Result RecognizeCard(byte[] recog_data) {
        Result res = new Result();
        // Same contract as the file version: the code goes in result, and the fields are filled in
        // by native code.
        res.result = RecognizeCardData(recog_data, res, 1);
        return res;
    }
    
    /**
     * 识别名片的方法、
     * 
     * @param data YUV数据，长度不足w*h时结果码为-12
     * @return 识别结果
     */
    private static Result RecognizeCard(byte[] data, int w, int h) {
        // A buffer shorter than w*h bytes is rejected with -12 before native code is called. Only
        // the luminance plane size is checked.
        Result res = new Result();
        if(data == null || data.length < w*h)
            res.result = -12;
        else 
            res.result = RecognizeCardYUV(data, w, h, res);
        return res;
    }
    
    private static native int RecognizeCardYUV(byte[] yuv, int w, int h, Result res);


    /***
     * 识别名片的方法、
     * 
     * @param recog_data 图片数据
     * @return 结果码，识别内容写入res
     */
    private static native int RecognizeCardData(byte[] recog_data, Result res, int isAutoCrop);

    /**
     * 缩放图片
     * 
     * @param srcfile 原文件路径
     * @param rotate 旋转方式
     * @param dstfile 目标文件路径
     * @return 结果码
     */
    public static native int ScaleImage(String srcfile, int min_len, float max_len, int rotate,
            String dstfile);

    /**
     * 图像边界扫描
     * 
     * @param RGBdata 图片数据
     * @param width 图片宽度
     * @param height 图片高度
     * @param edge 边界点坐标
     * @return 结果码
     */
    public static native int DetectCardEdge(byte[] RGBdata, int width, int height, int[] edge);
    
    /**
     * 对原文件进行处理
     * 
     * @param srcfile 原文件路径
     * @param dstfile 目标路径
     * @return 结果码
     */
    public static native int ImageProcess(String srcfile, String dstfile);

    /**
     * 图片类型检测
     * 
     * @param rgbData 图片数据
     * @param width 图片宽度
     * @param height 图片高度
     * @return 图片类型
     */
    public static native int DetectImageType(byte[] rgbData, int width, int height);

    /**
     * 获得调用此接口的厂商标识
     */
    public static native String GetVendor();

    /**
     * 获得具体的 token
     * 
     * @param ap_InitEngie_str 输入串
     * @return String,null则为无效串
     */
    public static native String GenToken(String ap_InitEngie_str);

    /**
     * A plain holder that native code writes into. Items stay null unless native code sets them,
     * and toString then prints "null".
     */
    public static class Result {
        public ResultItem[] items;

        public int result;
        
        public int rotateAngle;
        
        /**
         * Nothing in these classes reads feature. Only native code writes it.
         */
        public byte[] feature;

        public ResultItem[] getContactInfo() {
            return items;
        }

        public int getResultCode() {
            return result;
        }
        
        public int getRotateAngle() {
            return rotateAngle;
        }

        @Override
        public String toString() {
            return "Result [rotateAngle=" + rotateAngle + ", items=\n" + Arrays.toString(items) + ", result=" + result + "]";
        }
        
    }

    /**
     * 结果属性
     */
    public static class ResultItem {
        /** 属性类型，其值参考AttrbStyle_*, 如AttrbStyle_NAME表示名字 */
        public int AttrbStyle;

        /** 属性内容 */
        public String Content;
        
        /** 属性扩充属性，为某些属性的特殊扩充 */
        public String[] extraData;

        public String getContent() {
            return Content;
        }

        public int getType() {
            return AttrbStyle;
        }

        @Override
        public String toString() {
            return "ResultItem [AttrbStyle=" + AttrbStyle + ", Content=" + Content + "]\n";
        }

    }

    /**
     * Language codes passed to SetLanguage are not sequential, so use the constants rather than
     * counting.
     */
    public static final int ISLangOpt_English = 11; // 英语

    public static final int ISLangOpt_Chinese_Simp = 5; // 中文简体

    public static final int ISLangOpt_Chinese_Trad = 6; // 中文繁体

    public static final int ISLangOpt_Japanese = 22; // 日语

    public static final int ISLangOpt_Korean = 23; // 韩语

    public static final int ISLangOpt_Danish = 46; // 丹麦语

    public static final int ISLangOpt_Dutch = 47; // 荷兰语

    public static final int ISLangOpt_Finnish = 48; // 芬兰语

    public static final int ISLangOpt_French = 49; // 法语

    public static final int ISLangOpt_German = 50; // 德语

    public static final int ISLangOpt_Italian = 52; // 意大利语

    public static final int ISLangOpt_Norwegian = 53; // 挪威语

    public static final int ISLangOpt_Portuguese = 54; // 葡萄牙语

    public static final int ISLangOpt_Spanish = 55; // 西班牙语

    public static final int ISLangOpt_Swedish = 56; // 瑞典语

    public static final int ISLangOpt_Hungarian = 61; // 匈牙利

    public static final int ISLangOpt_Russia = 59; // 俄罗斯语
    
    // 无
    public static final int AttrbStyle_NONE = 0;
    
    // 姓名
    public static final int AttrbStyle_NAME = 1;

    // 名字
    public static final int AttrbStyle_FIRST_NAME = 2;

    // 姓
    public static final int AttrbStyle_LAST_NAME = 3;

    // 工作电话
    public static final int AttrbStyle_WORKTEL = 4;

    // 住宅电话
    public static final int AttrbStyle_HOMETEL = 5;

    // 传真
    public static final int AttrbStyle_FAX = 6;

    // 手机
    public static final int AttrbStyle_MOBILE = 7;

    // 电邮
    public static final int AttrbStyle_EMAIL = 8;

    // 网址
    public static final int AttrbStyle_WEB = 9;

    // 职位
    public static final int AttrbStyle_JOBTITLE = 10;

    // 公司
    public static final int AttrbStyle_COMPANY = 11;

    // 地址
    public static final int AttrbStyle_ADDRESS = 12;

    // 邮政编码
    public static final int AttrbStyle_POSTCODE = 13;

    // 备注
    public static final int AttrbStyle_NOTE = 14;

    // 即时通讯
    public static final int AttrbStyle_IM = 15;
    
    // 社交网络
    public static final int AttrbStyle_SNS = 16;
    
    // 部门信息
    public static final int AttrbStyle_DEPARTMENT = 17;
    
    // 其他姓名
    public static final int AttrbStyle_OTHERNAME = 18; 

    // 公司注册号
    public static final int AttrbStyle_COMPANY_REGISTER_CODE = 19; 

    // 设置语言
    public static native int SetLanguage(int[] langCodes);

    /***
     * 识别YUV图片中的二维码
     * 
     * @param yuvBuf YUV格式的图片
     * @param miny 扫描最小高度
     * @param maxy 扫描最大高度
     * @return 识别出的内容
     */
    public static native String DecodeQRYUV(byte[] yuvBuf, int miny, int maxy);
    
    /**
     * Negative values are failure codes returned by the recognition calls. -12 is also produced in
     * Java for short YUV input and has no constant here.
     */
    public static final int OCR_ERROR_MEMORY_POINTER            =  -1   ;//指针错误
    public static final int OCR_ERROR_MEMORY_ALIGHMENT          =  -2   ;//图片内存对齐错误
    public static final int OCR_ERROR_MEMORY_ALLOCATION         =  -3   ;//内存分配失败
    public static final int OCR_LOSE_FOCUS                      =  -4   ;//识别过程中引擎失去焦点
    public static final int OCR_LIGHT_TOO_WEAK                  =  -5   ;//扫描图片亮度太低
    public static final int OCR_ERROR_ILLEGAL_POINT_OR_RECT     =  -6   ;//区域设置无效
    public static final int OCR_NOT_RECOGNIZABLE                =  -7   ;//该区域内无法识别
    public static final int OCR_NO_TEXT_LINE_IN_PAGE            =  -8   ;//该图片中无法找到可识别的有效文字区域
    public static final int OCR_ERROR_INITIALIZE                =  -9   ;//引擎初始化错误
    public static final int OCR_ERROR_BADINPUTDATA              =  -10  ;//输入数据错误
    public static final int OCR_CANCELED_BY_USER                =  -11  ;//识别过程中由用户主动停止。
    
    public static final int OCR_LANGUAGE_CONFICT                =  -90  ;//识别语言有冲突
    public static final int OCR_LANGUAGE_NOT_SUPPORTED          =  -100 ;//当前识别语言不被支持
    
    /**
     * One static callback is shared by every engine call, which matches the one-engine-at-a-time
     * design. Setting a new one replaces the old one for later progress calls.
     */
    static BCRSDK.ProgressCallback sCallback;
    
    /***
     * 设置回调
     * @param progressCallback
     */
    public static void SetProgressCallback(BCRSDK.ProgressCallback progressCallback) {
        // Passing null clears the callback, and onBCRProgress then returns 1.
        sCallback = progressCallback;
    }
}
