/*
 * Wraps a native business-card recognition engine behind one shared SDK object and adds networked
 * extras around it. InitEngine must run first. It records the context, temp directory and update
 * callback, starts the engine with either a local or a validated open API key, and may start
 * background update checks and usage reports. It also picks a regional server for one vendor. The
 * RecognizeCard variants then run local recognition, report the result to a callback, and
 * optionally scale the image once. That scaled copy feeds both a server-side parse on a worker
 * thread and a local crop in parallel. The call joins the worker before deleting the temporary
 * files.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.pelrofen.nativelib.BCREngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**名片识别的引擎类
 * 
 *
 */
public class BCRSDK extends BaseAPI{

    /**
     * Created eagerly and returned by getInstance, so all callers share the context, temp
     * directory, device id, vendor id and region stored by InitEngine; RecognizeCard relies on
     * mTmpDir being set by an earlier InitEngine call.
     */
    static BCRSDK sBCRSDK = new BCRSDK();
    /**
     * Set on each InitEngine call.
     */
    private Context mContext;
    /**
     * Directory for scaled, cropped and downloaded files; recognition builds paths from it, so it
     * must be non-null once recognition with crop or precised runs.
     */
    private File mTmpDir;
    /**
     * Null means InitEngine skips checkSDKUpdate entirely.
     */
    private OnUpdateCallback mOnUpdateCallback;
    
    /**
     * Sent to the parse server as part of client_app, for example "CamCardSDK@" followed by this
     * string.
     */
    final String VERSION = "1.0.7.20160919";
    
    /**
     * Default vendor id; replaced after a successful local-key init when InnerUtil yields a
     * non-null vendor id, and sent in update, report and parse requests.
     */
    String vendorId = "Acme";
    
    final String sdkName = "CamCardSDK"; 
    /**
     * 初始化时的上报类型
     */
    final int TYPE_NO_REPORT        = 0;//不报告
    /**
     * Only TYPE_REPORT_EVERY_TIME and TYPE_REPORT_AFTER_YEAR have cases in ReportCheck;
     * TYPE_REPORT_EVERY_WEEK falls through to default there and sends nothing.
     */
    final int TYPE_REPORT_EVERY_TIME= 1; //每次初始化时报告
    final int TYPE_REPORT_AFTER_YEAR= 2;//初始化1年后报告
    final int TYPE_REPORT_EVERY_WEEK= 3;//每周报告
    
    /**
     * Filled from InnerUtil on every InitEngine call, before the API key is checked, and sent as
     * the device identifier in server requests.
     */
    String deviceId = null;

    
    
    
    /**
     * Created once on the first InitEngine call and reused afterwards, even if a later call passes
     * a different context.
     */
    InnerUtil mInnerUtil;
    
    /**
     * Stays TYPE_NO_REPORT unless a local-key engine init returns 0, because only that branch
     * reads the report type from the key.
     */
    int type_of_report = TYPE_NO_REPORT;
    
    /**
     * Indexed by the REGION_ constants, so the order must stay CH, JP, US, EU to match values 0 to
     * 3.
     */
    String[] BAPILIST = new String[]{
        "https://bcrs-cn.service.example/bcr", 
        "https://bcrs-jp.service.example/bcr", 
        "https://bcrs-us.service.example/bcr", 
        "https://bcrs-eu.service.example/bcr",
    };
    
    final int REGION_CH = 0;
    final int REGION_JP = 1;
    final int REGION_US = 2;
    final int REGION_EU = 3;
    /**
     * Negative so it can never index BAPILIST; getAPI treats it as having no regional override.
     */
    final int REGION_OTHER = -1;
    
    /**
     * Only InitEngine changes this, and only for one vendor string; otherwise the base class
     * chooses every address.
     */
    int currentRegionCode = REGION_OTHER;
    
    /**
     * Preference key holding the millisecond time of the last successful update query.
     */
    final String KEY_LAST_CHECK_UPDATE_TIME = "KEY_LAST_CHECK_UPDATE_TIME";
    
    public static BCRSDK getInstance(){
        return sBCRSDK;
    }
    
    /**
     * Private so getInstance's shared object is the only instance.
     */
    private BCRSDK(){
        //NOT ALLOW
    }
    
    
    /**
     * 识别语言
     */
    public static final int ISLangOpt_Chinese_Simp = 5;
    public static final int ISLangOpt_Chinese_Trad = 6;
    public static final int ISLangOpt_English = 11;
    public static final int ISLangOpt_Japanese = 22;
    public static final int ISLangOpt_Korean = 23;
    public static final int ISLangOpt_Danish = 46;
    public static final int ISLangOpt_Dutch = 47;
    public static final int ISLangOpt_Finnish = 48;
    public static final int ISLangOpt_French = 49;
    public static final int ISLangOpt_German = 50;
    public static final int ISLangOpt_Italian = 52;
    public static final int ISLangOpt_Norwegian = 53;
    public static final int ISLangOpt_Portuguese = 54;
    public static final int ISLangOpt_Spanish = 55;
    public static final int ISLangOpt_Swedish = 56;
    public static final int ISLangOpt_Russia = 59;
    public static final int ISLangOpt_Hungarian = 61;
    
