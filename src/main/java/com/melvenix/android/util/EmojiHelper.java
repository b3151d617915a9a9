/*
 * Turns emoji keywords inside message text into inline images. buildEmojiText cleans the text and
 * compiles the caller's regex, then hands both to applyEmojiSpans, which looks each match up in
 * emojiResMap and lays a square ImageSpan over the matched characters. All static tables are
 * filled once, during class initialization, from string resources fetched through
 * SystemUtils.getString2, so that call must already work when the class first loads. emojiNames
 * and emojiResIds are parallel arrays of the 107 main emojis in a fixed order, while the two maps
 * send main and alternate keyword strings to drawable IDs.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.hqy.yzj.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so the class is used without instances and its tables are shared by all
 * callers in the process. The fields are public and not final, so any code that reassigns or
 * mutates them changes the lookups for every later call.
 */
public class EmojiHelper {
    /** 表情文字 -> 表情图片ID */
    public static HashMap<String, Integer> emojiResMap = buildEmojiResMap();
    /** 部分表情及状态图标的文字 -> 图片ID */
    public static HashMap<String, Integer> compactEmojiResMap = buildCompactEmojiResMap();

    /**
     * Display-order list of the 107 main emoji keywords, where position i pairs with
     * emojiResIds[i]: index 0 gives the emj_1_hehe2 text and smile_hehe, and index 95 gives
     * emj_96_baobao2 and smile_baobao. For emojis with two keyword strings, this list uses the 2
     * form for hehe and baobao but the plain form for good, ainiyo and rose. Each chosen string is
     * also a key of emojiResMap, so a name taken from here renders the same image in
     * applyEmojiSpans. Adding or removing an entry here without the same change in emojiResIds
     * shifts every later pairing.
     */
    public static String[] emojiNames = {
            SystemUtils.getString2(R.string.emj_1_hehe2),
            SystemUtils.getString2(R.string.emj_2_xixi),
            SystemUtils.getString2(R.string.emj_3_haha),
            SystemUtils.getString2(R.string.emj_4_keai),
            SystemUtils.getString2(R.string.emj_5_aini),
            SystemUtils.getString2(R.string.emj_6_qinqin),
            SystemUtils.getString2(R.string.emj_7_taikaixin),
            SystemUtils.getString2(R.string.emj_8_guzhang),
            SystemUtils.getString2(R.string.emj_9_xiaokule),
            SystemUtils.getString2(R.string.emj_10_huaixiao),
            SystemUtils.getString2(R.string.emj_11_jizhi),
            SystemUtils.getString2(R.string.emj_12_wulian),
            SystemUtils.getString2(R.string.emj_13_touxiao),
            SystemUtils.getString2(R.string.emj_14_zuoguilian),
            SystemUtils.getString2(R.string.emj_15_haixiu),
            SystemUtils.getString2(R.string.emj_16_ku),
            SystemUtils.getString2(R.string.emj_17_huaxin),
            SystemUtils.getString2(R.string.emj_18_qian),
            SystemUtils.getString2(R.string.emj_19_fendou),
            SystemUtils.getString2(R.string.emj_20_chijing),
            SystemUtils.getString2(R.string.emj_21_fanbaiyan),
            SystemUtils.getString2(R.string.emj_22_chanzui),
            SystemUtils.getString2(R.string.emj_23_landelini),
            SystemUtils.getString2(R.string.emj_24_sikao),
            SystemUtils.getString2(R.string.emj_25_biequ),
            SystemUtils.getString2(R.string.emj_26_faleng),
            SystemUtils.getString2(R.string.emj_27_kewang),
            SystemUtils.getString2(R.string.emj_28_xingfen),
            SystemUtils.getString2(R.string.emj_29_xu),
            SystemUtils.getString2(R.string.emj_30_yiwen),
            SystemUtils.getString2(R.string.emj_31_han),
            SystemUtils.getString2(R.string.emj_32_kun),
            SystemUtils.getString2(R.string.emj_33_dahaqi),
            SystemUtils.getString2(R.string.emj_34_shuijiao),
            SystemUtils.getString2(R.string.emj_35_heng),
            SystemUtils.getString2(R.string.emj_36_bizui),
            SystemUtils.getString2(R.string.emj_37_bishi),
            SystemUtils.getString2(R.string.emj_38_weiqu),
            SystemUtils.getString2(R.string.emj_39_wabishi),
            SystemUtils.getString2(R.string.emj_40_shengbing),
            SystemUtils.getString2(R.string.emj_41_yun),
            SystemUtils.getString2(R.string.emj_42_tu),
            SystemUtils.getString2(R.string.emj_43_shiwang),
            SystemUtils.getString2(R.string.emj_44_kelian),
            SystemUtils.getString2(R.string.emj_45_lei),
            SystemUtils.getString2(R.string.emj_46_shuai),
            SystemUtils.getString2(R.string.emj_47_kulutou),
            SystemUtils.getString2(R.string.emj_48_zhuakuang),
            SystemUtils.getString2(R.string.emj_49_numa),
            SystemUtils.getString2(R.string.emj_50_nu),
            SystemUtils.getString2(R.string.emj_51_gangaxiao),
            SystemUtils.getString2(R.string.emj_52_zuohengheng),
            SystemUtils.getString2(R.string.emj_53_youhengheng),
            SystemUtils.getString2(R.string.emj_54_doge),
            SystemUtils.getString2(R.string.emj_55_maimeng),
            SystemUtils.getString2(R.string.emj_56_bukaixin),
            SystemUtils.getString2(R.string.emj_57_daku),
            SystemUtils.getString2(R.string.emj_58_zhoumei),
            SystemUtils.getString2(R.string.emj_59_jingkong),
            SystemUtils.getString2(R.string.emj_60_zaijian),
            SystemUtils.getString2(R.string.emj_61_piezui),
            SystemUtils.getString2(R.string.emj_62_heiha),
            SystemUtils.getString2(R.string.emj_63_chigua),
            SystemUtils.getString2(R.string.emj_64_wenhao),
            SystemUtils.getString2(R.string.emj_65_ding),
            SystemUtils.getString2(R.string.emj_66_666),
            SystemUtils.getString2(R.string.emj_67_good),
            SystemUtils.getString2(R.string.emj_68_ruo),
            SystemUtils.getString2(R.string.emj_69_huanying),
            SystemUtils.getString2(R.string.emj_70_lai),
            SystemUtils.getString2(R.string.emj_71_ok),
            SystemUtils.getString2(R.string.emj_72_buyao),
            SystemUtils.getString2(R.string.emj_73_ye),
            SystemUtils.getString2(R.string.emj_74_woshou),
            SystemUtils.getString2(R.string.emj_75_ainiyo),
            SystemUtils.getString2(R.string.emj_76_chajin),
            SystemUtils.getString2(R.string.emj_77_baoquan),
            SystemUtils.getString2(R.string.emj_78_quantou),
            SystemUtils.getString2(R.string.emj_79_jiayou),
            SystemUtils.getString2(R.string.emj_80_qifu),
            SystemUtils.getString2(R.string.emj_81_rose),
            SystemUtils.getString2(R.string.emj_82_diaoxie),
            SystemUtils.getString2(R.string.emj_83_xin),
            SystemUtils.getString2(R.string.emj_84_shangxin),
            SystemUtils.getString2(R.string.emj_85_zhong),
            SystemUtils.getString2(R.string.emj_86_taiyang),
            SystemUtils.getString2(R.string.emj_87_yueliang),
            SystemUtils.getString2(R.string.emj_88_dangao),
            SystemUtils.getString2(R.string.emj_89_liwu),
            SystemUtils.getString2(R.string.emj_90_ganbei),
            SystemUtils.getString2(R.string.emj_91_kafei),
            SystemUtils.getString2(R.string.emj_92_zhutou),
            SystemUtils.getString2(R.string.emj_93_huatong),
            SystemUtils.getString2(R.string.emj_94_lazhu),
            SystemUtils.getString2(R.string.emj_95_shandian),
            SystemUtils.getString2(R.string.emj_96_baobao2),
            SystemUtils.getString2(R.string.emj_97_chifan),
            SystemUtils.getString2(R.string.emj_98_zuqiu),
            SystemUtils.getString2(R.string.emj_99_yusan),
            SystemUtils.getString2(R.string.emj_100_bangbangtang),
            SystemUtils.getString2(R.string.emj_101_qiqiu),
            SystemUtils.getString2(R.string.emj_102_shafa),
            SystemUtils.getString2(R.string.emj_103_feiji),
            SystemUtils.getString2(R.string.emj_104_zuichun),
            SystemUtils.getString2(R.string.emj_105_zhadan),
            SystemUtils.getString2(R.string.emj_106_bianbian),
            SystemUtils.getString2(R.string.emj_107_qingzhu),
    };
    /** 表情图片ID，与 emojiNames 一一对应 */
    public static int[] emojiResIds = {
            R.drawable.smile_hehe,
            R.drawable.smile_xixi,
            R.drawable.smile_haha,
            R.drawable.smile_keai,
            R.drawable.smile_aini,
            R.drawable.smile_qinqin,
            R.drawable.smile_taikaixin,
            R.drawable.smile_guzhang,
            R.drawable.smile_xiaokule,
            R.drawable.smile_huaixiao,
            R.drawable.smile_jizhi,
            R.drawable.smile_wulian,
            R.drawable.smile_touxiao,
            R.drawable.smile_zuoguilian,
            R.drawable.smile_haixiu,
            R.drawable.smile_ku,
            R.drawable.smile_huaxin,
            R.drawable.smile_qian,
            R.drawable.smile_fendou,
            R.drawable.smile_chijing,
            R.drawable.smile_fanbaiyan,
            R.drawable.smile_chanzui,
            R.drawable.smile_landelini,
            R.drawable.smile_sikao,
            R.drawable.smile_biequ,
            R.drawable.smile_faleng,
            R.drawable.smile_kewang,
            R.drawable.smile_xingfen,
            R.drawable.smile_xu,
            R.drawable.smile_yiwen,
            R.drawable.smile_han,
            R.drawable.smile_kun,
            R.drawable.smile_dahaqi,
            R.drawable.smile_shuijiao,
            R.drawable.smile_heng,
            R.drawable.smile_bizui,
            R.drawable.smile_bishi,
            R.drawable.smile_weiqu,
            R.drawable.smile_wabishi,
            R.drawable.smile_shengbing,
            R.drawable.smile_yun,
            R.drawable.smile_tu,
            R.drawable.smile_shiwang,
            R.drawable.smile_kelian,
            R.drawable.smile_lei,
            R.drawable.smile_shuai,
            R.drawable.smile_kulutou,
            R.drawable.smile_zhuakuang,
            R.drawable.smile_numa,
            R.drawable.smile_nu,
            R.drawable.smile_gangaxiao,
            R.drawable.smile_zuohengheng,
            R.drawable.smile_youhengheng,
            R.drawable.smile_doge,
            R.drawable.smile_maimeng,
            R.drawable.smile_bukaixin,
            R.drawable.smile_daku,
            R.drawable.smile_zhoumei,
            R.drawable.smile_jingkong,
            R.drawable.smile_zaijian,
            R.drawable.smile_piezui,
            R.drawable.smile_heiha,
            R.drawable.smile_chigua,
            R.drawable.smile_wenhao,
            R.drawable.smile_ding,
            R.drawable.smile_666,
            R.drawable.smile_good,
            R.drawable.smile_ruo,
            R.drawable.smile_huanying,
            R.drawable.smile_lai,
            R.drawable.smile_ok,
            R.drawable.smile_buyao,
            R.drawable.smile_ye,
            R.drawable.smile_woshou,
            R.drawable.smile_ainiyo,
            R.drawable.smile_chajin,
            R.drawable.smile_baoquan,
            R.drawable.smile_quantou,
            R.drawable.smile_jiayou,
            R.drawable.smile_qifu,
            R.drawable.smile_rose,
            R.drawable.smile_diaoxie,
            R.drawable.smile_xin,
            R.drawable.smile_shangxin,
            R.drawable.smile_zhong,
            R.drawable.smile_taiyang,
            R.drawable.smile_yueliang,
            R.drawable.smile_dangao,
            R.drawable.smile_liwu,
            R.drawable.smile_ganbei,
            R.drawable.smile_kafei,
            R.drawable.smile_zhutou,
            R.drawable.smile_huatong,
            R.drawable.smile_lazhu,
            R.drawable.smile_shandian,
            R.drawable.smile_baobao,
            R.drawable.smile_chifan,
            R.drawable.smile_zuqiu,
            R.drawable.smile_yusan,
            R.drawable.smile_bangbangtang,
            R.drawable.smile_qiqiu,
            R.drawable.smile_shafa,
            R.drawable.smile_feiji,
            R.drawable.smile_zuichun,
            R.drawable.smile_zhadan,
            R.drawable.smile_bianbian,
            R.drawable.smile_qingzhu,
    };

