/*
 * Re-exports resource IDs from the app's generated R class, grouped into nested classes for
 * layouts, drawables, strings, a dialog style and view IDs. The audio code refers to resources
 * through ResIds instead of importing R itself.
 */
package com.galvonex.audio;

import com.hqy.yzj.R;

public final class ResIds {
    public static final class LayoutIds {
        public static final int dialog_transalte = R.layout.dialog_transalte;
    }

    public static final class DrawableIds {
        public static final int bg_popup_voice = R.drawable.bg_popup_voice;
        public static final int anim_voice_translate_1 = R.drawable.anim_voice_translate_1;
        public static final int anim_voice_translate_2 = R.drawable.anim_voice_translate_2;
        public static final int anim_voice_translate_3 = R.drawable.anim_voice_translate_3;
        public static final int anim_translating = R.drawable.anim_translating;
    }

    /**
     * VoiceTranslator reads the timeout and conversion-failure strings here for the toasts it
     * shows when a recording finishes without a full result.
     */
    public static final class StringIds {
        public static final int app_name = R.string.app_name;
        public static final int audio_translate_text = R.string.audio_translate_text;
        public static final int audio_transform_failed_text = R.string.audio_transform_failed_text;
        public static final int audio_translate_timeout_text = R.string.audio_translate_timeout_text;
    }

    public static final class DialogIds {
        /**
         * Style passed to TranslateDialog when VoiceTranslator's UI handler shows the progress
         * dialog.
         */
        public static final int dialog = R.style.dialog;
    }

    public static final class ViewIds {
        public static final int record_dialog = R.id.record_dialog;
        public static final int tv_record_sign = R.id.tv_record_sign;
        public static final int iv_translate_anim = R.id.iv_translate_anim;
    }
}
