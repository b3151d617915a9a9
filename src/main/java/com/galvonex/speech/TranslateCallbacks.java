package com.galvonex.speech;

/**
 * In this package, onResultText can be called several times before the single onFinished. Failure
 * paths send an empty or error text first, then onFinished(false).
 */
public interface TranslateCallbacks {

    /**
     * 识别监听器,包含识别完成,识别结果callback
     */
    public interface RecognitionListener {

        /**
         * 识别完成
         *
         * @param isSuccess 结果是否有效
         */
        void onFinished(boolean isSuccess);

        /**
         * 识别结果
         *
         * @param result 识别后的结果
         */
        void onResultText(String result);
    }

    /**
     * 翻译监听器,包含翻译完成,翻译结果callback
     */
    public interface TranslateListener {
        /**
         * 翻译完成
         *
         * @param isSuccess 结果是否是翻译成功,即结果是否有效
         */
        void onFinished(boolean isSuccess);

        /**
         * 翻译结果
         *
         * @param text 翻译后的结果
         */
        void onResultText(String text);
    }
}