    /**
     * Builds the lookup that applyEmojiSpans reads, sending each keyword string to a drawable ID
     * through 112 puts. There is one put for each of the 107 main emojis, plus alternate keywords
     * for hehe, good, ainiyo, rose and baobao that point at the same drawable as their main form.
     * Keys are the resolved resource texts, so lookups need the exact, case-sensitive text. If two
     * resources resolve to equal text, the later put replaces the earlier value.
     */
    private static HashMap<String, Integer> buildEmojiResMap() {
        // A HashMap with default capacity, which grows by resizing as the 112 entries arrive;
        // every value is boxed through Integer.valueOf.
        HashMap<String, Integer> hashmap = new HashMap<>();
        // Both hehe keywords map to smile_hehe, so either form in a message renders the same
        // image; emojiNames offers the hehe2 form.
        hashmap.put(SystemUtils.getString2(R.string.emj_1_hehe2), Integer.valueOf(R.drawable.smile_hehe));
        hashmap.put(SystemUtils.getString2(R.string.emj_1_hehe), Integer.valueOf(R.drawable.smile_hehe));
        hashmap.put(SystemUtils.getString2(R.string.emj_2_xixi), Integer.valueOf(R.drawable.smile_xixi));
        hashmap.put(SystemUtils.getString2(R.string.emj_3_haha), Integer.valueOf(R.drawable.smile_haha));
        hashmap.put(SystemUtils.getString2(R.string.emj_4_keai), Integer.valueOf(R.drawable.smile_keai));
        hashmap.put(SystemUtils.getString2(R.string.emj_5_aini), Integer.valueOf(R.drawable.smile_aini));
        hashmap.put(SystemUtils.getString2(R.string.emj_6_qinqin), Integer.valueOf(R.drawable.smile_qinqin));
        hashmap.put(SystemUtils.getString2(R.string.emj_7_taikaixin), Integer.valueOf(R.drawable.smile_taikaixin));
        hashmap.put(SystemUtils.getString2(R.string.emj_8_guzhang), Integer.valueOf(R.drawable.smile_guzhang));
        hashmap.put(SystemUtils.getString2(R.string.emj_9_xiaokule), Integer.valueOf(R.drawable.smile_xiaokule));
        hashmap.put(SystemUtils.getString2(R.string.emj_10_huaixiao), Integer.valueOf(R.drawable.smile_huaixiao));
        hashmap.put(SystemUtils.getString2(R.string.emj_11_jizhi), Integer.valueOf(R.drawable.smile_jizhi));
        hashmap.put(SystemUtils.getString2(R.string.emj_12_wulian), Integer.valueOf(R.drawable.smile_wulian));
        hashmap.put(SystemUtils.getString2(R.string.emj_13_touxiao), Integer.valueOf(R.drawable.smile_touxiao));
        hashmap.put(SystemUtils.getString2(R.string.emj_14_zuoguilian), Integer.valueOf(R.drawable.smile_zuoguilian));
        hashmap.put(SystemUtils.getString2(R.string.emj_15_haixiu), Integer.valueOf(R.drawable.smile_haixiu));
        hashmap.put(SystemUtils.getString2(R.string.emj_16_ku), Integer.valueOf(R.drawable.smile_ku));
        hashmap.put(SystemUtils.getString2(R.string.emj_17_huaxin), Integer.valueOf(R.drawable.smile_huaxin));
        hashmap.put(SystemUtils.getString2(R.string.emj_18_qian), Integer.valueOf(R.drawable.smile_qian));
        hashmap.put(SystemUtils.getString2(R.string.emj_19_fendou), Integer.valueOf(R.drawable.smile_fendou));
        hashmap.put(SystemUtils.getString2(R.string.emj_20_chijing), Integer.valueOf(R.drawable.smile_chijing));
        hashmap.put(SystemUtils.getString2(R.string.emj_21_fanbaiyan), Integer.valueOf(R.drawable.smile_fanbaiyan));
        hashmap.put(SystemUtils.getString2(R.string.emj_22_chanzui), Integer.valueOf(R.drawable.smile_chanzui));
        hashmap.put(SystemUtils.getString2(R.string.emj_23_landelini), Integer.valueOf(R.drawable.smile_landelini));
        hashmap.put(SystemUtils.getString2(R.string.emj_24_sikao), Integer.valueOf(R.drawable.smile_sikao));
        hashmap.put(SystemUtils.getString2(R.string.emj_25_biequ), Integer.valueOf(R.drawable.smile_biequ));
        hashmap.put(SystemUtils.getString2(R.string.emj_26_faleng), Integer.valueOf(R.drawable.smile_faleng));
        hashmap.put(SystemUtils.getString2(R.string.emj_27_kewang), Integer.valueOf(R.drawable.smile_kewang));
        hashmap.put(SystemUtils.getString2(R.string.emj_28_xingfen), Integer.valueOf(R.drawable.smile_xingfen));
        hashmap.put(SystemUtils.getString2(R.string.emj_29_xu), Integer.valueOf(R.drawable.smile_xu));
        hashmap.put(SystemUtils.getString2(R.string.emj_30_yiwen), Integer.valueOf(R.drawable.smile_yiwen));
        hashmap.put(SystemUtils.getString2(R.string.emj_31_han), Integer.valueOf(R.drawable.smile_han));
        hashmap.put(SystemUtils.getString2(R.string.emj_32_kun), Integer.valueOf(R.drawable.smile_kun));
        hashmap.put(SystemUtils.getString2(R.string.emj_33_dahaqi), Integer.valueOf(R.drawable.smile_dahaqi));
        hashmap.put(SystemUtils.getString2(R.string.emj_34_shuijiao), Integer.valueOf(R.drawable.smile_shuijiao));
        hashmap.put(SystemUtils.getString2(R.string.emj_35_heng), Integer.valueOf(R.drawable.smile_heng));
        hashmap.put(SystemUtils.getString2(R.string.emj_36_bizui), Integer.valueOf(R.drawable.smile_bizui));
        hashmap.put(SystemUtils.getString2(R.string.emj_37_bishi), Integer.valueOf(R.drawable.smile_bishi));
        hashmap.put(SystemUtils.getString2(R.string.emj_38_weiqu), Integer.valueOf(R.drawable.smile_weiqu));
        hashmap.put(SystemUtils.getString2(R.string.emj_39_wabishi), Integer.valueOf(R.drawable.smile_wabishi));
        hashmap.put(SystemUtils.getString2(R.string.emj_40_shengbing), Integer.valueOf(R.drawable.smile_shengbing));
        hashmap.put(SystemUtils.getString2(R.string.emj_41_yun), Integer.valueOf(R.drawable.smile_yun));
        hashmap.put(SystemUtils.getString2(R.string.emj_42_tu), Integer.valueOf(R.drawable.smile_tu));
        hashmap.put(SystemUtils.getString2(R.string.emj_43_shiwang), Integer.valueOf(R.drawable.smile_shiwang));
        hashmap.put(SystemUtils.getString2(R.string.emj_44_kelian), Integer.valueOf(R.drawable.smile_kelian));
        hashmap.put(SystemUtils.getString2(R.string.emj_45_lei), Integer.valueOf(R.drawable.smile_lei));
        hashmap.put(SystemUtils.getString2(R.string.emj_46_shuai), Integer.valueOf(R.drawable.smile_shuai));
        hashmap.put(SystemUtils.getString2(R.string.emj_47_kulutou), Integer.valueOf(R.drawable.smile_kulutou));
        hashmap.put(SystemUtils.getString2(R.string.emj_48_zhuakuang), Integer.valueOf(R.drawable.smile_zhuakuang));
        hashmap.put(SystemUtils.getString2(R.string.emj_49_numa), Integer.valueOf(R.drawable.smile_numa));
        hashmap.put(SystemUtils.getString2(R.string.emj_50_nu), Integer.valueOf(R.drawable.smile_nu));
        hashmap.put(SystemUtils.getString2(R.string.emj_51_gangaxiao), Integer.valueOf(R.drawable.smile_gangaxiao));
        hashmap.put(SystemUtils.getString2(R.string.emj_52_zuohengheng), Integer.valueOf(R.drawable.smile_zuohengheng));
        hashmap.put(SystemUtils.getString2(R.string.emj_53_youhengheng), Integer.valueOf(R.drawable.smile_youhengheng));
        hashmap.put(SystemUtils.getString2(R.string.emj_54_doge), Integer.valueOf(R.drawable.smile_doge));
        hashmap.put(SystemUtils.getString2(R.string.emj_55_maimeng), Integer.valueOf(R.drawable.smile_maimeng));
        hashmap.put(SystemUtils.getString2(R.string.emj_56_bukaixin), Integer.valueOf(R.drawable.smile_bukaixin));
        hashmap.put(SystemUtils.getString2(R.string.emj_57_daku), Integer.valueOf(R.drawable.smile_daku));
        hashmap.put(SystemUtils.getString2(R.string.emj_58_zhoumei), Integer.valueOf(R.drawable.smile_zhoumei));
        hashmap.put(SystemUtils.getString2(R.string.emj_59_jingkong), Integer.valueOf(R.drawable.smile_jingkong));
        hashmap.put(SystemUtils.getString2(R.string.emj_60_zaijian), Integer.valueOf(R.drawable.smile_zaijian));
        hashmap.put(SystemUtils.getString2(R.string.emj_61_piezui), Integer.valueOf(R.drawable.smile_piezui));
        hashmap.put(SystemUtils.getString2(R.string.emj_62_heiha), Integer.valueOf(R.drawable.smile_heiha));
        hashmap.put(SystemUtils.getString2(R.string.emj_63_chigua), Integer.valueOf(R.drawable.smile_chigua));
        hashmap.put(SystemUtils.getString2(R.string.emj_64_wenhao), Integer.valueOf(R.drawable.smile_wenhao));
        hashmap.put(SystemUtils.getString2(R.string.emj_65_ding), Integer.valueOf(R.drawable.smile_ding));
        hashmap.put(SystemUtils.getString2(R.string.emj_66_666), Integer.valueOf(R.drawable.smile_666));
        hashmap.put(SystemUtils.getString2(R.string.emj_67_good), Integer.valueOf(R.drawable.smile_good));
        // Alternate keyword for smile_good, put right after the main one.
        hashmap.put(SystemUtils.getString2(R.string.emj_67_good2), Integer.valueOf(R.drawable.smile_good));
        hashmap.put(SystemUtils.getString2(R.string.emj_68_ruo), Integer.valueOf(R.drawable.smile_ruo));
        hashmap.put(SystemUtils.getString2(R.string.emj_69_huanying), Integer.valueOf(R.drawable.smile_huanying));
        hashmap.put(SystemUtils.getString2(R.string.emj_70_lai), Integer.valueOf(R.drawable.smile_lai));
        hashmap.put(SystemUtils.getString2(R.string.emj_71_ok), Integer.valueOf(R.drawable.smile_ok));
        hashmap.put(SystemUtils.getString2(R.string.emj_72_buyao), Integer.valueOf(R.drawable.smile_buyao));
        hashmap.put(SystemUtils.getString2(R.string.emj_73_ye), Integer.valueOf(R.drawable.smile_ye));
        hashmap.put(SystemUtils.getString2(R.string.emj_74_woshou), Integer.valueOf(R.drawable.smile_woshou));
        hashmap.put(SystemUtils.getString2(R.string.emj_75_ainiyo), Integer.valueOf(R.drawable.smile_ainiyo));
        // Alternate keyword for smile_ainiyo; emojiNames lists only the plain ainiyo form.
        hashmap.put(SystemUtils.getString2(R.string.emj_75_ainiyo2), Integer.valueOf(R.drawable.smile_ainiyo));
        hashmap.put(SystemUtils.getString2(R.string.emj_76_chajin), Integer.valueOf(R.drawable.smile_chajin));
        hashmap.put(SystemUtils.getString2(R.string.emj_77_baoquan), Integer.valueOf(R.drawable.smile_baoquan));
        hashmap.put(SystemUtils.getString2(R.string.emj_78_quantou), Integer.valueOf(R.drawable.smile_quantou));
        hashmap.put(SystemUtils.getString2(R.string.emj_79_jiayou), Integer.valueOf(R.drawable.smile_jiayou));
        hashmap.put(SystemUtils.getString2(R.string.emj_80_qifu), Integer.valueOf(R.drawable.smile_qifu));
        // The rose pair is put with the 2 form first, the reverse of the hehe pair. Order matters
        // only if both resources resolve to equal text, and even then the key still gives
        // smile_rose.
        hashmap.put(SystemUtils.getString2(R.string.emj_81_rose2), Integer.valueOf(R.drawable.smile_rose));
        hashmap.put(SystemUtils.getString2(R.string.emj_81_rose), Integer.valueOf(R.drawable.smile_rose));
        hashmap.put(SystemUtils.getString2(R.string.emj_82_diaoxie), Integer.valueOf(R.drawable.smile_diaoxie));
        hashmap.put(SystemUtils.getString2(R.string.emj_83_xin), Integer.valueOf(R.drawable.smile_xin));
        hashmap.put(SystemUtils.getString2(R.string.emj_84_shangxin), Integer.valueOf(R.drawable.smile_shangxin));
        hashmap.put(SystemUtils.getString2(R.string.emj_85_zhong), Integer.valueOf(R.drawable.smile_zhong));
        hashmap.put(SystemUtils.getString2(R.string.emj_86_taiyang), Integer.valueOf(R.drawable.smile_taiyang));
        hashmap.put(SystemUtils.getString2(R.string.emj_87_yueliang), Integer.valueOf(R.drawable.smile_yueliang));
        hashmap.put(SystemUtils.getString2(R.string.emj_88_dangao), Integer.valueOf(R.drawable.smile_dangao));
        hashmap.put(SystemUtils.getString2(R.string.emj_89_liwu), Integer.valueOf(R.drawable.smile_liwu));
        hashmap.put(SystemUtils.getString2(R.string.emj_90_ganbei), Integer.valueOf(R.drawable.smile_ganbei));
        hashmap.put(SystemUtils.getString2(R.string.emj_91_kafei), Integer.valueOf(R.drawable.smile_kafei));
        hashmap.put(SystemUtils.getString2(R.string.emj_92_zhutou), Integer.valueOf(R.drawable.smile_zhutou));
        hashmap.put(SystemUtils.getString2(R.string.emj_93_huatong), Integer.valueOf(R.drawable.smile_huatong));
        hashmap.put(SystemUtils.getString2(R.string.emj_94_lazhu), Integer.valueOf(R.drawable.smile_lazhu));
        hashmap.put(SystemUtils.getString2(R.string.emj_95_shandian), Integer.valueOf(R.drawable.smile_shandian));
        hashmap.put(SystemUtils.getString2(R.string.emj_96_baobao), Integer.valueOf(R.drawable.smile_baobao));
        // baobao and baobao2 both resolve to smile_baobao; emojiNames and emojiResIds use baobao2
        // with smile_baobao at index 95.
        hashmap.put(SystemUtils.getString2(R.string.emj_96_baobao2), Integer.valueOf(R.drawable.smile_baobao));
        hashmap.put(SystemUtils.getString2(R.string.emj_97_chifan), Integer.valueOf(R.drawable.smile_chifan));
        hashmap.put(SystemUtils.getString2(R.string.emj_98_zuqiu), Integer.valueOf(R.drawable.smile_zuqiu));
        hashmap.put(SystemUtils.getString2(R.string.emj_99_yusan), Integer.valueOf(R.drawable.smile_yusan));
        hashmap.put(SystemUtils.getString2(R.string.emj_100_bangbangtang), Integer.valueOf(R.drawable.smile_bangbangtang));
        hashmap.put(SystemUtils.getString2(R.string.emj_101_qiqiu), Integer.valueOf(R.drawable.smile_qiqiu));
        hashmap.put(SystemUtils.getString2(R.string.emj_102_shafa), Integer.valueOf(R.drawable.smile_shafa));
        hashmap.put(SystemUtils.getString2(R.string.emj_103_feiji), Integer.valueOf(R.drawable.smile_feiji));
        hashmap.put(SystemUtils.getString2(R.string.emj_104_zuichun), Integer.valueOf(R.drawable.smile_zuichun));
        hashmap.put(SystemUtils.getString2(R.string.emj_105_zhadan), Integer.valueOf(R.drawable.smile_zhadan));
        hashmap.put(SystemUtils.getString2(R.string.emj_106_bianbian), Integer.valueOf(R.drawable.smile_bianbian));
        hashmap.put(SystemUtils.getString2(R.string.emj_107_qingzhu), Integer.valueOf(R.drawable.smile_qingzhu));
        // Called only from the initializer of emojiResMap, so this map is built once per class
        // load.
        return hashmap;
    }