    /**
     * SDK初始化的返回值
     */
    public static final int SDK_INIT_OK = 0;
    /**
     * 不是合法的key
     */
    public static final int SDK_INIT_KEY_ERROR = -1;
    /**
     * api_key错误,请确认api_key与应用包名正确
     */
    public static final int SDK_INIT_APP_ERROR = -2;
    /**
     * key过期
     */
    public static final int SDK_INIT_EXPIRE_ERROR = -3;   //Key过期
    /**
     * app包名错误
     */
    public static final int SDK_INIT_APP_PKG_ERROR = -4;  //App包名错误
    /**
     * app签名错误
     */
    public static final int SDK_INIT_APP_SIG_ERROR = -5;  //App Sig错误
    /**
     * 应用程序未注册
     */
    public static final int SDK_INIT_APP_CATCH_MAX = -6;  //应用程序未注册
    /**
     * 初始化错误
     */
    public static final int SDK_INIT_ERROR_INITIALIZE = -9;  //初始化错误
    
    /**
     * 内存指针有错
     */
    public static final int BCR_ERROR_MEMORY_POINTER = -1;
    /**
     * 内存对齐错
     */
    public static final int BCR_ERROR_MEMORY_ALIGHMENT = -2;
    /**
     * 分配内存失败
     */
    public static final int BCR_ERROR_MEMORY_ALLOCATION = -3;
    /**
     * 失焦
     */
    public static final int BCR_LOSE_FOCUS = -4;
    /**
     * 低光力，亮度不够
     */
    public static final int BCR_LIGHT_TOO_WEAK = -5;
    /**
     * 非法点或矩形
     */
    public static final int BCR_ERROR_ILLEGAL_POINT_OR_RECT = -6;
    /**
     * 无法识别的名片内容
     */
    public static final int BCR_NOT_RECOGNIZABLE = -7;
    /**
     * 图片中无文字
     */
    public static final int BCR_NO_TEXT_LINE_IN_PAGE = -8;
    /**
     * 输入数据非法
     */
    public static final int BCR_ERROR_BADINPUTDATA = -10;
    /**
     * 用户取消识别
     */
    public static final int BCR_CANCELED_BY_USER = -11;
    /**
     * 语言冲突
     */
    public static final int BCR_LANGUAGE_CONFICT = -90;
    /**
     * 不支持的语言
     */
    public static final int BCR_LANGUAGE_NOT_SUPPORTED = -100;
    
    
    
    /**
     * 初始化SDK
     * 
     * @param context 上下文
     * @param tmpDir sdk使用的临时空间
     * @param key InitSDK的key
     * @param apiKey API Key，为空时初始化失败
     * @param callback engine更新时的回调接口，如果为空则不检查更新
     * 
     * @return 初始化结果，见SDK_INIT_XXX
     */
    public int InitEngine(Context context, File tmpDir, String key, String apiKey, OnUpdateCallback callback){
        // Passes a null license file and falls through to the overload that defaults channelCN to
        // true.
        return InitEngine(context, tmpDir, key, null, apiKey, callback);
    }
    
    /**
     * 初始化SDK
     * 
     * @param context 上下文
     * @param tmpDir sdk使用的临时空间
     * @param key InitSDK的key
     * @param apiKey API Key
     * @param callback engine更新时的回调接口，如果为空则不检查更新
     * @param channelCN 是否选择国内的频道
     * 
     * @return 初始化结果，见SDK_INIT_XXX
     */
    public int InitEngine(Context context, File tmpDir, String key, String apiKey, OnUpdateCallback callback, boolean channelCN){
        // Same as the full form with a null license file, keeping the caller's channel choice.
        return InitEngine(context, tmpDir, key, null, apiKey, callback, channelCN);
    }
    
    /**
     * 初始化SDK
     * 
     * @param context 上下文
     * @param tmpDir sdk使用的临时空间
     * @param key InitSDK的key
     * @param authFile license文件
     * @param apiKey API Key
     * @param callback engine更新时的回调接口，如果为空则不检查更新
     * 
     * @return 初始化结果，见SDK_INIT_XXX
     */
    public int InitEngine(Context context, File tmpDir, String key, String authFile, String apiKey, OnUpdateCallback callback){
        // Defaults channelCN to true, so for the vendor that gets region handling the region
        // becomes REGION_CH.
        return InitEngine(context, tmpDir, key, authFile, apiKey, callback, true);
    }
    