    /**
     * Builds a second keyword-to-drawable map. Checked entry by entry, it holds the same 112 pairs
     * as buildEmojiResMap in a different put order, plus two extra keys, emj_huiyi and emj_qiche,
     * that point at status drawables instead of smile ones. The put order does not change what any
     * key maps to; with distinct keys, each put adds one entry.
     */
    private static HashMap<String, Integer> buildCompactEmojiResMap() {
        // Default-capacity HashMap, resized as its 114 entries are added.
        HashMap<String, Integer> map = new HashMap<>();
        // Both hehe forms map to smile_hehe here too, matching emojiResMap.
        map.put(SystemUtils.getString2(R.string.emj_1_hehe2), Integer.valueOf(R.drawable.smile_hehe));
        map.put(SystemUtils.getString2(R.string.emj_1_hehe), Integer.valueOf(R.drawable.smile_hehe));
        map.put(SystemUtils.getString2(R.string.emj_2_xixi), Integer.valueOf(R.drawable.smile_xixi));
        map.put(SystemUtils.getString2(R.string.emj_3_haha), Integer.valueOf(R.drawable.smile_haha));
        map.put(SystemUtils.getString2(R.string.emj_4_keai), Integer.valueOf(R.drawable.smile_keai));
        map.put(SystemUtils.getString2(R.string.emj_5_aini), Integer.valueOf(R.drawable.smile_aini));
        map.put(SystemUtils.getString2(R.string.emj_6_qinqin), Integer.valueOf(R.drawable.smile_qinqin));
        map.put(SystemUtils.getString2(R.string.emj_7_taikaixin), Integer.valueOf(R.drawable.smile_taikaixin));
        map.put(SystemUtils.getString2(R.string.emj_8_guzhang), Integer.valueOf(R.drawable.smile_guzhang));
        map.put(SystemUtils.getString2(R.string.emj_9_xiaokule), Integer.valueOf(R.drawable.smile_xiaokule));
        map.put(SystemUtils.getString2(R.string.emj_13_touxiao), Integer.valueOf(R.drawable.smile_touxiao));
        map.put(SystemUtils.getString2(R.string.emj_14_zuoguilian), Integer.valueOf(R.drawable.smile_zuoguilian));
        map.put(SystemUtils.getString2(R.string.emj_15_haixiu), Integer.valueOf(R.drawable.smile_haixiu));
        map.put(SystemUtils.getString2(R.string.emj_16_ku), Integer.valueOf(R.drawable.smile_ku));
        map.put(SystemUtils.getString2(R.string.emj_17_huaxin), Integer.valueOf(R.drawable.smile_huaxin));
        map.put(SystemUtils.getString2(R.string.emj_18_qian), Integer.valueOf(R.drawable.smile_qian));
        map.put(SystemUtils.getString2(R.string.emj_20_chijing), Integer.valueOf(R.drawable.smile_chijing));
        map.put(SystemUtils.getString2(R.string.emj_21_fanbaiyan), Integer.valueOf(R.drawable.smile_fanbaiyan));
        map.put(SystemUtils.getString2(R.string.emj_22_chanzui), Integer.valueOf(R.drawable.smile_chanzui));
        map.put(SystemUtils.getString2(R.string.emj_23_landelini), Integer.valueOf(R.drawable.smile_landelini));
        map.put(SystemUtils.getString2(R.string.emj_24_sikao), Integer.valueOf(R.drawable.smile_sikao));
        map.put(SystemUtils.getString2(R.string.emj_29_xu), Integer.valueOf(R.drawable.smile_xu));
        map.put(SystemUtils.getString2(R.string.emj_30_yiwen), Integer.valueOf(R.drawable.smile_yiwen));
        map.put(SystemUtils.getString2(R.string.emj_31_han), Integer.valueOf(R.drawable.smile_han));
        map.put(SystemUtils.getString2(R.string.emj_32_kun), Integer.valueOf(R.drawable.smile_kun));
        map.put(SystemUtils.getString2(R.string.emj_33_dahaqi), Integer.valueOf(R.drawable.smile_dahaqi));
        map.put(SystemUtils.getString2(R.string.emj_34_shuijiao), Integer.valueOf(R.drawable.smile_shuijiao));
        map.put(SystemUtils.getString2(R.string.emj_35_heng), Integer.valueOf(R.drawable.smile_heng));
        map.put(SystemUtils.getString2(R.string.emj_36_bizui), Integer.valueOf(R.drawable.smile_bizui));
        map.put(SystemUtils.getString2(R.string.emj_37_bishi), Integer.valueOf(R.drawable.smile_bishi));
        // emj_65_ding sits among the 30s here; a key's position in this list has no bearing on
        // lookups.
        map.put(SystemUtils.getString2(R.string.emj_65_ding), Integer.valueOf(R.drawable.smile_ding));
        map.put(SystemUtils.getString2(R.string.emj_38_weiqu), Integer.valueOf(R.drawable.smile_weiqu));
        map.put(SystemUtils.getString2(R.string.emj_39_wabishi), Integer.valueOf(R.drawable.smile_wabishi));
        map.put(SystemUtils.getString2(R.string.emj_40_shengbing), Integer.valueOf(R.drawable.smile_shengbing));
        map.put(SystemUtils.getString2(R.string.emj_41_yun), Integer.valueOf(R.drawable.smile_yun));
        map.put(SystemUtils.getString2(R.string.emj_42_tu), Integer.valueOf(R.drawable.smile_tu));
        map.put(SystemUtils.getString2(R.string.emj_43_shiwang), Integer.valueOf(R.drawable.smile_shiwang));
        map.put(SystemUtils.getString2(R.string.emj_44_kelian), Integer.valueOf(R.drawable.smile_kelian));
        map.put(SystemUtils.getString2(R.string.emj_45_lei), Integer.valueOf(R.drawable.smile_lei));
        map.put(SystemUtils.getString2(R.string.emj_46_shuai), Integer.valueOf(R.drawable.smile_shuai));
        map.put(SystemUtils.getString2(R.string.emj_48_zhuakuang), Integer.valueOf(R.drawable.smile_zhuakuang));
        map.put(SystemUtils.getString2(R.string.emj_49_numa), Integer.valueOf(R.drawable.smile_numa));
        map.put(SystemUtils.getString2(R.string.emj_50_nu), Integer.valueOf(R.drawable.smile_nu));
        map.put(SystemUtils.getString2(R.string.emj_51_gangaxiao), Integer.valueOf(R.drawable.smile_gangaxiao));
        map.put(SystemUtils.getString2(R.string.emj_52_zuohengheng), Integer.valueOf(R.drawable.smile_zuohengheng));
        map.put(SystemUtils.getString2(R.string.emj_53_youhengheng), Integer.valueOf(R.drawable.smile_youhengheng));
        map.put(SystemUtils.getString2(R.string.emj_54_doge), Integer.valueOf(R.drawable.smile_doge));
        map.put(SystemUtils.getString2(R.string.emj_67_good), Integer.valueOf(R.drawable.smile_good));
        map.put(SystemUtils.getString2(R.string.emj_68_ruo), Integer.valueOf(R.drawable.smile_ruo));
        map.put(SystemUtils.getString2(R.string.emj_70_lai), Integer.valueOf(R.drawable.smile_lai));
        map.put(SystemUtils.getString2(R.string.emj_71_ok), Integer.valueOf(R.drawable.smile_ok));
        map.put(SystemUtils.getString2(R.string.emj_72_buyao), Integer.valueOf(R.drawable.smile_buyao));
        map.put(SystemUtils.getString2(R.string.emj_73_ye), Integer.valueOf(R.drawable.smile_ye));
        map.put(SystemUtils.getString2(R.string.emj_74_woshou), Integer.valueOf(R.drawable.smile_woshou));
        // The rose pair keeps the same 2-first order as in emojiResMap, and both keys give
        // smile_rose.
        map.put(SystemUtils.getString2(R.string.emj_81_rose2), Integer.valueOf(R.drawable.smile_rose));
        map.put(SystemUtils.getString2(R.string.emj_81_rose), Integer.valueOf(R.drawable.smile_rose));
        map.put(SystemUtils.getString2(R.string.emj_83_xin), Integer.valueOf(R.drawable.smile_xin));
        map.put(SystemUtils.getString2(R.string.emj_84_shangxin), Integer.valueOf(R.drawable.smile_shangxin));
        map.put(SystemUtils.getString2(R.string.emj_85_zhong), Integer.valueOf(R.drawable.smile_zhong));
        map.put(SystemUtils.getString2(R.string.emj_86_taiyang), Integer.valueOf(R.drawable.smile_taiyang));
        map.put(SystemUtils.getString2(R.string.emj_87_yueliang), Integer.valueOf(R.drawable.smile_yueliang));
        map.put(SystemUtils.getString2(R.string.emj_88_dangao), Integer.valueOf(R.drawable.smile_dangao));
        map.put(SystemUtils.getString2(R.string.emj_90_ganbei), Integer.valueOf(R.drawable.smile_ganbei));
        map.put(SystemUtils.getString2(R.string.emj_91_kafei), Integer.valueOf(R.drawable.smile_kafei));
        map.put(SystemUtils.getString2(R.string.emj_92_zhutou), Integer.valueOf(R.drawable.smile_zhutou));
        map.put(SystemUtils.getString2(R.string.emj_93_huatong), Integer.valueOf(R.drawable.smile_huatong));
        // good2 is put far from good here, yet it still maps to smile_good, as in emojiResMap.
        map.put(SystemUtils.getString2(R.string.emj_67_good2), Integer.valueOf(R.drawable.smile_good));
        map.put(SystemUtils.getString2(R.string.emj_100_bangbangtang), Integer.valueOf(R.drawable.smile_bangbangtang));
        map.put(SystemUtils.getString2(R.string.emj_96_baobao), Integer.valueOf(R.drawable.smile_baobao));
        map.put(SystemUtils.getString2(R.string.emj_96_baobao2), Integer.valueOf(R.drawable.smile_baobao));
        map.put(SystemUtils.getString2(R.string.emj_97_chifan), Integer.valueOf(R.drawable.smile_chifan));
        map.put(SystemUtils.getString2(R.string.emj_103_feiji), Integer.valueOf(R.drawable.smile_feiji));
        map.put(SystemUtils.getString2(R.string.emj_94_lazhu), Integer.valueOf(R.drawable.smile_lazhu));
        map.put(SystemUtils.getString2(R.string.emj_101_qiqiu), Integer.valueOf(R.drawable.smile_qiqiu));
        map.put(SystemUtils.getString2(R.string.emj_102_shafa), Integer.valueOf(R.drawable.smile_shafa));
        map.put(SystemUtils.getString2(R.string.emj_95_shandian), Integer.valueOf(R.drawable.smile_shandian));
        map.put(SystemUtils.getString2(R.string.emj_99_yusan), Integer.valueOf(R.drawable.smile_yusan));
        map.put(SystemUtils.getString2(R.string.emj_98_zuqiu), Integer.valueOf(R.drawable.smile_zuqiu));
        // The ainiyo pair is put together here, both giving smile_ainiyo.
        map.put(SystemUtils.getString2(R.string.emj_75_ainiyo), Integer.valueOf(R.drawable.smile_ainiyo));
        map.put(SystemUtils.getString2(R.string.emj_75_ainiyo2), Integer.valueOf(R.drawable.smile_ainiyo));
        map.put(SystemUtils.getString2(R.string.emj_76_chajin), Integer.valueOf(R.drawable.smile_chajin));
        map.put(SystemUtils.getString2(R.string.emj_77_baoquan), Integer.valueOf(R.drawable.smile_baoquan));
        map.put(SystemUtils.getString2(R.string.emj_78_quantou), Integer.valueOf(R.drawable.smile_quantou));
        map.put(SystemUtils.getString2(R.string.emj_82_diaoxie), Integer.valueOf(R.drawable.smile_diaoxie));
        map.put(SystemUtils.getString2(R.string.emj_89_liwu), Integer.valueOf(R.drawable.smile_liwu));
        map.put(SystemUtils.getString2(R.string.emj_47_kulutou), Integer.valueOf(R.drawable.smile_kulutou));
        map.put(SystemUtils.getString2(R.string.emj_19_fendou), Integer.valueOf(R.drawable.smile_fendou));
        map.put(SystemUtils.getString2(R.string.emj_66_666), Integer.valueOf(R.drawable.smile_666));
        map.put(SystemUtils.getString2(R.string.emj_26_faleng), Integer.valueOf(R.drawable.smile_faleng));
        map.put(SystemUtils.getString2(R.string.emj_10_huaixiao), Integer.valueOf(R.drawable.smile_huaixiao));
        map.put(SystemUtils.getString2(R.string.emj_11_jizhi), Integer.valueOf(R.drawable.smile_jizhi));
        map.put(SystemUtils.getString2(R.string.emj_27_kewang), Integer.valueOf(R.drawable.smile_kewang));
        map.put(SystemUtils.getString2(R.string.emj_55_maimeng), Integer.valueOf(R.drawable.smile_maimeng));
        map.put(SystemUtils.getString2(R.string.emj_80_qifu), Integer.valueOf(R.drawable.smile_qifu));
        map.put(SystemUtils.getString2(R.string.emj_64_wenhao), Integer.valueOf(R.drawable.smile_wenhao));
        map.put(SystemUtils.getString2(R.string.emj_12_wulian), Integer.valueOf(R.drawable.smile_wulian));
        map.put(SystemUtils.getString2(R.string.emj_28_xingfen), Integer.valueOf(R.drawable.smile_xingfen));
        map.put(SystemUtils.getString2(R.string.emj_69_huanying), Integer.valueOf(R.drawable.smile_huanying));
        map.put(SystemUtils.getString2(R.string.emj_25_biequ), Integer.valueOf(R.drawable.smile_biequ));
        map.put(SystemUtils.getString2(R.string.emj_79_jiayou), Integer.valueOf(R.drawable.smile_jiayou));
        map.put(SystemUtils.getString2(R.string.emj_106_bianbian), Integer.valueOf(R.drawable.smile_bianbian));
        map.put(SystemUtils.getString2(R.string.emj_56_bukaixin), Integer.valueOf(R.drawable.smile_bukaixin));
        map.put(SystemUtils.getString2(R.string.emj_63_chigua), Integer.valueOf(R.drawable.smile_chigua));
        map.put(SystemUtils.getString2(R.string.emj_57_daku), Integer.valueOf(R.drawable.smile_daku));
        map.put(SystemUtils.getString2(R.string.emj_62_heiha), Integer.valueOf(R.drawable.smile_heiha));
        map.put(SystemUtils.getString2(R.string.emj_59_jingkong), Integer.valueOf(R.drawable.smile_jingkong));
        map.put(SystemUtils.getString2(R.string.emj_61_piezui), Integer.valueOf(R.drawable.smile_piezui));
        map.put(SystemUtils.getString2(R.string.emj_107_qingzhu), Integer.valueOf(R.drawable.smile_qingzhu));
        map.put(SystemUtils.getString2(R.string.emj_60_zaijian), Integer.valueOf(R.drawable.smile_zaijian));
        map.put(SystemUtils.getString2(R.string.emj_105_zhadan), Integer.valueOf(R.drawable.smile_zhadan));
        map.put(SystemUtils.getString2(R.string.emj_58_zhoumei), Integer.valueOf(R.drawable.smile_zhoumei));
        map.put(SystemUtils.getString2(R.string.emj_104_zuichun), Integer.valueOf(R.drawable.smile_zuichun));
        // These two status keys exist only in this map. applyEmojiSpans reads emojiResMap, so it
        // leaves these keywords as plain text.
        map.put(SystemUtils.getString2(R.string.emj_huiyi), Integer.valueOf(R.drawable.status_huiyizhong));
        map.put(SystemUtils.getString2(R.string.emj_qiche), Integer.valueOf(R.drawable.status_waichuzhong));
        // Called only from the initializer of compactEmojiResMap.
        return map;
    }