    /**
     * Returns the engine's code for local keys, the check result for open keys, or
     * SDK_INIT_KEY_ERROR for a null key. Update checks, reports and region selection then run on
     * every path that passes the key checks.
     */
    public int InitEngine(Context context, File tmpDir, String key, String authFile, String apiKey, OnUpdateCallback callback, boolean channelCN){
        // Stored before any key check, so even a failed init replaces the previous context, temp
        // directory and callback.
        this.mTmpDir = tmpDir;
        this.mContext = context;
        this.mOnUpdateCallback = callback;
        if(mInnerUtil == null){
            mInnerUtil = new InnerUtil(context);
        }
        
        deviceId = mInnerUtil.getDeviceId(context);
        
        // A null key fails before the engine is touched; an empty string is not rejected here.
        if(apiKey == null){
            return SDK_INIT_KEY_ERROR;
        }
        // The key's kind decides the branch: a local key goes straight to the engine, an open key
        // is first validated through InnerUtil.
        boolean isOpenApiKey = mInnerUtil.isOpenApiKey(apiKey);
        int ret = 0;
        if(!isOpenApiKey){ //本地API Key,直接初始化
            // Only a return of 0 makes this init count as a success; any other engine code is
            // returned unchanged after the later steps run.
            ret = BCREngine.InitEngine(context, key, authFile, vendorId, deviceId, apiKey);
            if(ret == 0){
                 // Report type and vendor id are only taken from the key when engine init
                 // succeeded, so a failed init leaves both at their earlier values.
                 type_of_report = mInnerUtil.getReportType(apiKey);
                 String vendor_id = mInnerUtil.getVendorId(apiKey);
                 if(vendor_id != null){
                     vendorId = vendor_id;
                 }
                 System.out.println("vendor "+vendorId); 
            }
            
        }else{  //开放的API Key,校验后用取到的secret初始化
            // A non-zero check result is returned at once, skipping engine init, update check,
            // reporting and region selection.
            int check = mInnerUtil.openApiCheck(apiKey);
            if(check != 0){
                return check;
            }
            String newApiKey = mInnerUtil.getSecret();
            // Initialises the engine with the secret fetched after the check instead of the
            // caller's key; this call's return value is not used, and the result is set to
            // SDK_INIT_OK regardless.
            BCREngine.InitEngine(context, key, authFile, vendorId, deviceId, newApiKey);
            ret = SDK_INIT_OK;
        }
        
        if(mOnUpdateCallback != null){
            checkSDKUpdate();
        }
        
        // Runs even when a local-key init failed; type_of_report then still holds its previous
        // value, TYPE_NO_REPORT on a first call.
        ReportCheck();

        // Regional servers apply only when the engine reports this exact vendor string; for any
        // other vendor currentRegionCode keeps its old value, REGION_OTHER initially.
        if ("HuaWei".equals(BCREngine.GetVendor())) {
            if (channelCN) {
                currentRegionCode = REGION_CH;
            } else {
                // 检测区域
                currentRegionCode = getRegionCode();
            }
        }
        
        return ret;
    }
    
    /**
     * 根据系统地区判断服务器区域
     */
    private int getRegionCode(){
        // Uses the default locale's country code. For example "DE" matches the list and gives
        // REGION_EU, "JP" gives REGION_JP, and a country not listed (or an empty code) gives
        // REGION_OTHER.
        String country = Locale.getDefault().getCountry();
        String[] euCountries = {"AT", "BE", "BG", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT",
                "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "NO", "IS", "LI"};
        if("US".equalsIgnoreCase(country)){
            return REGION_US;
        }
        if("JP".equalsIgnoreCase(country)){
            return REGION_JP;
        }
        for(String code : euCountries){
            if(code.equalsIgnoreCase(country)){
                return REGION_EU;
            }
        }
        return REGION_OTHER;
    }
    
    @Override
    public String getAPI(int type) {
        // Only type 1 is redirected. With currentRegionCode REGION_US (2), getAPI(1) returns the
        // US entry of BAPILIST, while getAPI(0) or any other type still goes to the base class.
        if (currentRegionCode != REGION_OTHER && type == 1) {
            return BAPILIST[currentRegionCode];
        } else {
            return super.getAPI(type);
        }
    }
    
    
    /**
     * The boolean results of these methods are not read by any code in this class; RecognizeCard
     * calls them only for their effect.
     */
    public static interface ResultCallback{
        /**
         * 识别结果
         * 
         * @param resultCode 结果码，参见{@link #BCR_ERROR_BADINPUTDATA}
         * @param contactInfo 结果
         */
        boolean onRecognize(int resultCode, ContactInfo contactInfo);
        
        /**
         * 服务器解析
         * 
         * @param resultCode 结果码，
         * @param contactInfo 名片信息
         */
        boolean onReceivePrecisedResult(int resultCode, ContactInfo contactInfo);
        
        /**
         * 图片处理
         * 
         * @param resultCode 结果码，
         * @param imagePath 处理过的图片路径
         * 
         */
        boolean onImageProcessed(int resultCode, String imagePath);
    }
    
    /**
     * The engine receives the ProgressCallback itself through SetProgressCallback, so onProgress
     * is driven from native code during recognition.
     */
    public static interface ProgressCallback extends ResultCallback{
        /**
         * 识别进度回调
         */
        int onProgress(int process);
    }
    
    /**
     * 识别完成
     * 
     *
     */
    static class DefaultProgressCallback implements ProgressCallback{
        /**
         * May be null; each method then returns true without doing anything.
         */
        ResultCallback callback;

        /**
         * 用一个Callback构建
         * @param callback
         */
        public DefaultProgressCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public int onProgress(int process) {
            // Ignores the progress value and always answers 1.
            return 1;
        }

        @Override
        public boolean onRecognize(int resultCode, ContactInfo contactInfo) {
            if(callback != null){
                return callback.onRecognize(resultCode, contactInfo);
            }else{
                return true;
            }
        }

        @Override
        public boolean onReceivePrecisedResult(int resultCode, ContactInfo contactInfo) {
            if(callback != null){
                return callback.onReceivePrecisedResult(resultCode, contactInfo);
            }else{
                return true;
            }
        }

        @Override
        public boolean onImageProcessed(int resultCode, String imagePath) {
            if(callback != null){
                return callback.onImageProcessed(resultCode, imagePath);
            }else{
                return true;
            }
            
        }
    }
    
    
    /**
     * Called from the update worker thread with the downloaded library path; tmpltResPath is null
     * when no template URL was returned.
     */
    public static interface OnUpdateCallback{
        void onEngineUpdate(String engineResPath, String tmpltResPath);
    }
    
    /**
     * 开始识别，服务器解析与图片裁剪并行进行。
     * 
     * @param imgPath 需识别的名片照片本地路径
     * @param languages 名片识别语言
     * @param crop 是否裁剪图片，裁剪后的图片路径在{@link ResultCallback#onImageProcessed(int, String) onImageProcessed}中回调
     * @param precised 是否需要服务器解析，解析结果在{@link ResultCallback#onReceivePrecisedResult(int, ContactInfo) onReceivePrecisedResult}中回调
     * @param callback 回调接口
     * 
     * @return 与{@link #RecognizeCard(byte[], int[], boolean, boolean, ResultCallback)}一至
     */
    public int RecognizeCard(String imgPath, int[] languages, boolean crop, boolean precised, ResultCallback callback){
	    // The language list is set on the engine itself, so it stays in effect for later
	    // recognitions until changed again.
	    BCREngine.SetLanguage(languages);
        
        BCREngine.Result result = BCREngine.RecognizeCard(imgPath);
        int ret = result.getResultCode();
        
        // onRecognize fires before the result code is checked, so callers also receive negative
        // codes together with a ContactInfo built from the failed result.
        if(callback != null){
            ContactInfo contactInfo = new ContactInfo(result);
            callback.onRecognize(result.getResultCode(), contactInfo);
        }
		
		// A negative code is returned unchanged with no scaling, parsing or crop; any code of 0 or
		// above leads to extra processing and a return of 0.
		if(ret >= 0){
            
            
            // The same fixed name is used by the byte-array variant, so each call overwrites the
            // previous scaled copy.
            String scaledPath = mTmpDir.getAbsolutePath()+"/"+"scaled.jpg";
            File scaledFile = new File(scaledPath);
            if(precised || crop){
                int[] size = getImageSize(imgPath);
                // Caps the longer side at 1024 pixels without ever enlarging: a 4000x3000 photo
                // gives 1024/4000 = 0.256, while an 800x600 photo gives 1.28, which is clamped to
                // 1.0.
                float scale = 1024.0f/Math.max(size[0], size[1]);
                if(scale > 1.0f) scale = 1.0f;
                // Rotates by 360 minus the angle the engine detected, so a detected angle of 90
                // rotates by 270; the scaled file is written only when one of the two options
                // needs it.
                BCREngine.ScaleImage(imgPath, 360 - result.getRotateAngle(), scale, 70, scaledPath);
            }
            
            
            Thread tt = null;//与图片裁减并行进行
            // The parse thread starts before the crop so the upload and the local crop run at the
            // same time.
            if(precised){
                tt = queryPrecisedResult(scaledPath, callback);
            }
            
            if(crop){
                File image = new File(imgPath);
                // The crop output takes the source file's name inside the temp directory, so
                // cropping a file that already lives in mTmpDir overwrites it.
                String destPath = mTmpDir.getAbsolutePath()+"/"+image.getName();
                int cropReault = BCREngine.ImageProcess(scaledPath, destPath);
                if(callback != null){
                    // A negative crop code is reported with a null path.
                    if(cropReault < 0) destPath = null;
                    callback.onImageProcessed(cropReault, destPath);
                }
            }
            
            // Joining makes onReceivePrecisedResult finish before this method returns, and keeps
            // the worker's upload from reading the scaled file after it is deleted below.
            if(tt != null){
                try {
                    tt.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            if(scaledFile.exists()) scaledFile.delete();
		    
			// Any non-negative recognition code is reported to the caller as 0.
			ret = 0;
		}
		
		return ret;
    }
    
    /**
     * inJustDecodeBounds makes BitmapFactory read only the image header, filling outWidth and
     * outHeight without allocating pixels.
     */
    private int[] getImageSize(String path){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return new int[]{opt.outWidth, opt.outHeight};
    }
    
    /**
     * 开始识别
     * 
     * @param imgBuf 需识别的名片照片的内存空间
     * @param languages 名片识别语言
     * @param crop 是否裁剪图片，裁剪后的图片路径在{@link ResultCallback#onImageProcessed(int, String) onImageProcessed}中回调
     * @param precised 是否需要服务器解析，解析结果在{@link ResultCallback#onReceivePrecisedResult(int, ContactInfo) onReceivePrecisedResult}中回调
     * @param callback 回调接口
     * 
     * @return 0 识别成功，负数失败
     */
    public int RecognizeCard(byte[] imgBuf, int[]languages, boolean crop, boolean precised, ResultCallback callback){
        // Always wraps the callback, even a null one, so the progress variant never sees a null
        // callback from this path.
        return RecognizeCardWithProgress(imgBuf, languages, crop, precised, new DefaultProgressCallback(callback));
    }
    
    /**
     * 识别，识别过程可监听
     * 
     * @param imgBuf 图片数据
     * @param languages 需要识别的语言
     * @param crop 是否裁剪图片，{@link #RecognizeCard(String, int[], boolean, boolean, ResultCallback) crop}
     * @param precised 是否需要服务器解析,{@link #RecognizeCard(String, int[], boolean, boolean, ResultCallback) precised}
     * @param callback 回调函数
     * 
     * @return 与{@link #RecognizeCard(byte[], int[], boolean, boolean, ResultCallback)}一至
     */
    public int RecognizeCardWithProgress(byte[] imgBuf, int[] languages, boolean crop, boolean precised, ProgressCallback callback){
        BCREngine.SetLanguage(languages);
        // Registered with the engine before recognition so progress calls arrive while
        // RecognizeCard runs.
        BCREngine.SetProgressCallback(callback);
        
        BCREngine.Result result = BCREngine.RecognizeCard(imgBuf);
        int ret = result.getResultCode();
        
        if(callback != null){
            ContactInfo contactInfo = new ContactInfo(result);
            callback.onRecognize(result.getResultCode(), contactInfo);
        }
        
        if(ret >= 0){
            
            // The scaling and crop calls take file paths, so the buffer is first written to a file
            // named after the current millisecond time.
            String imgPath = mTmpDir.getAbsolutePath()+System.currentTimeMillis()+".jpg";
            File image = new File(imgPath);
            try {
                FileOutputStream fos = new FileOutputStream(image);
                fos.write(imgBuf);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // If writing fails, the result is -1 even though onRecognize has already reported
                // a non-negative code.
                return -1;
            }
            String scaledPath = mTmpDir.getAbsolutePath()+"/"+"scaled.jpg";
            File scaledFile = new File(scaledPath);
            
            if(precised || crop){
                int[] size = getImageSize(image.getAbsolutePath());
                float scale = 1024.0f/Math.max(size[0], size[1]);
                if(scale > 1.0f) scale = 1.0f;
                BCREngine.ScaleImage(image.getAbsolutePath(), 360 - result.getRotateAngle(), scale, 70, scaledPath);
            }
            
            
            Thread tt = null;//并行处理图片和网络请求
            if(precised){
                tt = queryPrecisedResult(scaledPath, callback);
            }
            
            if(crop){
                String destPath = mTmpDir.getAbsolutePath()+"/"+image.getName();
                int cropReault = BCREngine.ImageProcess(scaledPath, destPath);
                if(callback != null){
                    if(cropReault < 0) destPath = null;
                    callback.onImageProcessed(cropReault, destPath);
                }
            }
            
            if(tt != null){
                try {
                    tt.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            
            if(scaledFile.exists()) scaledFile.delete();
            // Deletes both the scaled copy and the buffer's temporary file, after the join so the
            // worker is done with them.
            if(image.exists()) image.delete();
            
            ret = 0;
        }
        
        return ret;
    }
    
    /**
     * Returns the started worker thread, or null when no request is made; callers join a non-null
     * result.
     */
    Thread queryPrecisedResult(final String image, final ResultCallback callback){
        Thread tt;
        // For this vendor with no matched region no request is sent, so onReceivePrecisedResult is
        // never called for that recognition.
        if ("HuaWei".equals(BCREngine.GetVendor()) && currentRegionCode == REGION_OTHER) {
            tt = null;
        }else{
            tt = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    ContactInfo contactInfo = null;
                    int returnCode = 0;
                    try {
                        // Calls the String-returning overload on the worker thread, which uploads
                        // the scaled image and returns the response body.
                        String vcf = queryPrecisedResult(image);
                        // A null or empty body is reported as -1 with a null ContactInfo.
                        if(!TextUtils.isEmpty(vcf)){
                            contactInfo = new ContactInfo.Builder().appendVcf(vcf).create();
                        }else{
                            returnCode = -1;
                        }
                    } catch (BaseException e) {
                        // Any exception gives -1 and a null ContactInfo, so the callback still
                        // fires once per started thread.
                        returnCode = -1;
                        e.printStackTrace();
                    } catch (Exception e) {
                        returnCode = -1;
                        e.printStackTrace();
                    }
                    // Runs on the worker thread, not the thread that called RecognizeCard.
                    if(callback != null){
                        callback.onReceivePrecisedResult(returnCode, contactInfo);
                    }
                }
            });
            tt.start();
        }
        return tt;
    }
    
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in an int before widening to long.
     */
    static final long UPDATE_TIME_RICK = 7*24*60*60*1000;    //7days
    
    void checkSDKUpdate(){
        // A missing value returns -1, so on the first run currentTime minus -1 always exceeds the
        // interval and the check runs.
        long last_time = mInnerUtil.getLongData(KEY_LAST_CHECK_UPDATE_TIME, -1);
        long currentTime = System.currentTimeMillis();
        if(currentTime - last_time >= UPDATE_TIME_RICK){
            // Runs in the background, so InitEngine returns without waiting for the query or any
            // download.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    
                    try {
                        
                        String[] paths = querySDKUpdate();
                        // Saved right after the query succeeds and before any download, so a
                        // failed download still delays the next check by seven days, while a
                        // failed query leaves the time unchanged for a retry.
                        mInnerUtil.setLongData(KEY_LAST_CHECK_UPDATE_TIME, currentTime);
                        
                        String libPath = null;
                        String tmpltPath = null;
                        
                        // Index 0 holds the library URL and index 1 the template URL, each null
                        // when the server sent no header.
                        if(paths[0] != null){
                            libPath = mTmpDir.getAbsolutePath()+"/libBCREngine.so";
                            File libFile = new File(libPath);
                            FileOutputStream fos = new FileOutputStream(libFile);
                            
                            downloadFile(paths[0], fos);
                            
                        }
                        
                        
                        if(paths[1] != null){
                            tmpltPath = mTmpDir.getAbsolutePath()+"/tmp.dat";
                            File tmpltFile = new File(tmpltPath);
                            FileOutputStream fos = new FileOutputStream(tmpltFile);
                            
                            downloadFile(paths[1], fos);
                            
                        }
                        
                        // Only a library download triggers the callback; a template URL alone is
                        // downloaded but never reported.
                        if(libPath != null){
                            if(mOnUpdateCallback != null){
                                mOnUpdateCallback.onEngineUpdate(libPath, tmpltPath);
                            }
                        }
                        
                        
                    } catch (BaseException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    
                }
            }).start();
            
            
        }
    }
    