    /**
     * Lays an image over every match of pattern whose exact text is a key of emojiResMap. It
     * changes spannablestring in place and returns nothing. Matches with no entry, including ones
     * that differ from a key only in letter case, stay as plain text. The checked exceptions in
     * the signature pass to callers; buildEmojiText catches them along with any other Exception.
     */
    public static void applyEmojiSpans(Context context, SpannableString spannablestring, Pattern pattern) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        // The matcher reads the spannable's characters. setSpan below does not change those
        // characters, so the scan positions stay valid while spans are added.
        Matcher matcher = pattern.matcher(spannablestring);
        // Every image is sized to the message_content_fs dimension in whole pixels. The value is
        // the same for all matches, so it is read once before the scan.
        int size = context.getResources().getDimensionPixelSize(R.dimen.message_content_fs);
        // find() resumes after the end of the previous match, so matches never overlap. Each match
        // that hits the map gets its own ImageSpan and Drawable, and a keyword that appears twice
        // gets two spans.
        while (matcher.find()) {
            // group() with no argument returns the whole match, and that whole match is the lookup
            // key; capture groups in the regex play no part.
            String emoji = matcher.group();
            // A miss returns null and skips the match; a hit is looked up again on the next line.
            if (emojiResMap.get(emoji) != null) {
                // Each getDrawable call returns a separate Drawable instance, so the bounds set
                // next affect only this span. A resource ID that cannot be found throws, which
                // ends the scan and leaves spans already set in place.
                Drawable drawable = context.getResources().getDrawable(emojiResMap.get(emoji).intValue());
                // Square bounds of size by size pixels. A new Drawable starts with empty bounds,
                // and ImageSpan draws it at its bounds, so skipping this call would give a
                // zero-size image. With size 40, a 64 by 48 picture is drawn at 40 by 40, ignoring
                // its aspect ratio.
                drawable.setBounds(0, 0, size, size);
                // ALIGN_BOTTOM lines the image's bottom up with the bottom of the text line rather
                // than with the baseline.
                ImageSpan imagespan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                // start plus the match length equals matcher.end(). For a four-character keyword
                // found at offset 3, the span covers offsets 3 to 7, end exclusive.
                int i = matcher.start() + emoji.length();
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted right before or
                // after the keyword does not join the image span. The span only covers the keyword
                // characters when drawn; they remain in the string, so toString() and length still
                // include them.
                spannablestring.setSpan(imagespan, matcher.start(), i, 33);
            }
        }
    }

    /**
     * Returns a SpannableString of text with trailing line feeds removed and emoji images applied
     * by applyEmojiSpans, using regex compiled case-insensitively. For example, "hi\n\n" becomes
     * "hi" before matching. A null or empty text yields an empty SpannableString with no spans.
     */
    public static SpannableString buildEmojiText(Context context, String text, String regex) {
        // null becomes "" because new StringBuffer(null) would throw; after this step the rest of
        // the method works on a non-null value.
        if (text == null)
            text = "";
        // The loop below drops the last character on each pass while the text ends with "\n",
        // rechecking after every removal. "a\r\n" stops at "a\r" because only "\n" is tested. Text
        // made only of line feeds shrinks to "", which ends the loop since "" does not end with
        // "\n".
        StringBuffer stringbuffer = new StringBuffer(text);
        // 去掉末尾的换行符
        for (; stringbuffer.toString().endsWith("\n"); stringbuffer = stringbuffer.replace(-1 + stringbuffer
                .length(), stringbuffer.length(), ""))
            ;
        // Spans are built on the trimmed copy, so match offsets refer to the trimmed string, not
        // the caller's original text.
        SpannableString spannablestring = new SpannableString(stringbuffer.toString());
        // Flag 2 is Pattern.CASE_INSENSITIVE, so a keyword in different case matches the regex,
        // then misses the exact map lookup and stays as text. Compilation sits outside the try, so
        // a null or malformed regex throws to the caller. The pattern is compiled anew on every
        // call.
        Pattern pattern = Pattern.compile(regex, 2);
        // Any Exception thrown while applying spans is caught and ignored, including resource
        // lookup failures, so once the pattern compiles the caller always receives a
        // SpannableString.
        try {
            applyEmojiSpans(context, spannablestring, pattern);
        } catch (Exception e) {
        }
        // After an exception, spans set before it stay, so the result can show images for earlier
        // keywords and plain text for later ones.
        return spannablestring;
    }
}