    /**
     * 下载文件并写入输出流，结束后关闭输出流
     */
    private void downloadFile(String path, final OutputStream out) throws BaseException{
        // downloadFile closes the output stream in the finally block even when reading fails, so
        // callers must not reuse it.
        operation(path, new Ope() {

            @Override
            public void onResponseOk(HttpURLConnection conn, int responseCode)
                    throws BaseException {
                try {
                    InputStream is = conn.getInputStream();
                    byte[] temp = new byte[1024];
                    int n = 0;
                    // Copies the response in 1024-byte chunks until read returns -1.
                    while ((n = is.read(temp)) != -1) {
                        out.write(temp, 0, n);
                    }
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Read or write failures surface as BaseException with code -201.
                    throw new BaseException(-201, e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, -1);
    }
    
    private String[] querySDKUpdate()throws BaseException {

        String iid = deviceId;
        // Produces, for example, "Android 23" on API level 23.
        String pl = "Android "+Build.VERSION.SDK_INT;
        String pv = BCREngine.GetVersion();
        // Product name is the SDK name plus "_AD_" and the vendor id in upper case.
        String p = sdkName+"_AD_"+vendorId.toUpperCase();
        String ve = vendorId;

        String path = "/query_updates2";
        // ID, PL and P are URL-encoded, while PV and VE are appended as they are.
        path += "?ID="+urlencode(iid)+"&PL="+urlencode(pl)+"&PV="+pv+"&P="+urlencode(p)+"&VE="+ve;
        final String[] paths = new String[2];//0是SDK路径，1是template数据路径

        operation(path, new Ope() {

            @Override
            public void onResponseOk(HttpURLConnection conn, int responseCode)
                    throws BaseException {
                // The update URLs come only from these response headers; the body is not read
                // here.
                String lib = conn.getHeaderField("X-IS-LIB-UPDATE-URL"); 
                String tmplt = conn.getHeaderField("X-IS-SDK-TMPLT-UPDATE-URL"); 
                paths[0] = lib;
                paths[1] = tmplt;
            }
        }, 2);

        return paths;
        
    }
    
    /**
     * 上报，通过查询SDK更新完成
     * 
     * @return 始终为null
     * @throws BaseException 
     */
    private String report()throws BaseException {
        // Reporting just sends the update query and discards the returned URLs.
        querySDKUpdate();
        return null;
    }
    
    /**
     * 上传本地名片，查询其更新后的信息
     */
    @Deprecated
    private ContactInfo[] QueryCardUpdates(final ContactInfo[] localCards)throws BaseException{
        // One output slot for each input card, filled by index from the response's data array.
        final ContactInfo[] updatedCards = new ContactInfo[localCards.length];
        
        operation("/dm/cardupdate", new Ope() {

            @Override
            public void post(HttpURLConnection conn) throws PostException {
                try {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    
                    OutputStream os = conn.getOutputStream();
                    JsonWriter writer = new JsonWriter(new OutputStreamWriter(os));
                    writer.beginObject();
                    writer.name("device_id").value(BCRSDK.this.deviceId);
                    writer.name("vendor_id").value(BCRSDK.this.vendorId);
                    String timestamp = String.valueOf(System.currentTimeMillis()/1000);
                    writer.name("time_stamp").value(timestamp);
                    // The token is generated by the engine from the same seconds timestamp sent in
                    // time_stamp.
                    writer.name("token").value(BCREngine.GenToken(timestamp));
                    writer.name("data");
                    writer.beginArray();
                    for(ContactInfo info : localCards){
                        writer.beginObject();
                        if(info.getPersonId() != null){
                            writer.name("person_id").value(info.getPersonId());
                        }
                        if(info.hasFeature()){
                            writer.name("image_eigenvalue").value(info.getFeatureBase64());
                        }
                        writer.name("vcf_info").value(info.toJSONObject());
                        writer.endObject();
                        writer.flush();
                    }
                    writer.endArray();
                    writer.endObject();
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException{
                try {
                    String body = getBody(conn.getInputStream());
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code");
                    // A non-zero code in the body becomes a BaseException carrying the server's
                    // message.
                    if(code != 0){
                        throw new BaseException(code, json.optString("message"));
                    }
                    JSONArray data = (JSONArray) json.get("data");
                    // Reads as many entries as were sent; if data has fewer, getJSONObject throws
                    // JSONException, which is caught, leaving the remaining slots null.
                    for(int i = 0; i < updatedCards.length; i++){
                        updatedCards[i] = new ContactInfo(data.getJSONObject(i));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0);
        
        return updatedCards;
    }
    

    /**
     * Appends a fixed suffix to the message and returns toMD516 of the result.
     */
    private String encrypt(String message){
        message += "YOUR_SALT_SUFFIX";
        return toMD516(message);
    }
    
    /**
     * If UTF-8 were reported as unsupported, the input string is returned unencoded.
     */
    private String urlencode(String s){
        try {
            s = URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
    
    private String queryPrecisedResult(final String imagePath)throws BaseException{
        
        // Seconds since the epoch, not milliseconds.
        String timestamp = "" + System.currentTimeMillis()/1000;
        String token = encrypt(timestamp);
        // The key parameter is "timestamp-token", tying the token to the same seconds value the
        // server receives.
        String encryStr = timestamp+"-"+token;
        String id = deviceId;
        String app = sdkName+"@"+VERSION;
        String v = vendorId;
        
        String path = "/BCR_VCF3";
        path += "?account=YOUR_ACCOUNT&key="+urlencode(encryStr)+"&client_id="+urlencode(id)+"&client_app="+urlencode(app)+"&vendor_id="+urlencode(v)+"&dps=1";
        
        
        // Single-element array so the anonymous Ope can hand the body back to this method.
        final String[] vcfResult = new String[1];
        
        operation(path, new Ope() {

            @Override
            public void post(HttpURLConnection conn) throws PostException {
                // The base post runs first, then the image bytes are streamed as the request body.
                super.post(conn);
                //图片数据块
                
                File bcr_pic = new File(imagePath);
                FileInputStream fis = null;
                try {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");

                    OutputStream dos = conn.getOutputStream();
                    fis = new FileInputStream(bcr_pic);

                    byte[] temp = new byte[1024];

                    int n = 0;
                    // Streams the scaled image file in 1024-byte chunks into the request body.
                    while ((n = fis.read(temp)) != -1) {
                        dos.write(temp, 0, n);
                    }
                    dos.close();

                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Any failure while sending is rethrown as PostException with code 0.
                    throw new PostException(0, e1);
                }finally{
                    if(fis != null){
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            @Override
            public void onResponseOk(HttpURLConnection conn, int responseCode) throws BaseException{

                try {
                    String result = getBody(conn.getInputStream());

                    vcfResult[0] = result;
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
        }, 1, 3000);
        
        // Null when onResponseOk never ran or reading the body threw IOException.
        return vcfResult[0];
    }
    
    /**
     * Only TYPE_REPORT_EVERY_TIME and TYPE_REPORT_AFTER_YEAR lead to a report; every other value
     * does nothing.
     */
    void ReportCheck(){
        switch(type_of_report){
            case TYPE_REPORT_EVERY_TIME:{
                sendReport();
            }
                break;
            case TYPE_REPORT_AFTER_YEAR:{
                // The install time is stored on the first check and never overwritten, so later
                // calls measure from that first run.
                long firstTime = mInnerUtil.getLongData("PELROFEN-SDK-INSTALL-TIME", -1);
                if(firstTime == -1){
                    firstTime = System.currentTimeMillis();
                    mInnerUtil.setLongData("PELROFEN-SDK-INSTALL-TIME", firstTime);
                }
                innerCheck(firstTime);
            }
                break;
            case TYPE_NO_REPORT:
            default:
                break;
        }
    }
    
    void sendReport(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    report();
                } catch (BaseException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 是否是一年之后
     * @param firstTime    
     */
    private void innerCheck(long firstTime) {
        // 24L makes the product long: 365 days is 31,536,000,000 ms, which would overflow int
        // arithmetic.
        if(System.currentTimeMillis() > firstTime + 24L*60*60*1000*365){
            int times = mInnerUtil.getIntData("InitTimes", 0);
            times ++;
            mInnerUtil.setIntData("InitTimes", times);
            
            // With frequency 1, times % 1 is always 0, so once a year has passed every init sends
            // a report.
            final int frequency = 1;    //每次初始化都上报，如果想修改频率，修改这里
            if(times % frequency == 0){
                sendReport();
            }
        }
    }

    /**
     * 获得图片的类型
     * 
     * @param imgBuf
     * @param stride 宽度，即一行的像素数量
     * @param height 高度，即一列的像素数量
     * 
     * @return 图片的类型
     */
    public int DetectImageType(byte[] imgBuf, int stride, int height){
        // Passes straight through to the engine.
        return BCREngine.DetectImageType(imgBuf, stride, height);
    }

    /**
     * 从YUV数据中识别二维码
     * 
     * @param yuvBuf
     *            图片数据，YUV格式
     * @param stride
     *            图片宽度(像素)
     * @param height
     * 			     图片高度(像素)
     * @return 识别的二维码内容
     */
    public String DecodeQRYUV(byte[] yuvBuf, int stride, int height){
        return BCREngine.DecodeQRYUV(yuvBuf, stride, height);
    }

    /**
     * 检测图片所展示的名片的四边形信息
     * 
     * @param imgBuf
     *            图片数据
     * @param imgWidth
     *            图片宽度(像素)
     * @param imgHeight
     * 			     图片高度(像素)
     * @return 检测的名片轮廓信息，若检测失败返回NULL
     */
    public int[] DetectCardEdge(byte[] imgBuf, int imgWidth, int imgHeight){
        // The engine fills this eight-element array; a negative return makes the method return
        // null instead.
        int[] edges = new int[8];
        int ret = BCREngine.DetectCardEdge(imgBuf, imgWidth, imgHeight, edges);
        if(ret < 0){
            edges = null;
        }
        return edges;
    }
    
}
